/*
 * Sends a message with one attachment from user.one to two recipients through the Cassandra-backed
 * store, then reads it back as user.two. Every later lookup uses the id of the Message that
 * sendMessage returns. Attachments are listed by that message id, apart from the recipient.
 * Marking the message read returns the updated received message, whose flag is printed.
 */
package org.cytato.examples;

import java.util.Arrays;
import java.util.List;

import org.cytato.portal.databook.server.DBCassandraAstyanaxImpl;
import org.cytato.portal.databook.shared.Attachment;
import org.cytato.portal.databook.shared.Message;
import org.cytato.portal.databook.shared.MessageReceived;

/**
 * Sends a message with an attachment from one user to two others, reads it back as one recipient
 * and marks it read. Needs Cassandra (scripts/cassandra.sh start).
 */
public class DatabookExample {

	public static void main(String[] args) {
		DBCassandraAstyanaxImpl store = new DBCassandraAstyanaxImpl("cytato");

		Attachment attachment = new Attachment();
		// The attachment's id is made here with Message.generateUUID, before sending. The
		// message's own id comes only from the returned Message.
		attachment.setId(Message.generateUUID());
		attachment.setName("report.pdf");
		attachment.setDescription("The monthly report");
		attachment.setUri("http://localhost/files/report.pdf");
		Message sent = store.sendMessage("user.one", Arrays.asList("user.two", "user.three"), "Monthly report",
				"Here is this month's report.", Arrays.asList(attachment));

		MessageReceived received = store.getReceivedMessageById("user.two", sent.getId());
		System.out.println("user.two reads: from " + received.getUser_id() + ", subject '" + received.getSubject()
				+ "', body '" + received.getBody() + "', sent " + received.getCreation_time() + ", read "
				+ received.isRead());
		List<Attachment> attachments = store.getMessageAttachmentsById(sent.getId());
		for (Attachment a : attachments)
			System.out.println("  attachment " + a.getName() + " (" + a.getDescription() + ") at " + a.getUri());

		// The flag shown is taken from the object setReceivedMessageRead returns, not from a fresh
		// read.
		System.out.println("after marking it read, read " + store.setReceivedMessageRead("user.two", sent.getId(), true).isRead());
		// Ends the JVM whatever threads the store has left running.
		System.exit(0);
	}
}
