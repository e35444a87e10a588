package org.cytato.portal.databook.shared;

import java.util.Date;
import java.util.List;

/**
 * The sender's copy of a message, with the sender's own read and deleted flags.
 */
public class MessageSent extends Message {

	private final boolean read;
	private final boolean deleted;

	public MessageSent(String id, String user_id, String user_name, List<String> addresses, String subject, String body,
			Date creation_time, boolean with_attachments, boolean read, boolean deleted) {
		super(id, user_id, user_name, addresses, subject, body, creation_time, with_attachments);
		this.read = read;
		this.deleted = deleted;
	}

	public boolean isRead() {
		return read;
	}

	public boolean isDeleted() {
		return deleted;
	}
}
