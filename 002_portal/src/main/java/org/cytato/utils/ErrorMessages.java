package org.cytato.utils;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;

public class ErrorMessages {

	/**
	 * Logs through the caller's logger and answers 501 Not Implemented with a short HTML body.
	 */
	public static Response serviceNotYetImplemented(Logger log) {
		log.warn("Service not yet implemented");
		return Response.status(Response.Status.NOT_IMPLEMENTED).type(MediaType.TEXT_HTML)
				.entity("<p>Service not yet implemented</p>").build();
	}
}
