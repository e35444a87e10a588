/*
 * Runs the four lifecycle actions and the publisher facade with the portal objects faked by
 * dynamic proxies, and checks what the publisher prints to System.out. Each test gets a fresh
 * instance, so the buffer holds only that test's output. capturePublished redirects System.out
 * before each test and restoreStdout puts it back after it. themeDisplay() installs a group
 * service in the static GroupLocalServiceUtil, and that service stays in place for the tests that
 * run after it.
 */
package org.cytato.portal.event.publisher.lr74.action;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.liferay.portal.kernel.events.LifecycleEvent;
import com.liferay.portal.kernel.model.Group;
import com.liferay.portal.kernel.model.User;
import com.liferay.portal.kernel.service.GroupLocalService;
import com.liferay.portal.kernel.service.GroupLocalServiceUtil;
import com.liferay.portal.kernel.theme.ThemeDisplay;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Proxy;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.cytato.portal.event.publisher.lr74.model.EventPublisherFacade;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs each action as Liferay would, and reads what the event publisher's stand-in prints (the
 * portal API prints lines of its own too).
 */
public class LifecycleActionsTest {

	/**
	 * Read when the instance is built, before capturePublished replaces System.out, so it holds
	 * the real console.
	 */
	private final PrintStream stdout = System.out;
	private final ByteArrayOutputStream published = new ByteArrayOutputStream();

	@Before
	public void capturePublished() {
		// Autoflush makes each println reach the buffer before the assertions read it.
		System.setOut(new PrintStream(published, true));
	}

	@After
	public void restoreStdout() {
		// Without this, later tests and JUnit's report would print into a buffer nobody reads.
		System.setOut(stdout);
	}

	/**
	 * Only the method named by method returns value, whatever its arguments. Every other call
	 * returns null.
	 */
	private static <T> T proxy(Class<T> type, String method, Object value) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type },
				(p, m, args) -> m.getName().equals(method) ? value : null));
	}

	private static LifecycleEvent loginEvent(ThemeDisplay themeDisplay) {
		// getAttribute hands back themeDisplay for any attribute name. The response is null.
		return new LifecycleEvent(proxy(HttpServletRequest.class, "getAttribute", themeDisplay), null);
	}

	private static ThemeDisplay themeDisplay() throws Exception {
		// Any getGroup call yields a group whose key is Guest. The login token built from it then
		// reads token_jdoe_Guest_ followed by its tail.
		GroupLocalServiceUtil.setService(proxy(GroupLocalService.class, "getGroup", proxy(Group.class, "getGroupKey", "Guest")));
		ThemeDisplay themeDisplay = new ThemeDisplay();
		themeDisplay.setUser(proxy(User.class, "getScreenName", "jdoe"));
		themeDisplay.setScopeGroupId(20121);
		return themeDisplay;
	}

	@Test
	public void postLoginPublishesLoginWithUserAndToken() throws Exception {
		new PostLoginAction().processLifecycleEvent(loginEvent(themeDisplay()));
		// MULTILINE lets ^ and $ match at each line, since the portal API prints lines of its own.
		// The tail is checked only as 43 characters from A-Z, a-z, 0-9, _ and -.
		assertTrue(published.toString(), Pattern.compile("^EventPublisher: LOGIN user=jdoe token=token_jdoe_Guest_[A-Za-z0-9_-]{43}$",
				Pattern.MULTILINE).matcher(published.toString()).find());
	}

	@Test
	public void postLoginWithoutThemeDisplayPublishesNothing() {
		// With a null ThemeDisplay from the request, no EventPublisher line may appear at all.
		new PostLoginAction().processLifecycleEvent(loginEvent(null));
		assertFalse(published.toString(), published.toString().contains("EventPublisher:"));
	}

	@Test
	public void preLogoutPublishesLogoutWithoutToken() throws Exception {
		new PreLogoutAction().processLifecycleEvent(loginEvent(themeDisplay()));
		assertTrue(published.toString(), published.toString().contains("EventPublisher: LOGOUT user=jdoe token=null"));
	}

	@Test
	public void startupAndShutdownArePublished() {
		new StartupAction().processLifecycleEvent(new LifecycleEvent(new String[] { "20097" }));
		new ShutdownAction().processLifecycleEvent(new LifecycleEvent());
		// println ends each line with the platform separator, so this requires STARTUP to be
		// printed directly before SHUTDOWN.
		assertTrue(published.toString(), published.toString().contains("EventPublisher: STARTUP user=null token=null"
				+ System.lineSeparator() + "EventPublisher: SHUTDOWN user=null token=null"));
	}

	@Test
	public void publishHandsItsPayloadOn() {
		// A one-entry map prints in a fixed form, {id=42}.
		EventPublisherFacade.getInstance().publish("MODEL_UPDATED", Map.of("id", 42));
		assertTrue(published.toString(), published.toString().contains("EventPublisher: MODEL_UPDATED payload={id=42}"));
	}
}
