/*
 * Mutable holder for one message attachment; the store fills it from a row of
 * attachments_by_message. The no-argument constructor leaves every field null, and the
 * six-argument one sets all but name, which only setName sets.
 */
package org.cytato.portal.databook.shared;

/**
 * A file attached to a message.
 */
public class Attachment {

	private String id;
	private String uri;
	/**
	 * The owning message's UUID as text.
	 */
	private String messageId;
	private String name;
	private String description;
	private String thumbnailURL;
	/**
	 * mimeType has a getter but no setter, so only the constructor sets it.
	 */
	private String mimeType;

	public Attachment() {
	}

	public Attachment(String id, String uri, String messageId, String description, String thumbnailURL,
			String mimeType) {
		this.id = id;
		this.uri = uri;
		this.messageId = messageId;
		this.description = description;
		this.thumbnailURL = thumbnailURL;
		this.mimeType = mimeType;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getThumbnailURL() {
		return thumbnailURL;
	}

	public void setThumbnailURL(String thumbnailURL) {
		this.thumbnailURL = thumbnailURL;
	}

	public String getMimeType() {
		return mimeType;
	}
}
