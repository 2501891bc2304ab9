/*
 * Holds a product gallery's identifier and title and the identifier of the product it belongs to.
 * Each setter stores "" for null, so the getters never return null.
 */
package net.talvirix.poliform.dal;

public class ProductGallery {

	private String identifier = "";
	private String title = "";
	private String productId = "";

	public ProductGallery() {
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

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = (productId == null ? "" : productId);
	}
}
