package org.cytato.portal.databook.shared.ex;

/**
 * A stored notification type is no NotificationType value.
 */
public class NotificationTypeNotFoundException extends Exception {

	public NotificationTypeNotFoundException(String message) {
		super(message);
	}
}
