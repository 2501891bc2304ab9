/*
 * Holds one paragraph: identifier, position, title, body text, the identifier of its section, an
 * image address and a YouTube id. Every string setter turns null into "", so callers can test
 * emptiness with length() instead of checking for null.
 */
package net.talvirix.poliform.dal;

public class Paragraph {

	private String identifier = "";
	private int position = 0;
	private String title = "";
	private String text = "";
	/**
	 * Ties the paragraph to a section by identifier alone; no lookup happens here.
	 */
	private String paragraphSectionIdentifier = "";
	private String imageUrl = "";
	/**
	 * Stays "" unless an id is set; the value is stored as given.
	 */
	private String youtubeId = "";

	public Paragraph() {
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = (identifier == null ? "" : identifier);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = (title == null ? "" : title);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = (text == null ? "" : text);
	}

	public String getParagraphSectionIdentifier() {
		return paragraphSectionIdentifier;
	}

	public void setParagraphSectionIdentifier(String paragraphSectionIdentifier) {
		this.paragraphSectionIdentifier = (paragraphSectionIdentifier == null ? "" : paragraphSectionIdentifier);
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = (imageUrl == null ? "" : imageUrl);
	}

	public String getYoutubeId() {
		return youtubeId;
	}

	public void setYoutubeId(String youtubeId) {
		this.youtubeId = (youtubeId == null ? "" : youtubeId);
	}
}
