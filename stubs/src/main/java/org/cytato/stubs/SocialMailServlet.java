// Plain stand-in for the maker's social mail servlet, which can't be had: a small HTTP server on
// localhost:9090 that answers the request to start the periodic tasks and prints that it did.
package org.cytato.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class SocialMailServlet {

	public static void main(String[] args) throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 9090), 0);
		server.createContext("/social-mail-servlet/start-peridic-tasks", exchange -> {
			System.out.println("Social mail servlet: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
					+ " - periodic tasks started");
			byte[] answer = "periodic tasks started".getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, answer.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer);
			}
		});
		server.start();
		System.out.println("Social mail servlet stand-in listening on http://localhost:9090/social-mail-servlet/");
	}
}
