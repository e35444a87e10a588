/*
 * Immutable record built from a row of the notifications table; the type is held as a
 * NotificationType, already checked while reading.
 */
package org.cytato.portal.databook.shared;

import java.util.Date;

/**
 * A notification to a portal user about something another user did.
 */
public class Notification {

	private final NotificationType type;
	private final String subjectid;
	/**
	 * time is what getAllNotifications sorts and filters by.
	 */
	private final Date time;
	private final String uri;
	private final String description;
	private final String senderid;
	private final String senderFullName;
	private final String senderThumbnail;

	/**
	 * The order matches the columns getAllNotifications reads: type, subjectid, time, uri,
	 * description, senderid, senderfullname, senderthumbnail; swapping two String arguments still
	 * compiles but mixes fields.
	 */
	public Notification(NotificationType type, String subjectid, Date time, String uri,
			String description, String senderid, String senderFullName, String senderThumbnail) {
		this.type = type;
		this.subjectid = subjectid;
		this.time = time;
		this.uri = uri;
		this.description = description;
		this.senderid = senderid;
		this.senderFullName = senderFullName;
		this.senderThumbnail = senderThumbnail;
	}

	public String getSubjectid() {
		return subjectid;
	}

	public Date getTime() {
		return time;
	}

	public String getUri() {
		return uri;
	}

	public String getDescription() {
		return description;
	}

	public String getSenderid() {
		return senderid;
	}

	public String getSenderFullName() {
		return senderFullName;
	}

	public String getSenderThumbnail() {
		return senderThumbnail;
	}
}
