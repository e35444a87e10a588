/*
 * Runs XFrameHeaderFilter once over a proxy-built request and response and checks that it sets
 * x-frame-options to allow and hands the very same objects on to the chain.
 */
package org.cytato.portal.d4support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

public class XFrameHeaderFilterTest {

	@Test
	public void setsHeaderAndPassesOnDownTheChain() throws Exception {
		Map<String, String> headers = new HashMap<>();
		// The response proxy records each setHeader call in headers and returns null for every
		// method, so other calls do nothing.
		HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletResponse.class }, (proxy, method, args) -> {
					if (method.getName().equals("setHeader"))
						headers.put((String) args[0], (String) args[1]);
					return null;
				});
		HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> null);
		// One-element arrays let the chain lambda keep its arguments, since a lambda may only
		// capture effectively final locals.
		ServletRequest[] passedRequest = new ServletRequest[1];
		ServletResponse[] passedResponse = new ServletResponse[1];

		new XFrameHeaderFilter().doFilter(req, resp, (rq, rs) -> {
			passedRequest[0] = rq;
			passedResponse[0] = rs;
		});

		assertEquals("allow", headers.get("x-frame-options"));
		assertSame(req, passedRequest[0]);
		assertSame(resp, passedResponse[0]);
	}
}
