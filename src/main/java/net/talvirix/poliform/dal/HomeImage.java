/*
 * Describes an image on the home screen: identifier, slot position, pixel size, and an Image
 * object that stores its URL. Position is kept both here and in the wrapped Image, and URL access
 * goes straight to that Image.
 */
package net.talvirix.poliform.dal;

import android.graphics.Point;

public class HomeImage {

	private String identifier = "";
	private int position = -1;
	private int width = -1;
	private int height = -1;

	private Image image;

	/**
	 * Still creates an Image so the URL accessors do not hit null.
	 */
	public HomeImage() {
		image = new Image();
	} //default constructor

	public HomeImage(String identifier, String imageUrl, int position, int width, int height) {
		this.identifier = identifier;
		this.position = position;
		this.width = width;
		this.height = height;
		// Builds a not-downloaded, non-thumbnail Image with empty file and caption, sharing the
		// given position.
		image = new Image("",false,imageUrl,"",false,position);
	}

	@Override
	public String toString() {
		return "HomeImage [identifier=" + identifier + ", imageUrl="
				+ image.getUrl() + "]";
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public int getPosition() {
		return position;
	}

	/**
	 * Keeps the Image's position in step with this one; setImage does not, so a replaced Image
	 * keeps its own position.
	 */
	public void setPosition(int position) {
		this.position = position;
		this.image.setPosition(position);
	}

	public void setResolution(int w, int h) {
		this.width = w;
		this.height = h;
	} // setResolution 

	public Point getResolution() {
		// Returns a new Point on each call, with -1 for each dimension never set.
		return new Point(this.width, this.height);
	} // getResolution 

	public void setImageUrl(String imageUrl) {
		image.setUrl(imageUrl);
	}

	public String getImageUrl() {
		return image.getUrl();
	}

	public Image getImage() {
		return image;
	}
	
	public void setImage(Image image) {
		this.image=image;
	}
	
}// class
