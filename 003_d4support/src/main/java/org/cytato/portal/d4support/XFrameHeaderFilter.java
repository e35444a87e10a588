/*
 * Servlet filter that stamps an x-frame-options header of "allow" on each response, then passes
 * the request down the chain unchanged.
 */
package org.cytato.portal.d4support;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;

public class XFrameHeaderFilter implements Filter{

	@Override
	public void destroy() {
		
	}

	/**
	 * The response must be an HttpServletResponse, or the cast throws ClassCastException before
	 * the chain runs.
	 */
	@Override
	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws ServletException {
		
		// lets the response be shown inside frames
		((HttpServletResponse)resp).setHeader("x-frame-options", "allow");
         
        try {
			// The header is set before the chain runs, so it is already on the response when
			// downstream code writes and commits it.
			chain.doFilter(req, resp);
		} catch (IOException e) {			
			// doFilter here declares only ServletException, so an IOException from the chain is
			// wrapped as its cause.
			throw new ServletException(e);
		}
		
	}

	/**
	 * Nothing is read from the filter configuration, and destroy has nothing to release.
	 */
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
		
	}

}
