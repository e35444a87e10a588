/*
 * Produces an authorization token for a user and scope, preferring cytaTo's AuthorizationService
 * run inside AuthorizedTasks.executeSafely with the secret from SecretManagerProvider. Inside that
 * task three AuthorizationService methods are tried in turn, each one only after the previous
 * lookup or call threw. When the reflection chain fails or yields null, a random local token is
 * returned instead, so resolveUserToken never returns null.
 */
package org.cytato.portal.event.publisher.lr74.model;

import com.liferay.portal.kernel.log.Log;
import com.liferay.portal.kernel.log.LogFactoryUtil;

import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * TokenUtil
 *
 * Resolve a cytaTo-compatible authorization token using cytaTo Secret/AuthorizedTasks
 * APIs via reflection. If the required cytaTo libraries are not present, fall back
 * to a randomly generated token.
 */
public class TokenUtil {
	private static final Log _log = LogFactoryUtil.getLog(TokenUtil.class);

	/**
	 * One SecureRandom shared by all fallback-token calls.
	 */
	private static final SecureRandom RANDOM = new SecureRandom();

	public static String resolveUserToken(String username, String scope) {
		try {
			Class<?> secretProviderClass = Class.forName("org.cytato.common.security.providers.SecretManagerProvider");
			// Static get() is called with a null target; a missing class or method throws into the
			// outer catch and leads to the fallback token.
			Object secret = secretProviderClass.getMethod("get").invoke(null);

			Class<?> authorizedTasksClass = Class.forName("org.cytato.common.security.AuthorizedTasks");
			Class<?> secretClass = Class.forName("org.cytato.common.security.Secret");

			// The task is not run here; it is handed to executeSafely together with the secret,
			// and it reads username and scope from the enclosing parameters.
			Callable<String> task = new Callable<String>() {
				@Override
				public String call() throws Exception {
					try {
						// Use AuthorizationService.resolveTokenByUserAndContext(username, scope)
						Class<?> authServiceClass = Class.forName("org.cytato.common.authorization.library.AuthorizationService");
						Object authService = authServiceClass.getDeclaredConstructor().newInstance();
						// Try resolve by user and context to obtain an authorization token string
						String token;
						try {
							// The catch below takes any Throwable, so the next strategy is tried
							// whether this method is missing or its call threw.
							Method resolveMethod = authServiceClass.getMethod("resolveTokenByUserAndContext", String.class, String.class);
							token = (String) resolveMethod.invoke(authService, username, scope);
						} catch (Throwable notFound) {
							// Fall back to AuthorizationService.generateUserToken(UserInfo, scope)
							try {
								Class<?> userInfoClass = Class.forName("org.cytato.common.authorization.library.provider.UserInfo");
								List<?> attributes = new ArrayList<>();
								// UserInfo is built with the username and an empty attribute list.
								Object userInfo = userInfoClass.getConstructor(String.class, List.class).newInstance(username, attributes);
								Method genUserToken = authServiceClass.getMethod("generateUserToken", userInfoClass, String.class);
								token = (String) genUserToken.invoke(authService, userInfo, scope);
								_log.debug("generateUserToken OK for " + username + " in scope " + scope);
							} catch (Throwable tryAlt) {
								// Try known method name variations as fallback
								try {
									Method genAuthToken = authServiceClass.getMethod("generateAuthorizationToken", String.class, String.class);
									token = (String) genAuthToken.invoke(authService, username, scope);
									_log.debug("generateAuthorizationToken OK for " + username + " in scope " + scope);
								} catch (Throwable finalFail) {
									_log.error("AuthorizationService token generation failed for user " + username + " in scope " + scope, finalFail);
									// Returning null from the task makes resolveUserToken fall
									// back to a random token.
									return null;
								}
							}
						}
						return token;
					} catch (Throwable e) {
						_log.error("Error invoking AuthorizationService via reflection", e);
						return null;
					}
				}
			};

			Object token = authorizedTasksClass.getMethod("executeSafely", Callable.class, secretClass)
					.invoke(null, task, secret);
			// A null result from the task gives the fallback token; a non-String result makes the
			// cast throw, which the outer catch also turns into the fallback.
			return token != null ? (String) token : generateAuthorizationToken(username, scope);

		} catch (Throwable t) {
			_log.warn("cytaTo Secret/AuthorizedTasks not available, fallback token for user=" + username + " scope=" + scope);
			return generateAuthorizationToken(username, scope);
		}
	}

	// Fallback token used when cytaTo token generation is not available.
	private static String generateAuthorizationToken(String username, String scope) {
		// Example: username "user1" and a null scope give "token_user1_null_" followed by 43
		// URL-safe Base64 characters, since 32 bytes encode to 43 characters without padding.
		byte[] bytes = new byte[32];
		RANDOM.nextBytes(bytes);
		return "token_" + username + "_" + scope + "_" + Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}
}
