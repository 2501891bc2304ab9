/*
 * Holds one product: identifier, position, title, designer, year, text, image, thumbnail and PDF
 * addresses, and its product category identifier. Every string setter turns null into "", so the
 * getters never return null and callers such as PdfManager can test length() directly.
 */
package net.talvirix.poliform.dal;

public class Product {

	private String identifier = "";
	private int position = 0;
	private String title = "";
	/**
	 * The wishlist PDF prints the designer only when its length is above 0, so "" leaves the line
	 * out.
	 */
	private String designer = "";
	/**
	 * Stays 0 until set; no range check is made.
	 */
	private int year = 0;
	private String text = "";
	/**
	 * PdfManager uses this address and falls back to thumbUrl only when this one is "".
	 */
	private String imageUrl = "";
	private String thumbUrl = "";
	private String pdfUrl = "";
	/**
	 * Category link by identifier only; no lookup is done here.
	 */
	private String productCategoryIdentifier = "";

	public Product() {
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

	public String getDesigner() {
		return designer;
	}

	public void setDesigner(String designer) {
		this.designer = (designer == null ? "" : designer);
	}

	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = (text == null ? "" : text);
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

	public String getPdfUrl() {
		return pdfUrl;
	}

	public void setPdfUrl(String pdfUrl) {
		this.pdfUrl = (pdfUrl == null ? "" : pdfUrl);
	}

	public String getProductCategoryIdentifier() {
		return productCategoryIdentifier;
	}

	public void setProductCategoryIdentifier(String productCategoryIdentifier) {
		this.productCategoryIdentifier = (productCategoryIdentifier == null ? "" : productCategoryIdentifier);
	}
}
