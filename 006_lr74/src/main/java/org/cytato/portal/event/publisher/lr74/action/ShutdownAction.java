/*
 * Forwards the shutdown event to the facade's onShutdown, which publishes a SHUTDOWN event with a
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
 * Lifecycle Action executed at Liferay application shutdown.
 *
 * Registered under key="application.shutdown.events".
 * Bridges Liferay's application shutdown to our EventPublisherFacade.
 */
@Component(
        immediate = true,
        property = {"key=application.shutdown.events"},
        service = LifecycleAction.class
)
public class ShutdownAction implements LifecycleAction {
	private static final Log _log = LogFactoryUtil.getLog(ShutdownAction.class);

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void processLifecycleEvent(LifecycleEvent lifecycleEvent) {
		_log.info("[EventPublisher] ShutdownAction invoked");
		// The facade's publish already catches and logs its own failures, so this catch is a
		// second guard that keeps any remaining exception out of the portal's shutdown sequence.
		try {
			EventPublisherFacade.getInstance().onShutdown();
		} catch (Exception e) {
			_log.error("ShutdownAction failed", e);
		}
	}
}
