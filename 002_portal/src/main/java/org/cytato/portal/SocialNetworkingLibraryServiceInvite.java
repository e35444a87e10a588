/*
 * Serves GET requests on the /invites path through one container-held JAX-RS resource, handing
 * back the Response built by ErrorMessages.serviceNotYetImplemented from this class's logger.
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

@Path("/invites")
@Singleton
public class SocialNetworkingLibraryServiceInvite {

	// Logger
	private static final Logger _log = LoggerFactory.getLogger(SocialNetworkingLibraryServiceInvite.class);

	@GET
	@Produces({ MediaType.TEXT_HTML })
	public Response NotImplemented() {
		// No request data is read; every GET on /invites gets the same helper-built Response.
		return ErrorMessages.serviceNotYetImplemented(_log);
	}
}
