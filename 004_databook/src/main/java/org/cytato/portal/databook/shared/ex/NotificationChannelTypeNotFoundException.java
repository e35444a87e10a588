package org.cytato.portal.databook.shared.ex;

/**
 * A stored notification channel is no NotificationChannelType value.
 */
public class NotificationChannelTypeNotFoundException extends Exception {

	public NotificationChannelTypeNotFoundException(String message) {
		super(message);
	}
}
