/*
 * Stands up a local HTTP server on the port and path of MailReader.SERVLET_URL and checks that
 * handling a lifecycle event makes a GET arrive there within ten seconds.
 */
package org.cytato.portal;

import static org.junit.Assert.assertTrue;

import com.liferay.portal.kernel.events.LifecycleEvent;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URI;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class MailReaderTest {

	@Test
	public void startupReachesTheSocialMailServlet() throws Exception {
		URI servlet = URI.create(MailReader.SERVLET_URL);
		CountDownLatch called = new CountDownLatch(1);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", servlet.getPort()), 0);
		server.createContext(servlet.getPath(), exchange -> {
			// Length -1 sends status 200 with no body; only a GET counts the latch down.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			if (exchange.getRequestMethod().equals("GET"))
				called.countDown();
		});
		server.start();
		try {
			new MailReader().processLifecycleEvent(new LifecycleEvent(new String[] { "20097" }));
			assertTrue(called.await(10, TimeUnit.SECONDS));
		} finally {
			// Stopping in finally frees the port even when the assertion fails.
			server.stop(0);
		}
	}
}
