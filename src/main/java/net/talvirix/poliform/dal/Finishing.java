/*
 * Holds one finishing: identifier, position, title, features text and the identifier of its
 * finishing group. The string setters replace null with "", so every string getter returns a
 * non-null value.
 */
package net.talvirix.poliform.dal;

public class Finishing {

	private String identifier = "";
	private int position = 0;
	private String title = "";
	private String features = "";
	/**
	 * Links the finishing to a group by identifier only; it stays "" until set, and nothing here
	 * checks that the group exists.
	 */
	private String finishingGroupIdentifier = "";

	public Finishing() {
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

	public String getFeatures() {
		return features;
	}

	public void setFeatures(String features) {
		this.features = (features == null ? "" : features);
	}

	public String getFinishingGroupIdentifier() {
		return finishingGroupIdentifier;
	}

	public void setFinishingGroupIdentifier(String finishingGroupIdentifier) {
		this.finishingGroupIdentifier = (finishingGroupIdentifier == null ? "" : finishingGroupIdentifier);
	}
}
