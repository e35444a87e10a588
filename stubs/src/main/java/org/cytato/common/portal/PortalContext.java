// Stand-in for cytaTo's portal context (not served by any registry): the infrastructure's name
// comes from the system property cytato.infrastructure.
package org.cytato.common.portal;

public class PortalContext {

	private static final PortalContext configuration = new PortalContext();

	public static PortalContext getConfiguration() {
		return configuration;
	}

	public String getInfrastructureName() {
		return System.getProperty("cytato.infrastructure");
	}
}
