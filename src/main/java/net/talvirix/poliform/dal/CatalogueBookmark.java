/*
 * Plain record of a bookmark into a catalogue: identifier, name, page and catalogue display name,
 * with getters and setters. Empty strings and page -1 are the defaults for values never set.
 */
package net.talvirix.poliform.dal;

public class CatalogueBookmark {
	private String catalogueidentifier="";
	private String name="";
	private int page=-1;
	private String catalogueName="";
	
	public CatalogueBookmark() {
		;
	}
	/**
	 * Leaves catalogueName at its empty default; set it afterwards with setCatalogueName.
	 */
	public CatalogueBookmark(String catalogueidentifier, String name, int page) {
		super();
		this.catalogueidentifier = catalogueidentifier;
		this.name = name;
		this.page = page;
	} // CatalogueBookmark constructor
	
	@Override
	public String toString() {
		// catalogueName is left out of this text form.
		return "CatalogueBookmark [catalogueidentifier=" + catalogueidentifier
				+ ", name=" + name + " , page=" + page + "]";
	} //toString



	public String getCatalogueidentifier() {
		return catalogueidentifier;
	} // getCatalogueidentifier


	public void setCatalogueidentifier(String catalogueidentifier) {
		this.catalogueidentifier = catalogueidentifier;
	} // setCatalogueidentifier


	public String getName() {
		return name;
	} // getName


	public void setName(String name) {
		this.name = name;
	} // setName


	public int getPage() {
		return page;
	} // getPage


	public void setPage(int page) {
		this.page = page;
	} // setPage

	public void setCatalogueName(String catalogueName) {
		this.catalogueName=catalogueName;
	}//setCatalogueName
	
	public String getCatalogueName() {
		return catalogueName;
	}//getCatalogueName


	

}
