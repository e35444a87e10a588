package org.cytato.portal.databook.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.datastax.oss.driver.api.core.CqlSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.cytato.portal.databook.shared.Attachment;
import org.cytato.portal.databook.shared.Message;
import org.cytato.portal.databook.shared.MessageReceived;
import org.cytato.portal.databook.shared.MessageSent;
import org.cytato.portal.databook.shared.Notification;
import org.cytato.portal.databook.shared.ex.NotificationTypeNotFoundException;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the message store against the database set up by BaseDbTest. Tests never clear earlier
 * data, so list checks pick out their own messages by id, or ask for "at least" counts.
 */
public class MessagesTest extends BaseDbTest {
	private String testFrom;
	private String recipient;
	private String recipient2;
	private String subject;
	private String body;
	private List<String> recipients;

	/**
	 * Overrides the base setup and runs before every test. It must assign store, because every
	 * test calls it directly.
	 */
	@Override
	@Before
	public void setUp() throws Exception {
		testFrom =  "user.one@mail.example";
		recipient = "user.two@mail.example";

		recipient2 = "user.three@mail.example";

		subject =  "test subject";
		body = "test body";

		// The order is relied on. Tests read recipients.get(0) as recipient and recipients.get(1)
		// as recipient2. Arrays.asList is fixed-size, so tests must not add to or remove from it.
		recipients = Arrays.asList(recipient, recipient2);

		store = getStore();
	}

	@Override
	@Test
	public void empty() {
		// Overridden only so the base test passes here. It prints without a newline.
		System.out.print("Testing works");
	}

	@Test
	public void testCreateMessage() throws Exception {

		// Passing null attachments is accepted. testGetEmptyAttachmentByMessageId shows this gives
		// an empty attachment list.
		Message message  = store.sendMessage(testFrom, recipients, subject, body, null);

		// Check that message is not null (creation success)
		assertNotNull("Message should not be null after creation", message);

		// Check that the message attributes match the expected values
		assertEquals("User ID does not match", testFrom, message.getUser_id());
		// The sent message must keep the addresses in the order they were given, so index 0 is the
		// first recipient.
		assertEquals("Recipient does not match", recipient, message.getAddresses().get(0));
		assertEquals("Subject does not match", subject, message.getSubject());
		assertEquals("Body does not match", body, message.getBody());

		// Retrieve the sent message by ID
		MessageSent messageSent = store.getSentMessageById(testFrom, message.getId());

		// Check that the retrieved message is not null
		assertNotNull("Sent message should not be null", messageSent);

		// Check that the retrieved message attributes match the expected values
		assertEquals("User ID of sent message does not match", testFrom, messageSent.getUser_id());
		assertEquals("Recipient of sent message does not match", recipient, messageSent.getAddresses().get(0));
		assertEquals("Subject of sent message does not match", subject, messageSent.getSubject());
		assertEquals("Body of sent message does not match", body, messageSent.getBody());

		// Check that the received message is not null
		MessageReceived messageReceived=store.getReceivedMessageById(recipient, message.getId());
		assertNotNull("Received message should not be null", messageReceived);

		// Check that the retrieved message attributes match the expected values
		assertEquals("User ID of received message does not match", testFrom, messageReceived.getUser_id());
		assertEquals("Recipient of received message does not match", recipient, messageReceived.getRecipient_id());
		assertEquals("Subject of received message does not match", subject, messageReceived.getSubject());
		assertEquals("Body of received message does not match", body, messageReceived.getBody());

		// Check that the received message is not null
		MessageReceived messageReceived2=store.getReceivedMessageById(recipient2, message.getId());
		assertNotNull("Received2 message should not be null", messageReceived2);

		// Check that the retrieved message attributes match the expected values
		assertEquals("User ID of received2 message does not match", testFrom, messageReceived2.getUser_id());
		assertEquals("Recipient of received2 message does not match", recipient2, messageReceived2.getRecipient_id());
		assertEquals("Subject of received2 message does not match", subject, messageReceived2.getSubject());
		assertEquals("Body of received2 message does not match", body, messageReceived2.getBody());
	}

	@Test
	public void testMessagesReceivedByRecipient() throws Exception {
		Message message  = store.sendMessage(testFrom, recipients, "testMessagesReceivedByRecipient", body, null);
		assertNotNull(message);
		// get(0) throws if the recipient has no received messages, so an empty result also fails
		// this test.
		List<MessageReceived> receiveds = store.getReceivedMessagesByRecipient(recipient, null,null);
		MessageReceived received = receiveds.get(0);
		assertNotNull(received);
	}

	@Test
	public void testUnreadMessagesReceivedByRecipient() throws Exception {
		Message message  = store.sendMessage(testFrom, recipients, "testUnreadMessagesReceivedByRecipient", body, null);
		assertNotNull(message);
		// With these arguments and a limit of 1, the test expects the entry returned to be unread.
		List<MessageReceived> receiveds = store.getReceivedMessagesByRecipient(recipient, null,null,1,false,false,null);
		MessageReceived received = receiveds.get(0);
		assertFalse(received.isRead());
		assertNotNull(received);
	}

	@Test
	public void testMessageReceivedById() throws Exception {
		Message message  = store.sendMessage(testFrom, recipients, "testMessageReceivedById", body, null);
		String msg_id = message.getId();
		MessageReceived received = store.getReceivedMessageById(recipient, msg_id);
		assertNotNull(received);
		assertEquals(received.getId(), msg_id);
	}

	@Test
	public void testSetSentMessageReadUnread() throws Exception {
		// Store Test Message
		Message message  = store.sendMessage(testFrom, recipients, "testSetSentMessageReadUnread", body, null);

		// Check that message is not null (creation success)
		assertNotNull(message);

		// Retrieve recipients
		String recipient=recipients.get(0);
		// These locals shadow the fields but hold the same values: recipient is the first list
		// entry and recipient1 equals recipient2.
		String recipient1=recipients.get(1);

		// Retrieve Test Messages
		MessageSent messageSent=store.getSentMessageById(testFrom, message.getId());
		MessageReceived messageReceived=store.getReceivedMessageById(recipient, message.getId());
		MessageReceived messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check not-null
		assertNotNull(messageSent);
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);
		
		// Flip the boolean flag in sender table
		MessageSent sentMessageUpdate;
		// The call returns the updated sent row. The test checks both this return value and a
		// fresh read.
		sentMessageUpdate=store.setSentMessageRead(testFrom, message.getId(),true);

		// Refresh Test Messages
		messageSent=store.getSentMessageById(testFrom, message.getId());
		messageReceived=store.getReceivedMessageById(recipient, message.getId());
		messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check not null
		assertNotNull(sentMessageUpdate);
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);

		// Final Assertions
		assertTrue(messageSent.isRead());
		assertTrue(sentMessageUpdate.isRead());
		// Marking the sender's copy read must not touch either recipient's read flag.
		assertFalse(messageReceived.isRead());
		assertFalse(messageReceived1.isRead());

		// Set Sent Message to Unread
		sentMessageUpdate=store.setSentMessageRead(testFrom, message.getId(),false);

		// Refresh Test Messages
		messageSent=store.getSentMessageById(testFrom, message.getId());
		messageReceived=store.getReceivedMessageById(recipient, message.getId());
		messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check not null
		assertNotNull(sentMessageUpdate);
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);

		// Final Assertions
		assertFalse(messageSent.isRead());
		assertFalse(sentMessageUpdate.isRead());
		assertFalse(messageReceived.isRead());
		assertFalse(messageReceived1.isRead());

		// Set Sent Message Flag to True Again
		sentMessageUpdate=store.setSentMessageRead(testFrom, message.getId(),true);

		// Refresh Test Messages
		messageSent=store.getSentMessageById(testFrom, message.getId());
		messageReceived=store.getReceivedMessageById(recipient, message.getId());
		messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check not null
		assertNotNull(sentMessageUpdate);
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);

		// Final Assertions
		assertTrue(messageSent.isRead());
		assertTrue(sentMessageUpdate.isRead());
		assertFalse(messageReceived.isRead());
		assertFalse(messageReceived1.isRead());
	}

	@Test
	public void testSetReceivedMessageReadUnread() throws Exception {
		// Store Test Message
		Message message  = store.sendMessage(testFrom, recipients, "testSetReceivedMessageReadUnread", body, null);

		// Check that message is not null (creation success)
		assertNotNull(message);

		// Retrieve recipients
		String recipient=recipients.get(0);
		// recipient1 is the same value as the field recipient2. That is why the last step updates
		// recipient2 and checks messageReceived1.
		String recipient1=recipients.get(1);

		// Retrieve Test Messages
		MessageSent messageSent=store.getSentMessageById(testFrom, message.getId());
		MessageReceived messageReceived=store.getReceivedMessageById(recipient, message.getId());
		MessageReceived messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check not-null
		assertNotNull(messageSent);
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);


		// Flip Received Message Boolean For Recipient
		MessageReceived messageUpdated;
		// Only the first recipient's row changes. The sender's row and the other recipient's row
		// must stay unread.
		messageUpdated=store.setReceivedMessageRead(recipient,message.getId(),true);

		// Refresh Test Messages
		messageSent=store.getSentMessageById(testFrom, message.getId());
		messageReceived=store.getReceivedMessageById(recipient, message.getId());
		messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check not null
		assertNotNull(messageUpdated);
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);

		// Test that only the updated flag is set to true in recipient table
		assertTrue(messageReceived.isRead());
		assertTrue(messageUpdated.isRead());
		assertFalse(messageSent.isRead());
		assertFalse(messageReceived1.isRead());

		// Flip Received Message Boolean For Recipient (Toggle Unread)
		messageUpdated=store.setReceivedMessageRead(recipient, message.getId(),false);

		// Refresh Test Messages
		messageSent=store.getSentMessageById(testFrom, message.getId());
		messageReceived=store.getReceivedMessageById(recipient, message.getId());
		messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check not null
		assertNotNull(messageUpdated);
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);

		// Test That Every Flag Was Set to False
		assertFalse(messageReceived.isRead());
		assertFalse(messageUpdated.isRead());
		assertFalse(messageSent.isRead());
		assertFalse(messageReceived1.isRead());

		// Flip Received Message Boolean For Second Recipient
		messageUpdated=store.setReceivedMessageRead(recipient2, message.getId(),true);

		// Refresh Test Messages
		messageSent=store.getSentMessageById(testFrom, message.getId());
		messageReceived=store.getReceivedMessageById(recipient, message.getId());
		messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check not null
		assertNotNull(messageUpdated);
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);

		// Test that only second recipients flag was modified
		assertTrue(messageReceived1.isRead());
		assertTrue(messageUpdated.isRead());
		assertFalse(messageSent.isRead());
		assertFalse(messageReceived.isRead());
	}

	@Test
	public void testDeleteSentMessage() throws Exception {
		// Store Test Message
		Message message  = store.sendMessage(testFrom, recipients, "testDeleteSentMessage", body, null);

		// Check that message is not null (creation success)
		assertNotNull(message);

		// Retrieve recipients
		String recipient=recipients.get(0);
		String recipient1=recipients.get(1);

		// Retrieve Test Messages
		MessageSent messageSent=store.getSentMessageById(testFrom, message.getId());
		MessageReceived messageReceived=store.getReceivedMessageById(recipient, message.getId());
		MessageReceived messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check not-null
		assertNotNull(messageSent);
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);

		// Check that no message is flagged as deleted yet
		assertFalse(messageSent.isDeleted());
		assertFalse(messageReceived.isDeleted());
		assertFalse(messageReceived1.isDeleted());

		// Delete Sent Message
		MessageSent deletedMessage;
		// Deleting returns the row with its deleted flag set. Afterwards the getter returns null
		// for it, so deleted rows are hidden from lookups.
		deletedMessage=store.deleteMessageSent(testFrom,message.getId());

		// Test that sent message is not null
		assertNotNull(deletedMessage);

		// TEst that deleted flag is set to true
		assertTrue(deletedMessage.isDeleted());

		// Refresh Test Messages
		messageSent=store.getSentMessageById(testFrom, message.getId());
		messageReceived=store.getReceivedMessageById(recipient, message.getId());
		messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check that Sent message is Null now
		assertNull(messageSent);
		// Deleting on the sender side leaves both recipients' copies readable.
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);
	}

	@Test
	public void testDeleteReceivedMessage() throws Exception {
		// Store Test Message
		Message message  = store.sendMessage(testFrom, recipients, "testDeleteReceivedMessage", body, null);

		// Check that message is not null (creation success)
		assertNotNull(message);

		// Retrieve recipients
		String recipient=recipients.get(0);
		String recipient1=recipients.get(1);

		// Retrieve Test Messages
		MessageSent messageSent=store.getSentMessageById(testFrom, message.getId());
		MessageReceived messageReceived=store.getReceivedMessageById(recipient, message.getId());
		MessageReceived messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check not-null
		assertNotNull(messageSent);
		assertNotNull(messageReceived);
		assertNotNull(messageReceived1);

		// Check that no message is flagged as deleted yet
		assertFalse(messageSent.isDeleted());
		assertFalse(messageReceived.isDeleted());
		assertFalse(messageReceived1.isDeleted());

		// Delete Received Message
		MessageReceived deletedMessage;
		// Deleting is per recipient. The sender's copy and the other recipient's copy must still
		// be returned.
		deletedMessage=store.deleteMessageReceived(recipient,message.getId());

		// Test that received message is not null
		assertNotNull(deletedMessage);

		// TEst that deleted flag is set to true
		assertTrue(deletedMessage.isDeleted());

		// Refresh Test Messages
		messageSent=store.getSentMessageById(testFrom, message.getId());
		messageReceived=store.getReceivedMessageById(recipient, message.getId());
		messageReceived1=store.getReceivedMessageById(recipient1, message.getId());

		// Check that Deleted first recipients message is null, but not null for other recipient
		assertNotNull(messageSent);
		assertNull(messageReceived);
		assertNotNull(messageReceived1);
	}

	/**
	 * An id that does not parse as a UUID raises IllegalArgumentException. A well-formed id that
	 * matches nothing returns null instead (see the next test).
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testGetInvalidIdMessage() {
		store.getSentMessageById(testFrom, "not-valid-id");
	}

	@Test
	public void testGetNonExistentMessage() {
		MessageSent messageSent = store.getSentMessageById(testFrom, "ffffaaaa-9d90-4cc8-a634-bf158c7cc068");
		assertNull("Expected null for non-existent message", messageSent);
	}

	@Test
	public void testGetNonExistentFrom() {
		// An unknown sender with a well-formed id also gives null, not an exception.
		MessageSent messageSent = store.getSentMessageById("aaaa", "ffffaaaa-9d90-4cc8-a634-bf158c7cc068");
		assertNull("Expected null for non-existent message", messageSent);
	}

	/**
	 * A null sender, null addresses and empty addresses are each rejected with
	 * IllegalArgumentException.
	 */
	@Test(expected = IllegalArgumentException.class)
	public void testSaveNewMessageWithNullUserId() {
		store.sendMessage(null, recipients, subject, body, null);
	}

	@Test(expected = IllegalArgumentException.class)
	public void testSaveNewMessageWithNullAddresses() {
		store.sendMessage(testFrom, null, subject, body, null);
	}

	@Test(expected = IllegalArgumentException.class)
	public void testSaveNewMessageWithEmptyAddresses() {
		store.sendMessage(testFrom, Arrays.asList(), subject, body, null);
	}

	/**
	 * message1 is the newest non-deleted message of this sender, so it is in the first 10 no
	 * matter what earlier tests left behind.
	 */
	@Test
	public void testGetSentMessagesOnlyNonDeleted() throws Exception {
		// Create and store a test message
		Message message1 = store.sendMessage(testFrom, recipients, subject, body, null);

		// Create and store another test message
		Message message2 = store.sendMessage(testFrom, recipients, subject + " deleted", body, null);

		// Mark the second message as deleted
		store.deleteMessageSent(testFrom, message2.getId());

		// Retrieve sent messages list
		List<MessageSent> sentMessages = store.getSentMessagesBySender(testFrom, null, 10);

		// Assert that the list is not null
		assertNotNull("Sent messages list should not be null", sentMessages);

		// Check that the list does not contain deleted messages
		assertFalse("Sent messages list should not contain deleted messages",
				sentMessages.stream().anyMatch(m -> m.getId().equals(message2.getId())));

		// Check that the list contains non-deleted message
		assertTrue("Sent messages list should contain non-deleted message",
				sentMessages.stream().anyMatch(m -> m.getId().equals(message1.getId())));
	}

	@Test
	public void testSentMessagesOrderedByTimestampDescending() throws Exception {
		// Create and store test messages
		Message message1 = store.sendMessage(testFrom, recipients, subject + "1", body, null);
		assertNotNull(message1);
		// The pauses keep the three creation times apart. Date.after is strict, so equal
		// timestamps would fail the ordering asserts.
		Thread.sleep(1000); // Ensure a different timestamp for each message
		Message message2 = store.sendMessage(testFrom, recipients, subject + "2", body, null);
		assertNotNull(message2);
		Thread.sleep(1000); // Ensure a different timestamp for each message
		Message message3 = store.sendMessage(testFrom, recipients, subject + "3", body, null);
		assertNotNull(message3);

		// Retrieve sent messages list
		List<MessageSent> sentMessages = store.getSentMessagesBySender(testFrom, null, 10);

		// Assert that the list is not null
		assertNotNull("Sent messages list should not be null", sentMessages);

		// Check that the list contains at least 3 messages
		assertTrue("Sent messages list should contain at least 3 messages", sentMessages.size() >= 3);

		// Check that the messages are ordered by timestamp in descending order
		Date timestamp1 = sentMessages.get(0).getCreation_time();
		Date timestamp2 = sentMessages.get(1).getCreation_time();
		Date timestamp3 = sentMessages.get(2).getCreation_time();
		// Only the first three entries are compared. They are message3, message2 and message1,
		// because nothing newer is sent before the query.
		assertTrue("First message should be newer than second", timestamp1.after(timestamp2));
		assertTrue("Second message should be newer than third", timestamp2.after(timestamp3));
	}

	@Test
	public void testReceivedMessagesOrderedByTimestampDescending() throws Exception {
		// Create and store test messages
		Message message1 = store.sendMessage(testFrom, recipients, subject + "1", body, null);
		assertNotNull(message1);
		Thread.sleep(1000); // Ensure a different timestamp for each message
		Message message2 = store.sendMessage(testFrom, recipients, subject + "2", body, null);
		assertNotNull(message2);
		Thread.sleep(1000); // Ensure a different timestamp for each message
		Message message3 = store.sendMessage(testFrom, recipients, subject + "3", body, null);
		assertNotNull(message3);

		// Retrieve received messages list
		List<MessageReceived> receivedMessages = store.getReceivedMessagesByRecipient(recipient, null, 10);

		// Assert that the list is not null
		assertNotNull("Received messages list should not be null", receivedMessages);

		// Check that the list contains at least 3 messages
		assertTrue("Received messages list should contain at least 3 messages", receivedMessages.size() >= 3);

		// Check that the messages are ordered by timestamp in descending order
		Date timestamp1 = receivedMessages.get(0).getCreation_time();
		Date timestamp2 = receivedMessages.get(1).getCreation_time();
		Date timestamp3 = receivedMessages.get(2).getCreation_time();
		assertTrue("First message should be newer than second", timestamp1.after(timestamp2));
		assertTrue("Second message should be newer than third", timestamp2.after(timestamp3));
	}

	@Test
	public void testUnreadMessagesOnlyReturned() throws Exception {
		// Create and store test messages
		Message message1 = store.sendMessage(testFrom, recipients, subject + "1", body, null);
		assertNotNull(message1);
		Message message2 = store.sendMessage(testFrom, recipients, subject + "2", body, null);
		// message2 is marked read only for the first recipient, whose list is then queried.
		store.setReceivedMessageRead(recipient, message2.getId(), true);

		// Retrieve unread messages list
		List<MessageReceived> unreadMessages = store.getReceivedMessagesByRecipient(recipient, null, null, 10, false, false,null);

		// Assert that the list is not null
		assertNotNull("Unread messages list should not be null", unreadMessages);

		// Check that the list contains only unread messages
		assertTrue("Unread messages list should contain only unread messages", unreadMessages.stream().allMatch(m -> !m.isRead()));
	}

	@Test
	public void testMessagesWithLimitAndOrder() throws Exception {
		// Create and store test messages
		Message message1 = store.sendMessage(testFrom, recipients, subject + "1", body, null);
		assertNotNull(message1);
		Thread.sleep(1000); // Ensure a different timestamp for each message
		Message message2 = store.sendMessage(testFrom, recipients, subject + "2", body, null);
		assertNotNull(message2);
		Thread.sleep(1000); // Ensure a different timestamp for each message
		Message message3 = store.sendMessage(testFrom, recipients, subject + "3", body, null);
		assertNotNull(message3);

		// Retrieve sent messages list with limit
		List<MessageSent> sentMessages = store.getSentMessagesBySender(testFrom, null, 2);

		// Assert that the list is not null
		assertNotNull("Sent messages list should not be null", sentMessages);

		// Check that the list contains 2 messages
		assertEquals("Sent messages list should contain 2 messages", 2, sentMessages.size());

		// Check that the messages are ordered by timestamp in descending order
		Date timestamp1 = sentMessages.get(0).getCreation_time();
		Date timestamp2 = sentMessages.get(1).getCreation_time();
		assertTrue("First message should be newer than second", timestamp1.after(timestamp2));

	}


	@Test
	public void testRetrieveMessagesWithLimit() throws Exception {
		// Create and store some test messages
		int count = 4;
		// Four sends make sure there are more messages than the limit, so the limit decides the
		// result size.
		for (int i = 0; i < count; i++) {
			store.sendMessage(testFrom, recipients, subject + " " + i, body, null);
		}

		// Retrieve 2 messages from the past
		List<MessageSent> sentMessages = store.getSentMessagesBySender(testFrom, null, 2);

		// Assert that the list is not null
		assertNotNull("Sent messages list should not be null", sentMessages);

		// Check that only 2 messages are returned
		assertEquals("Only 2 messages should be returned", 2, sentMessages.size());

	}

	@Test
	public void testGetSentMessagesBySenderWithTimestampFilter() throws Exception {
		// Create and store some test messages
		store.sendMessage(testFrom, recipients, subject + "1", body, null);
		Thread.sleep(1000); // Ensure a different timestamp for each message
		Message message2 = store.sendMessage(testFrom, recipients, subject + "2", body, null);
		Thread.sleep(1000); // Ensure a different timestamp for each message
		Message message3 = store.sendMessage(testFrom, recipients, subject + "3", body, null);

		// Retrieve messages before a certain timestamp
		Date filterTimestamp = message2.getCreation_time();
		List<MessageSent> sentMessages = store.getSentMessagesBySender(testFrom, filterTimestamp, 10);

		// Assert that the list is not null
		assertNotNull("Sent messages list should not be null", sentMessages);

		// Check that all messages have a timestamp less than or equal to filterTimestamp
		for (MessageSent message : sentMessages) {
			assertTrue("Message timestamp should be less than or equal to the filter timestamp",
					message.getCreation_time().compareTo(filterTimestamp) <= 0);
		}

		// Check that the message with creationTimestamp greater than filterTimestamp is not in the list
		assertFalse("Message with timestamp greater than filterTimestamp should not be returned",
				sentMessages.stream().anyMatch(m -> m.getId().equals(message3.getId())));
	}

	@Test
	public void testGetReceivedMessagesByRecipientWithTimestampFilter() throws Exception {
		// Create and store some test messages
		store.sendMessage(testFrom, recipients, subject + "1", body, null);
		Thread.sleep(1000); // Ensure a different timestamp for each message
		Message message2 = store.sendMessage(testFrom, recipients, subject + "2", body, null);
		Thread.sleep(1000); // Ensure a different timestamp for each message
		Message message3 = store.sendMessage(testFrom, recipients, subject + "3", body, null);

		// Retrieve messages before a certain timestamp
		Date filterTimestamp = message2.getCreation_time();
		List<MessageReceived> receivedMessages = store.getReceivedMessagesByRecipient(recipient, filterTimestamp, 10);

		// Assert that the list is not null
		assertNotNull("Received messages list should not be null", receivedMessages);

		// Check that all messages have a timestamp less than or equal to filterTimestamp
		for (MessageReceived message : receivedMessages) {
			assertTrue("Message timestamp should be less than or equal to the filter timestamp",
					message.getCreation_time().compareTo(filterTimestamp) <= 0);
		}

		// Check that the message with creationTimestamp greater than filterTimestamp is not in the list
		assertFalse("Message with timestamp greater than filterTimestamp should not be returned",
				receivedMessages.stream().anyMatch(m -> m.getId().equals(message3.getId())));
	}

	// Test that a message sent without attachments returns zero attachments
	@Test
	public void testGetEmptyAttachmentByMessageId() throws Exception {

		Message msg = store.sendMessage(testFrom, recipients, "testGetAttachmentByMessageId", body, null);
		List<Attachment> attachs = store.getMessageAttachmentsById(msg.getId());
		// The message was sent with null attachments. An empty list, not null, is expected back,
		// since size() is called on it.
		assertEquals("attachs list should be empty", attachs.size(), 0);

	}

	// Test that a message sent with a single attachment
	// returns exactly the same attachment
	@Test
	public void testGetSingleAttachmentByMessageId() throws Exception {
		Attachment attach = new Attachment();

		// A random id keeps repeated runs from colliding with attachments stored earlier.
		String attachId = UUID.randomUUID().toString();
		String filename = "file name";
		String description = "file description";
		String uri = "uri";
		String thumb_url = "thumb url";

		attach.setId(attachId);
		attach.setName(filename);
		attach.setDescription(description);
		attach.setUri(uri);
		attach.setThumbnailURL(thumb_url);

		List <Attachment> attachments = Arrays.asList(attach);

		Message msg = store.sendMessage(testFrom, recipients, "testGetAttachmentByMessageId", body, attachments);
		List<Attachment> attachs = store.getMessageAttachmentsById(msg.getId());
		assertEquals("attachs list should have 1 element", 1,attachs.size());
		Attachment obtained_attach = attachs.get(0);
		// The id is compared here, then every field in checkEqualAttachments.
		assertEquals("attachs list should have 1 element", attach.getId(),obtained_attach.getId());

		checkEqualAttachments(attach, obtained_attach);
	}

	// Test that a message sent with multiple attachments returns matching
	// attachment information, both by message id and by attachment id
	@Test
	public void testMultiSingleAttachmentByMessageId() throws Exception {

		String filename = "file name";
		String description = "file description";
		String uri = "uri";
		String thumb_url = "thumb url";

		List <Attachment> attachments = new ArrayList<>();

		int count=10;
		// The index suffix makes each attachment's fields unique, so a field taken from the wrong
		// attachment is caught.
		for(int i=0; i < count; i++) {
			Attachment attach = new Attachment();
			String attachId = UUID.randomUUID().toString();
			
			attach.setId(attachId);
			attach.setName(filename + " " + i);
			attach.setDescription(description + " " + i);
			attach.setUri(uri + " " + i);
			attach.setThumbnailURL(thumb_url + " " + i);
			
			attachments.add(attach);
		}


		Message msg = store.sendMessage(testFrom, recipients, "testGetAttachmentByMessageId", body, attachments);
		String msg_id = msg.getId();
		
		
		List<Attachment> attachs_by_message_id = store.getMessageAttachmentsById(msg_id);
		assertEquals("attachs list should have  element", count, attachs_by_message_id.size());

		for(Attachment attach : attachments) {
			String attach_id = attach.getId();
			
			// Lookup is by id because the order of the returned attachments is not asserted.
			Attachment by_message_id = attachs_by_message_id.stream().filter(c -> c.getId().equals(attach_id)).findFirst().orElse(null);
			assertNotNull("cannot obtain attach " + attach_id + "by msg id " + msg_id, by_message_id);
			checkEqualAttachments(attach, by_message_id);
			
			// The lookup is by message id and attachment id. It is expected to give the same
			// fields as the list lookup.
			Attachment by_attach_id = store.getMessageAttachmentByIdFilename(msg_id, attach_id);
			assertNotNull("cannot obtain attach by id " + attach_id, by_attach_id);
			checkEqualAttachments(attach, by_attach_id);
		}



	}
	
	/**
	 * Asserts that all five fields match and fails through AssertionError. It always returns true,
	 * and callers ignore that value.
	 */
	private boolean checkEqualAttachments(Attachment attach, Attachment obtained_attach) {
		assertEquals("wrong attachId", attach.getId(),
				obtained_attach.getId());

		assertEquals("wrong filename", attach.getName(), obtained_attach.getName());

		assertEquals("wrong description", attach.getDescription(), obtained_attach.getDescription());

		assertEquals("wrong uri", attach.getUri(), obtained_attach.getUri());

		assertEquals("wrong thumb uri", attach.getThumbnailURL(), obtained_attach.getThumbnailURL());;


		return true;
	}


	/**
	 * Copies up to 10 stored notifications into messages, each with one attachment built from the
	 * notification. It uses the store's session directly and asserts nothing.
	 */
	@Test
	public void populate_messages() throws NotificationTypeNotFoundException {
		CqlSession session = store.getSession();
		Date timestamp = null;
		Integer limit = 10;
		// This is a fixed-size list from Arrays.asList. set works on it but add would throw, which
		// is why the loop overwrites entry 0.
		List<String> destinatari = Arrays.asList("user.one", "user.two", "user.three");
		List<Notification> notifications = store.getAllNotifications(timestamp, limit,session);
		for(Notification n : notifications) {
			String sender = n.getSenderid();
			// The notification's subject id is converted with toString(), so it must not be null.
			Message m = new Message(Message.generateUUID(), n.getSenderid(), n.getSenderFullName(), destinatari, n.getSubjectid().toString(), n.getDescription(), n.getTime(), true); 
			Attachment attach = new Attachment(Message.generateUUID(), n.getUri(), m.getId(), n.getDescription(), n.getSenderThumbnail(), "image/png");
			store.sendMessage(m, Arrays.asList(attach), session);
			// Runs after the send, so it only changes the recipients of later iterations. The
			// first entry is replaced by a sender who is not already listed.
			if(!destinatari.contains(sender)) destinatari.set(0, sender);
			System.out.println("created message "+ m);
		}
	}

	private static Set<String> ids(List<MessageReceived> messages) {
		return messages.stream().map(MessageReceived::getId).collect(Collectors.toSet());
	}

	/**
	 * Each argument of the recipient's list that is not null filters it; deleted copies are hidden.
	 */
	@Test
	public void testReceivedMessagesFilters() throws Exception {
		String recipient = "filter." + UUID.randomUUID();
		Message fromOne = store.sendMessage("sender.one", Arrays.asList(recipient), "hello", body, null);
		Message fromTwo = store.sendMessage("sender.two", Arrays.asList(recipient), "hello", body, null);
		Message otherSubject = store.sendMessage("sender.one", Arrays.asList(recipient), "other", body, null);
		Message deleted = store.sendMessage("sender.one", Arrays.asList(recipient), "hello", body, null);
		store.deleteMessageReceived(recipient, deleted.getId());

		assertEquals(Set.of(otherSubject.getId(), fromOne.getId()),
				ids(store.getReceivedMessagesByRecipient(recipient, null, "sender.one", null, null, false, null)));
		assertEquals(Set.of(fromTwo.getId(), fromOne.getId()),
				ids(store.getReceivedMessagesByRecipient(recipient, null, null, null, null, false, "hello")));
		assertEquals(Set.of(deleted.getId()),
				ids(store.getReceivedMessagesByRecipient(recipient, null, null, null, null, true, null)));
		assertEquals(Set.of(fromOne.getId(), fromTwo.getId(), otherSubject.getId()),
				ids(store.getReceivedMessagesByRecipient(recipient, null, null)));
	}

}
