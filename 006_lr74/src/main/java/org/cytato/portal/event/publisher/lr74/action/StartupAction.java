/*
 * Forwards the startup event to the facade's onStartup, which publishes a STARTUP event with a
 * null user and token; the LifecycleEvent argument is ignored.
 */
package org.cytato.portal.event.publisher.lr74.action;

import com.liferay.portal.kernel.events.LifecycleAction;
import com.liferay.portal.kernel.events.LifecycleEvent;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import org.cytato.portal.event.publisher.lr74.model.EventPublisherFacade;
import org.osgi.service.component.annotations.Component;

/**
 * Lifecycle Action executed at Liferay application startup.
 *
 * Registered under key="application.startup.events".
 * Bridges Liferay's application startup to our EventPublisherFacade.
 */
@Component(
        immediate = true,
        property = {"key=application.startup.events"},
        service = LifecycleAction.class
)
public class StartupAction implements LifecycleAction {
	private static final Log _log = LogFactoryUtil.getLog(StartupAction.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processLifecycleEvent(LifecycleEvent lifecycleEvent) {
		_log.info("[EventPublisher] StartupAction invoked");
		// Only logging here means a failed publish cannot stop the portal from finishing startup,
		// since nothing propagates past this catch.
		try {
			EventPublisherFacade.getInstance().onStartup();
		} catch (Exception e) {
			_log.error("StartupAction failed", e);
		}
	}
}
