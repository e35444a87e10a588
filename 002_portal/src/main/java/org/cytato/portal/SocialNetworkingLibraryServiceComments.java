/*
 * Serves GET requests on the /comments path through one shared JAX-RS resource instance, replying
 * with whatever Response ErrorMessages.serviceNotYetImplemented builds from this class's logger.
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

@Path("/comments")
@Singleton
public class SocialNetworkingLibraryServiceComments {

	// Logger
	private static final Logger _log = LoggerFactory.getLogger(SocialNetworkingLibraryServiceComments.class);

	@GET
	@Produces({ MediaType.TEXT_HTML })
	public Response NotImplemented() {
		// Passing this class's logger ties any logging the helper does to the /comments resource.
		return ErrorMessages.serviceNotYetImplemented(_log);
	}

}
