/*
 * Holds one project: identifier, position, title, text, year, location, the names of architect,
 * builder, designer and photographer, and the identifier of its project category. The string
 * setters store "" for null, so every string getter returns non-null. The public hasGallery flag
 * is the one field written directly rather than through a setter.
 */
package net.talvirix.poliform.dal;

public class Project {

	/**
	 * Set by DAL when the project has a gallery with images.
	 */
	public boolean hasGallery = false;

	private String identifier = "";
	private int position = 0;
	private String title = "";
	private String text = "";
	/**
	 * Year stays 0 until set and is stored without a range check.
	 */
	private int year = 0;
	private String location = "";
	/**
	 * Architect, builder, designer and photographer are separate free-text fields, each "" when
	 * unset.
	 */
	private String architect = "";
	private String builder = "";
	private String designer = "";
	private String photographer = "";
	/**
	 * Category link by identifier only; "" until set, and no lookup is done here.
	 */
	private String projectCategoryIdentifier = "";

	public Project() {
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

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = (location == null ? "" : location);
	}

	public String getArchitect() {
		return architect;
	}

	public void setArchitect(String architect) {
		this.architect = (architect == null ? "" : architect);
	}

	public String getBuilder() {
		return builder;
	}

	public void setBuilder(String builder) {
		this.builder = (builder == null ? "" : builder);
	}

	public String getDesigner() {
		return designer;
	}

	public void setDesigner(String designer) {
		this.designer = (designer == null ? "" : designer);
	}

	public String getPhotographer() {
		return photographer;
	}

	public void setPhotographer(String photographer) {
		this.photographer = (photographer == null ? "" : photographer);
	}

	public String getProjectCategoryIdentifier() {
		return projectCategoryIdentifier;
	}

	public void setProjectCategoryIdentifier(String projectCategoryIdentifier) {
		this.projectCategoryIdentifier = (projectCategoryIdentifier == null ? "" : projectCategoryIdentifier);
	}
}
