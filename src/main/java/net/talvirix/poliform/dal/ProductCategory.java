/*
 * Holds one product category: identifier, position, title and thumbnail address. The string
 * setters store "" in place of null, so every getter returns a value; position starts at 0 and is
 * stored unchecked.
 */
package net.talvirix.poliform.dal;

public class ProductCategory {

	private String identifier = "";
	private int position = 0;
	private String title = "";
	private String thumbUrl = "";

	public ProductCategory() {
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

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = (thumbUrl == null ? "" : thumbUrl);
	}
}
