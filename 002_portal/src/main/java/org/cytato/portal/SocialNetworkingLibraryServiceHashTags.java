/*
 * Serves GET requests on the /hashtags path through a singleton JAX-RS resource, returning the
 * Response that ErrorMessages.serviceNotYetImplemented produces from this class's logger.
 */
package org.cytato.portal;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.cytato.utils.ErrorMessages;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/hashtags")
@Singleton
public class SocialNetworkingLibraryServiceHashTags {

	// Logger
	private static final Logger _log = LoggerFactory.getLogger(SocialNetworkingLibraryServiceHashTags.class);

	@GET
	@Produces({ MediaType.TEXT_HTML })
	public Response NotImplemented() {
		// The response body is declared as HTML by the annotation above, whatever Response the
		// helper returns.
		return ErrorMessages.serviceNotYetImplemented(_log);
	}
}
