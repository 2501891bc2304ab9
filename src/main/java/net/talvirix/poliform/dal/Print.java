/*
 * Holds one print: identifier, position, title, the addresses of a full image and a thumbnail, and
 * the identifier of its print category. The string setters replace null with "", so every string
 * getter returns non-null.
 */
package net.talvirix.poliform.dal;

public class Print {

	private String identifier = "";
	private int position = 0;
	private String title = "";
	/**
	 * The image and thumbnail addresses are separate fields; setting one leaves the other as it
	 * was.
	 */
	private String imageUrl = "";
	private String thumbUrl = "";
	/**
	 * Category link by identifier only, "" until set.
	 */
	private String printCategoryIdentifier = "";

	public Print() {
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

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = (imageUrl == null ? "" : imageUrl);
	}

	public String getThumbUrl() {
		return thumbUrl;
	}

	public void setThumbUrl(String thumbUrl) {
		this.thumbUrl = (thumbUrl == null ? "" : thumbUrl);
	}

	public String getPrintCategoryIdentifier() {
		return printCategoryIdentifier;
	}

	public void setPrintCategoryIdentifier(String printCategoryIdentifier) {
		this.printCategoryIdentifier = (printCategoryIdentifier == null ? "" : printCategoryIdentifier);
	}
}
