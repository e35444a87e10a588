/*
 * Runs before each portal logout as an OSGi lifecycle action under the logout.events.pre key,
 * handing the LifecycleEvent to the shared EventPublisherFacade so the user can still be read from
 * the request.
 */
package org.cytato.portal.event.publisher.lr74.action;

import com.liferay.portal.kernel.events.LifecycleAction;
import com.liferay.portal.kernel.events.LifecycleEvent;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import org.cytato.portal.event.publisher.lr74.model.EventPublisherFacade;
import org.osgi.service.component.annotations.Component;

@Component(
        immediate = true,
        property = {"key=logout.events.pre"},
        service = LifecycleAction.class
)
public class PreLogoutAction implements LifecycleAction {
	private static final Log _log = LogFactoryUtil.getLog(PreLogoutAction.class);

	public void processLifecycleEvent(LifecycleEvent lifecycleEvent) {
		_log.info("[EventPublisher] PreLogoutAction invoked");
		try {
			EventPublisherFacade.getInstance().onPreLogout(lifecycleEvent);
		} catch (Exception e) {
			// The exception is only logged, so a publishing problem never interrupts the logout
			// itself.
			_log.error("PreLogoutAction failed", e);
		}
	}
}
