package org.cytato.portal.databook.shared;

/**
 * Where a user wants a type of notification delivered.
 */
public enum NotificationChannelType {
	PORTAL,
	EMAIL;
}
