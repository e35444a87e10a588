package org.cytato.examples;

import com.liferay.portal.kernel.events.LifecycleEvent;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import java.util.logging.ConsoleHandler;
import java.util.logging.Logger;

import org.cytato.portal.MailReader;

/**
 * Does what Liferay does at startup with the MailReader hook: runs its lifecycle event. Start the
 * social mail servlet's stand-in first, to see the request arrive.
 */
public class MailReaderExample {

	public static void main(String[] args) throws Exception {
		// The portal shows its log; outside it, the API's JDK logging has no handler once it starts.
		LogFactoryUtil.getLog(MailReaderExample.class);
		Logger.getLogger("").addHandler(new ConsoleHandler());
		new MailReader().processLifecycleEvent(new LifecycleEvent(new String[] { "20097" }));
	}
}
