/*
 * Holds a brand's identifier and title as text; both setters turn null into "", and the
 * two-argument constructor goes through them, so the getters never return null.
 */
package net.talvirix.poliform.dal;

public class Brand {

	private String identifier = "";
	private String title = "";

	public Brand() {
	}

	public Brand(String identifier, String title) {
		setIdentifier(identifier);
		setTitle(title);
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = (identifier == null ? "" : identifier);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = (title == null ? "" : title);
	}
}
