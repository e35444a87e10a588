/*
 * Turns portal lifecycle and session events into publish calls that reach the cytaTo event
 * publisher through reflection. The four on* methods are called by the lifecycle actions; the
 * login and logout ones pull the user from the request's ThemeDisplay and, for login, get a token
 * from TokenUtil. Both publish overloads first try a static EventProcessor.process and, only if
 * that class is absent, an EventPublisher instance. Any other reflection or invocation failure
 * ends in a warning log, so publish never throws to its callers.
 */
package org.cytato.portal.event.publisher.lr74.model;

import com.liferay.portal.kernel.events.LifecycleEvent;
import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * EventPublisherFacade
 *
 * Bridges portal lifecycle and login/logout events to cytaTo's event-publisher using
 * reflection. At runtime, if cytaTo classes are present on the classpath, events are
 * published. Otherwise, they are logged.
 */
public class EventPublisherFacade {
	private static final Log _log = LogFactoryUtil.getLog(EventPublisherFacade.class);

	/**
	 * Created eagerly when the class loads; the object holds no instance fields, so one instance
	 * can be shared by all callers and threads.
	 */
	private static final EventPublisherFacade INSTANCE = new EventPublisherFacade();

	public static EventPublisherFacade getInstance() {
		return INSTANCE;
	}

	public void onStartup() throws Exception {
		publish("STARTUP", null, null);
	}

	public void onShutdown() throws Exception {
		publish("SHUTDOWN", null, null);
	}

	/**
	 * A NullPointerException is possible if the event has no request; it propagates to
	 * PostLoginAction, which logs it.
	 */
	public void onPostLogin(LifecycleEvent event) throws Exception {
		HttpServletRequest request = event.getRequest();
		ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute("LIFERAY_SHARED_THEME_DISPLAY");
		if (themeDisplay != null && themeDisplay.getUser() != null) {
			String username = themeDisplay.getUser().getScreenName();
			// Scope is the group key of the current scope group, or null when there is none;
			// TokenUtil passes that null through, so a fallback token then contains the text
			// "null".
			String scope = themeDisplay.getScopeGroup() != null ? themeDisplay.getScopeGroup().getGroupKey() : null;
			// resolveUserToken never returns null; without cytaTo support it returns a random
			// fallback token.
			String token = TokenUtil.resolveUserToken(username, scope);
			publish("LOGIN", username, token);
		} else {
			_log.debug("ThemeDisplay not available during post-login; skipping event publish");
		}
	}

	/**
	 * No token is resolved here, so LOGOUT is published with a null token argument.
	 */
	public void onPreLogout(LifecycleEvent event) throws Exception {
		HttpServletRequest request = event.getRequest();
		ThemeDisplay themeDisplay = (ThemeDisplay) request.getAttribute("LIFERAY_SHARED_THEME_DISPLAY");
		// As at post-login, no event is sent without a user.
		if (themeDisplay != null && themeDisplay.getUser() != null) {
			String username = themeDisplay.getUser().getScreenName();
			publish("LOGOUT", username, null);
		} else {
			_log.debug("ThemeDisplay not available during pre-logout; skipping event publish");
		}
	}

	/**
	 * Reflective dispatch for the three-string form; type is one of STARTUP, SHUTDOWN, LOGIN or
	 * LOGOUT from the methods above.
	 */
	private void publish(String type, String username, String token) {
		try {
			_log.info("Publishing event type=" + type + " user=" + username);
			// Try to load cytaTo classes dynamically
			try {
				// Only a ClassNotFoundException moves on to the EventPublisher route; if this
				// class exists but lacks the process method, the NoSuchMethodException goes to the
				// outer catch and EventPublisher is never tried.
				Class<?> processorClass = Class.forName("org.cytato.event.publisher.EventProcessor");
				// Expected signature: static process(String type, String username, String token)
				java.lang.reflect.Method process = processorClass.getMethod(
						"process", String.class, String.class, String.class);
				process.invoke(null, type, username, token);
				_log.debug("Event published successfully via EventProcessor");
			} catch (ClassNotFoundException cnf) {
				_log.debug("EventProcessor not on classpath, trying EventPublisher");
				try {
					Class<?> publisherClass = Class.forName("org.cytato.event.publisher.EventPublisher");
					// A new EventPublisher is built on every call through its no-arg constructor;
					// the call fails into the outer catch if that constructor is missing.
					Object publisher = publisherClass.getDeclaredConstructor().newInstance();
					java.lang.reflect.Method publish = publisherClass.getMethod("publish", String.class, String.class, String.class);
					publish.invoke(publisher, type, username, token);
					_log.debug("Event published successfully via EventPublisher");
				} catch (ClassNotFoundException cnf2) {
					// When neither class is loadable, the event is only recorded in this log line.
					_log.info("cytaTo event publisher libraries not available - event logged only: type=" + type + " user=" + username);
				}
			}
		} catch (Throwable t) {
			// Catches Throwable, including InvocationTargetException from the target method and
			// errors such as NoClassDefFoundError, and logs only the message, not the stack trace.
			_log.warn("Event publish attempt failed for type=" + type + " user=" + username + ": " + t.getMessage());
		}
	}

    /**
     * Publish a generic event with a map payload via cytaTo event-publisher if available.
     * Attempts EventProcessor.process(String, Map) first, then EventPublisher.publish(String, Map).
     * Falls back to logging when cytaTo libraries are not on the classpath.
     */
    @SuppressWarnings("unchecked")
    public void publish(String eventName, Map<String, Object> payload) {
        try {
            _log.info("Publishing event name=" + eventName + " payload keys=" + (payload != null ? payload.keySet() : "none"));
            try {
                // Same lookup order as the three-string publish, but matching process(String, Map)
                // and publish(String, Map); a null payload is passed through unchanged and logged
                // as none.
                Class<?> processorClass = Class.forName("org.cytato.event.publisher.EventProcessor");
                java.lang.reflect.Method process = processorClass.getMethod("process", String.class, Map.class);
                process.invoke(null, eventName, payload);
                _log.debug("Model event published successfully via EventProcessor");
            } catch (ClassNotFoundException cnf) {
                _log.debug("EventProcessor not on classpath for Map payload, trying EventPublisher");
                try {
                    Class<?> publisherClass = Class.forName("org.cytato.event.publisher.EventPublisher");
                    Object publisher = publisherClass.getDeclaredConstructor().newInstance();
                    java.lang.reflect.Method publish = publisherClass.getMethod("publish", String.class, Map.class);
                    publish.invoke(publisher, eventName, payload);
                    _log.debug("Model event published successfully via EventPublisher");
                } catch (ClassNotFoundException cnf2) {
                    _log.info("cytaTo event publisher libraries not available - model event logged only: " + eventName);
                }
            }
        } catch (Throwable t) {
            // As in the other overload, every failure ends here as a warning, so this public
            // method never throws.
            _log.warn("Model event publish attempt failed for event=" + eventName + ": " + t.getMessage());
        }
    }
}
