/*
 * Reads and writes databook data through the keyspace session of a CassandraClusterConnection. A
 * message is stored as one row in messages_by_sender and one row per recipient in
 * messages_by_recipient, all sharing the message UUID, so each copy carries its own read and
 * deleted flags. Lookups find a copy by owner and id with filtering; flag changes first read the
 * copy for its creation_time, update it by owner, creation_time and id, then read it back. Row
 * helpers build the shared objects, and stored notification type and channel text maps back to
 * enums or fails with a checked exception.
 */
package org.cytato.portal.databook.server;

import com.datastax.oss.driver.api.core.CqlSession;
import com.datastax.oss.driver.api.core.cql.Row;
import com.datastax.oss.driver.api.core.cql.SimpleStatement;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.cytato.portal.databook.shared.Attachment;
import org.cytato.portal.databook.shared.Message;
import org.cytato.portal.databook.shared.MessageReceived;
import org.cytato.portal.databook.shared.MessageSent;
import org.cytato.portal.databook.shared.Notification;
import org.cytato.portal.databook.shared.NotificationChannelType;
import org.cytato.portal.databook.shared.NotificationType;
import org.cytato.portal.databook.shared.ex.NotificationChannelTypeNotFoundException;
import org.cytato.portal.databook.shared.ex.NotificationTypeNotFoundException;

/**
 * The databook store on Cassandra: messages (the sender's copy and each recipient's copy, each with
 * its own read and deleted flags), their attachments, notifications and notification preferences.
 * Deleted copies are hidden from every lookup.
 */
public class DBCassandraAstyanaxImpl {

	private static final String SENT = "messages_by_sender";
	private static final String RECEIVED = "messages_by_recipient";

	private final CassandraClusterConnection conn;

	/**
	 * Connects to the infrastructure's cluster and creates the keyspace and tables that are missing.
	 */
	public DBCassandraAstyanaxImpl(String infrastructureName) {
		// false, true means nothing is dropped and the keyspace and schema statements run at every
		// construction.
		conn = new CassandraClusterConnection(false, true, infrastructureName);
	}

	/**
	 * Each method here goes through this one session, built on the first call and reused.
	 */
	public CqlSession getSession() {
		return conn.getKeyspaceSession();
	}

	public Message sendMessage(String from, List<String> recipients, String subject, String body,
			List<Attachment> attachments) {
		// with_attachments is true only for a non-empty list; user_name is left null and the
		// creation time is now.
		Message message = new Message(Message.generateUUID(), from, null, recipients, subject, body, new Date(),
				attachments != null && !attachments.isEmpty());
		return sendMessage(message, attachments, getSession());
	}

	/**
	 * Stores the sender's copy, one copy per recipient and the attachments, all unread.
	 */
	public Message sendMessage(Message message, List<Attachment> attachments, CqlSession session) {
		// Both checks and the UUID parse below happen before any write, so a message without
		// sender or addresses, or with an id that is no UUID, writes nothing.
		if (message.getUser_id() == null || message.getAddresses() == null || message.getAddresses().isEmpty())
			throw new IllegalArgumentException("A message needs a sender and at least one recipient");
		UUID id = UUID.fromString(message.getId());
		// read and deleted start false as literals in the statement; the Date is sent as an
		// Instant.
		session.execute(SimpleStatement.newInstance("INSERT INTO " + SENT
				+ " (user_id, creation_time, id, user_name, addresses, subject, body, with_attachments, read, deleted)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, false, false)", message.getUser_id(),
				message.getCreation_time().toInstant(), id, message.getUser_name(), message.getAddresses(),
				message.getSubject(), message.getBody(), message.isWith_attachments()));
		// Each address gets its own statement, not a batch, so a failure partway leaves the rows
		// already written; a repeated address repeats the same insert.
		for (String recipient : message.getAddresses()) {
			session.execute(SimpleStatement.newInstance("INSERT INTO " + RECEIVED
					+ " (recipient_id, creation_time, id, user_id, user_name, addresses, subject, body, with_attachments, read, deleted)"
					+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, false, false)", recipient,
					message.getCreation_time().toInstant(), id, message.getUser_id(), message.getUser_name(),
					message.getAddresses(), message.getSubject(), message.getBody(), message.isWith_attachments()));
		}
		// In this overload the with_attachments flag comes from the message, not from this list.
		if (attachments != null) {
			for (Attachment attachment : attachments) {
				session.execute(SimpleStatement.newInstance("INSERT INTO attachments_by_message"
						+ " (message_id, id, uri, name, description, thumbnail_url, mime_type) VALUES (?, ?, ?, ?, ?, ?, ?)",
						id, attachment.getId(), attachment.getUri(), attachment.getName(), attachment.getDescription(),
						attachment.getThumbnailURL(), attachment.getMimeType()));
			}
		}
		return message;
	}

	/**
	 * @throws IllegalArgumentException when messageId is no UUID
	 * @return null when no copy of the sender's has that id, or it is deleted
	 */
	public MessageSent getSentMessageById(String from, String messageId) {
		Row row = findCopy(SENT, "user_id", from, messageId);
		return row == null || row.getBoolean("deleted") ? null : toSent(row);
	}

	public MessageReceived getReceivedMessageById(String recipient, String messageId) {
		Row row = findCopy(RECEIVED, "recipient_id", recipient, messageId);
		return row == null || row.getBoolean("deleted") ? null : toReceived(row);
	}

	/**
	 * The sender's messages, newest first, created at or before timestamp when it is given, at most
	 * limit of them when it is given.
	 */
	public List<MessageSent> getSentMessagesBySender(String sender, Date timestamp, Integer limit) {
		// deleted false keeps deleted copies out; no read, sender or subject filter applies.
		return select(SENT, "user_id", sender, timestamp, null, limit, null, false, null).stream().map(this::toSent)
				.collect(Collectors.toList());
	}

	public List<MessageReceived> getReceivedMessagesByRecipient(String recipient, Date timestamp, Integer limit) {
		// Same filters as the sender's list: deleted copies out, nothing else filtered.
		return getReceivedMessagesByRecipient(recipient, timestamp, null, limit, null, false, null);
	}

	/**
	 * The recipient's messages, newest first; each argument that is not null filters them.
	 */
	public List<MessageReceived> getReceivedMessagesByRecipient(String recipientId, Date timestamp, String senderId,
			Integer limit, Boolean read, Boolean deleted, String subject) {
		// A null deleted argument returns deleted copies as well.
		return select(RECEIVED, "recipient_id", recipientId, timestamp, senderId, limit, read, deleted, subject)
				.stream().map(this::toReceived).collect(Collectors.toList());
	}

	private List<Row> select(String table, String ownerColumn, String owner, Date timestamp, String senderId,
			Integer limit, Boolean read, Boolean deleted, String subject) {
		// Each optional filter adds a marker and its value in the same order, e.g. recipient u1,
		// read false, limit 10 gives WHERE recipient_id = ? AND read = ? LIMIT ? ALLOW FILTERING
		// with values u1, false, 10.
		StringBuilder cql = new StringBuilder("SELECT * FROM " + table + " WHERE " + ownerColumn + " = ?");
		// List.of rejects null, so a null owner throws NullPointerException before any query.
		List<Object> values = new ArrayList<>(List.of(owner));
		if (timestamp != null) {
			cql.append(" AND creation_time <= ?");
			values.add(timestamp.toInstant());
		}
		if (senderId != null) {
			cql.append(" AND user_id = ?");
			values.add(senderId);
		}
		if (read != null) {
			cql.append(" AND read = ?");
			values.add(read);
		}
		if (deleted != null) {
			cql.append(" AND deleted = ?");
			values.add(deleted);
		}
		if (subject != null) {
			cql.append(" AND subject = ?");
			values.add(subject);
		}
		if (limit != null) {
			cql.append(" LIMIT ?");
			values.add(limit);
		}
		// ALLOW FILTERING lets Cassandra accept conditions on columns such as read or subject that
		// the key alone cannot serve.
		cql.append(" ALLOW FILTERING");
		return getSession().execute(SimpleStatement.newInstance(cql.toString(), values.toArray())).all();
	}

	public MessageSent setSentMessageRead(String from, String messageId, boolean read) {
		return toSent(setFlag(SENT, "user_id", from, messageId, "read", read));
	}

	public MessageReceived setReceivedMessageRead(String recipient, String messageId, boolean read) {
		return toReceived(setFlag(RECEIVED, "recipient_id", recipient, messageId, "read", read));
	}

	/**
	 * Marks the sender's copy deleted and returns it; the recipients' copies stay.
	 */
	public MessageSent deleteMessageSent(String from, String messageId) {
		// Afterwards getSentMessageById returns null for this id, while this call still returns
		// the updated copy.
		return toSent(setFlag(SENT, "user_id", from, messageId, "deleted", true));
	}

	public MessageReceived deleteMessageReceived(String recipient, String messageId) {
		return toReceived(setFlag(RECEIVED, "recipient_id", recipient, messageId, "deleted", true));
	}

	private Row findCopy(String table, String ownerColumn, String owner, String messageId) {
		// id is matched without creation_time, hence ALLOW FILTERING; one() gives the first row or
		// null, and a messageId that is no UUID throws IllegalArgumentException.
		return getSession().execute(SimpleStatement.newInstance(
				"SELECT * FROM " + table + " WHERE " + ownerColumn + " = ? AND id = ? ALLOW FILTERING", owner,
				UUID.fromString(messageId))).one();
	}

	/**
	 * @return the copy as it is after the change, or null when there is no such copy
	 */
	private Row setFlag(String table, String ownerColumn, String owner, String messageId, String flag, boolean value) {
		// The read supplies creation_time, which the UPDATE needs together with owner and id to
		// address the row.
		Row row = findCopy(table, ownerColumn, owner, messageId);
		if (row == null)
			return null;
		// flag is joined into the text, not bound; callers here pass only read or deleted.
		getSession().execute(SimpleStatement.newInstance("UPDATE " + table + " SET " + flag + " = ? WHERE "
				+ ownerColumn + " = ? AND creation_time = ? AND id = ?", value, owner, row.getInstant("creation_time"),
				row.getUuid("id")));
		// Reading again returns the row with the new value, e.g. read going from false to true.
		return findCopy(table, ownerColumn, owner, messageId);
	}

	private MessageSent toSent(Row row) {
		// Null-tolerant because setFlag returns null for a missing copy, which the flag setters
		// pass straight through.
		return row == null ? null
				: new MessageSent(row.getUuid("id").toString(), row.getString("user_id"), row.getString("user_name"),
						row.getList("addresses", String.class), row.getString("subject"), row.getString("body"),
						Date.from(row.getInstant("creation_time")), row.getBoolean("with_attachments"),
						row.getBoolean("read"), row.getBoolean("deleted"));
	}

	private MessageReceived toReceived(Row row) {
		return row == null ? null
				: new MessageReceived(row.getUuid("id").toString(), row.getString("user_id"),
						row.getString("user_name"), row.getList("addresses", String.class), row.getString("subject"),
						row.getString("body"), Date.from(row.getInstant("creation_time")),
						row.getBoolean("with_attachments"), row.getString("recipient_id"), row.getBoolean("read"),
						row.getBoolean("deleted"));
	}

	public List<Attachment> getMessageAttachmentsById(String messageId) {
		// An id that is no UUID throws IllegalArgumentException; a message without attachments
		// gives an empty list.
		return getSession().execute(SimpleStatement.newInstance(
				"SELECT * FROM attachments_by_message WHERE message_id = ?", UUID.fromString(messageId))).all().stream()
				.map(this::toAttachment).collect(Collectors.toList());
	}

	/**
	 * @return the message's attachment with that id, or null
	 */
	public Attachment getMessageAttachmentByIdFilename(String messageId, String attachmentId) {
		// The message id is bound as a UUID, the attachment id as text.
		Row row = getSession().execute(SimpleStatement.newInstance(
				"SELECT * FROM attachments_by_message WHERE message_id = ? AND id = ?", UUID.fromString(messageId),
				attachmentId)).one();
		return row == null ? null : toAttachment(row);
	}

	private Attachment toAttachment(Row row) {
		// name is no constructor argument, so it is set afterwards; messageId comes from the row's
		// UUID as text.
		Attachment attachment = new Attachment(row.getString("id"), row.getString("uri"),
				row.getUuid("message_id").toString(), row.getString("description"), row.getString("thumbnail_url"),
				row.getString("mime_type"));
		attachment.setName(row.getString("name"));
		return attachment;
	}

	/**
	 * Every user's notifications, newest first, made at or before timestamp when it is given, at most
	 * limit of them when it is given.
	 */
	public List<Notification> getAllNotifications(Date timestamp, Integer limit, CqlSession session)
			throws NotificationTypeNotFoundException {
		// Without a timestamp the whole table is read; ordering and limit are then done in memory.
		List<Row> rows = timestamp == null ? session.execute("SELECT * FROM notifications").all()
				: session.execute(SimpleStatement.newInstance("SELECT * FROM notifications WHERE time <= ? ALLOW FILTERING",
						timestamp.toInstant())).all();
		// Sorted by time, newest first, e.g. 10:00, 12:00, 11:00 become 12:00, 11:00, 10:00.
		rows.sort(Comparator.comparing((Row row) -> row.getInstant("time")).reversed());
		List<Notification> notifications = new ArrayList<>();
		// The limit applies after sorting and is capped at the row count, e.g. limit 5 over 3 rows
		// keeps 3.
		for (Row row : limit == null ? rows : rows.subList(0, Math.min(limit, rows.size()))) {
			// One row with an unknown type aborts the whole call with
			// NotificationTypeNotFoundException.
			notifications.add(new Notification(notificationType(row.getString("type")), row.getString("subjectid"),
					Date.from(row.getInstant("time")), row.getString("uri"), row.getString("description"),
					row.getString("senderid"), row.getString("senderfullname"), row.getString("senderthumbnail")));
		}
		return notifications;
	}

	/**
	 * The channels the user chose for each notification type that has a preference stored.
	 */
	public Map<NotificationType, NotificationChannelType[]> getUserNotificationPreferences(String userId)
			throws NotificationTypeNotFoundException, NotificationChannelTypeNotFoundException {
		// LinkedHashMap keeps the rows' order; a repeated type keeps the last row's channels.
		Map<NotificationType, NotificationChannelType[]> preferences = new LinkedHashMap<>();
		for (Row row : getSession().execute(SimpleStatement
				.newInstance("SELECT * FROM UserNotificationsPreferences WHERE userid = ?", userId))) {
			preferences.put(notificationType(row.getString("type")),
					channelTypes(row.getSet("channels", String.class)).toArray(new NotificationChannelType[0]));
		}
		return preferences;
	}

	/**
	 * @return the channels the user chose for that type; empty when none is stored
	 */
	public List<NotificationChannelType> getUserNotificationChannels(String userId, NotificationType type)
			throws NotificationChannelTypeNotFoundException {
		Row row = getSession().execute(SimpleStatement.newInstance(
				"SELECT * FROM UserNotificationsPreferences WHERE userid = ? AND type = ?", userId, type.name())).one();
		// A missing row gives a new empty list, not null.
		return row == null ? new ArrayList<>() : channelTypes(row.getSet("channels", String.class));
	}

	private static NotificationType notificationType(String name) throws NotificationTypeNotFoundException {
		try {
			return NotificationType.valueOf(name);
		} catch (IllegalArgumentException | NullPointerException e) {
			throw new NotificationTypeNotFoundException("No notification type " + name);
		}
	}

	private static List<NotificationChannelType> channelTypes(Set<String> names)
			throws NotificationChannelTypeNotFoundException {
		List<NotificationChannelType> channels = new ArrayList<>();
		// The first unknown name aborts the conversion with the checked exception.
		for (String name : names) {
			try {
				channels.add(NotificationChannelType.valueOf(name));
			} catch (IllegalArgumentException e) {
				throw new NotificationChannelTypeNotFoundException("No notification channel type " + name);
			}
		}
		return channels;
	}
}
