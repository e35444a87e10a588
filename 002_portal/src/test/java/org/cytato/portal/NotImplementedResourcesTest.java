/*
 * Boots Jersey with every resource found in package org.cytato.portal and expects GET on comments,
 * hashtags and invites each to answer 501 with the paragraph
 * ErrorMessages.serviceNotYetImplemented builds.
 */
package org.cytato.portal;

import static org.junit.Assert.assertEquals;

import javax.ws.rs.core.Application;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.test.JerseyTest;
import org.junit.Test;

public class NotImplementedResourcesTest extends JerseyTest {

	@Override
	protected Application configure() {
		return new ResourceConfig().packages("org.cytato.portal");
	}

	@Test
	public void eachResourceAnswersNotImplemented() {
		for (String path : new String[] { "comments", "hashtags", "invites" }) {
			Response response = target(path).request(MediaType.TEXT_HTML).get();
			// The path as message names the resource that failed.
			assertEquals(path, 501, response.getStatus());
			assertEquals(path, "<p>Service not yet implemented</p>", response.readEntity(String.class));
		}
	}
}
