/*
 * Adds to Message the id of the one recipient whose copy this is, plus that recipient's flags; the
 * store builds one from each row of messages_by_recipient.
 */
package org.cytato.portal.databook.shared;

import java.util.Date;
import java.util.List;

/**
 * One recipient's copy of a message, with that recipient's own read and deleted flags.
 */
public class MessageReceived extends Message {

	/**
	 * When written by sendMessage it is one of the addresses, which still list every recipient.
	 */
	private final String recipient_id;
	private final boolean read;
	private final boolean deleted;

	public MessageReceived(String id, String user_id, String user_name, List<String> addresses, String subject,
			String body, Date creation_time, boolean with_attachments, String recipient_id, boolean read,
			boolean deleted) {
		super(id, user_id, user_name, addresses, subject, body, creation_time, with_attachments);
		this.recipient_id = recipient_id;
		this.read = read;
		this.deleted = deleted;
	}

	public String getRecipient_id() {
		return recipient_id;
	}

	public boolean isRead() {
		return read;
	}

	public boolean isDeleted() {
		return deleted;
	}
}
