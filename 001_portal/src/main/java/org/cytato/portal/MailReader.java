/*
 * Liferay action hook whose run method creates a GetCaller and starts it.
 */
package org.cytato.portal;

import com.liferay.portal.kernel.events.ActionException;
import com.liferay.portal.kernel.events.SimpleAction;

public class MailReader extends SimpleAction{
	
	protected static final String SERVLET_URL = "http://localhost:9090/social-mail-servlet/start-peridic-tasks";
	
	@Override
	public void run(String[] args) throws ActionException {
		try {
			GetCaller gc = new GetCaller();
			gc.start();
			
		} catch (Exception e) {
			// Any failure is only printed, so run never throws ActionException to its caller.
			e.printStackTrace();
		}
	}
	
}
