/*
 * Immutable base for the sender's and recipients' copies; field names follow the store's columns,
 * so user_id is the sender and addresses lists the recipients. All fields are final and set once
 * in the constructor, which keeps the addresses list and creation date as given, so changes made
 * to them afterwards show through.
 */
package org.cytato.portal.databook.shared;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * A message from one portal user to one or more others.
 */
public class Message {

	private final String id;
	private final String user_id;
	private final String user_name;
	private final List<String> addresses;
	private final String subject;
	private final String body;
	private final Date creation_time;
	private final boolean with_attachments;

	public Message(String id, String user_id, String user_name, List<String> addresses, String subject, String body,
			Date creation_time, boolean with_attachments) {
		this.id = id;
		this.user_id = user_id;
		this.user_name = user_name;
		this.addresses = addresses;
		this.subject = subject;
		this.body = body;
		this.creation_time = creation_time;
		this.with_attachments = with_attachments;
	}

	/**
	 * A random UUID as text; the store parses ids back with UUID.fromString, so ids of any other
	 * form fail there.
	 */
	public static String generateUUID() {
		return UUID.randomUUID().toString();
	}

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public List<String> getAddresses() {
		return addresses;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public Date getCreation_time() {
		return creation_time;
	}

	public boolean isWith_attachments() {
		return with_attachments;
	}

	@Override
	public String toString() {
		// Leaves out user_name, body and with_attachments.
		return "Message [id=" + id + ", user_id=" + user_id + ", addresses=" + addresses + ", subject=" + subject
				+ ", creation_time=" + creation_time + "]";
	}
}
