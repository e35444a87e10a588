// Stand-in for cytaTo's scope provider (not served by any registry): the current scope, per thread.
package org.cytato.common.scope.api;

public class ScopeProvider {

	public static final ScopeProvider instance = new ScopeProvider();

	private final ThreadLocal<String> scope = new ThreadLocal<>();

	public String get() {
		return scope.get();
	}

	public void set(String scope) {
		this.scope.set(scope);
	}
}
