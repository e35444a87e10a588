-- The databook keyspace's tables; CassandraClusterConnection.SetUpKeySpaces runs each statement.
-- Each user's copy of a message lives in its own partition, newest first.
CREATE TABLE IF NOT EXISTS messages_by_sender (
	user_id text, creation_time timestamp, id uuid, user_name text, addresses list<text>, subject text, body text,
	with_attachments boolean, read boolean, deleted boolean,
	PRIMARY KEY (user_id, creation_time, id)
) WITH CLUSTERING ORDER BY (creation_time DESC, id ASC);

CREATE TABLE IF NOT EXISTS messages_by_recipient (
	recipient_id text, creation_time timestamp, id uuid, user_id text, user_name text, addresses list<text>,
	subject text, body text, with_attachments boolean, read boolean, deleted boolean,
	PRIMARY KEY (recipient_id, creation_time, id)
) WITH CLUSTERING ORDER BY (creation_time DESC, id ASC);

CREATE TABLE IF NOT EXISTS attachments_by_message (
	message_id uuid, id text, uri text, name text, description text, thumbnail_url text, mime_type text,
	PRIMARY KEY (message_id, id)
);

CREATE TABLE IF NOT EXISTS notifications (
	key uuid PRIMARY KEY, type text, userid text, subjectid text, time timestamp, uri text, description text,
	read boolean, senderid text, senderfullname text, senderthumbnail text
);

CREATE TABLE IF NOT EXISTS UserNotificationsPreferences (
	userid text, type text, channels set<text>,
	PRIMARY KEY (userid, type)
);

CREATE TABLE IF NOT EXISTS vretimeline (
	vreid text, time timestamp, postid uuid,
	PRIMARY KEY (vreid, time, postid)
) WITH CLUSTERING ORDER BY (time DESC, postid ASC);
