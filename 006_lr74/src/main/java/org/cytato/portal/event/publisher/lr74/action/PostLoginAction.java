/*
 * Runs after each portal login as an OSGi lifecycle action registered under the login.events.post
 * key, passing the whole LifecycleEvent to the shared EventPublisherFacade singleton, which reads
 * the request from it.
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
        property = {"key=login.events.post"},
        service = LifecycleAction.class
)
public class PostLoginAction implements LifecycleAction {
	private static final Log _log = LogFactoryUtil.getLog(PostLoginAction.class);

	public void processLifecycleEvent(LifecycleEvent lifecycleEvent) {
		_log.info("[EventPublisher] PostLoginAction invoked");
		try {
			EventPublisherFacade.getInstance().onPostLogin(lifecycleEvent);
		} catch (Exception e) {
			// Exceptions are logged and not rethrown, so a failure in the facade does not surface
			// in the login flow.
			_log.error("PostLoginAction failed", e);
		}
	}
}
