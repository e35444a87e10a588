/*
 * Replays the lifecycle in the order Liferay runs it: startup, login, a direct model-update
 * publish, logout, shutdown. The portal objects are dynamic proxies, as in LifecycleActionsTest.
 * The group service is installed in the static GroupLocalServiceUtil before any action runs, so
 * login can look up the group key. One login event serves both login and logout, so both see the
 * same user.
 */
package org.cytato.examples;

import com.liferay.portal.kernel.events.LifecycleEvent;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.lang.reflect.Proxy;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.cytato.portal.event.publisher.lr74.action.PostLoginAction;
import org.cytato.portal.event.publisher.lr74.action.PreLogoutAction;
import org.cytato.portal.event.publisher.lr74.action.ShutdownAction;
import org.cytato.portal.event.publisher.lr74.action.StartupAction;
import org.cytato.portal.event.publisher.lr74.model.EventPublisherFacade;

/**
 * Does what Liferay does with the 006_lr74 lifecycle actions: startup, a user's login and logout,
 * shutdown. The user, the group and the request are the least the portal would hand in.
 */
public class LifecycleActionsExample {

	/**
	 * Only the method named by method returns value, ignoring its arguments. Every other method
	 * returns null.
	 */
	private static <T> T proxy(Class<T> type, String method, Object value) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, args) -> m.getName().equals(method) ? value : null));
	}

	public static void main(String[] args) throws Exception {
		// Per LifecycleActionsTest, the login token then carries the key Guest after the screen
		// name jdoe.
		GroupLocalServiceUtil.setService(proxy(GroupLocalService.class, "getGroup", proxy(Group.class, "getGroupKey", "Guest")));
		ThemeDisplay themeDisplay = new ThemeDisplay();
		themeDisplay.setUser(proxy(User.class, "getScreenName", "jdoe"));
		themeDisplay.setScopeGroupId(20121);
		// getAttribute returns themeDisplay for any attribute name. The response is null.
		LifecycleEvent login = new LifecycleEvent(proxy(HttpServletRequest.class, "getAttribute", themeDisplay), null);

		new StartupAction().processLifecycleEvent(new LifecycleEvent(new String[] { "20097" }));
		new PostLoginAction().processLifecycleEvent(login);
		// Map.of with two entries has no fixed iteration order, so the printed payload may list id
		// before model.
		EventPublisherFacade.getInstance().publish("MODEL_UPDATED", Map.of("model", "JournalArticle", "id", 42));
		new PreLogoutAction().processLifecycleEvent(login);
		new ShutdownAction().processLifecycleEvent(new LifecycleEvent());
	}
}
