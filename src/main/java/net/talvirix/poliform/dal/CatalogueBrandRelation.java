/*
 * Pairs a brand identifier with a catalogue identifier in two public, mutable fields.
 */
package net.talvirix.poliform.dal;

public class CatalogueBrandRelation {
	public String brandIdentifier;
	public String catalogueIdentifier;
	public CatalogueBrandRelation(String brandIdentifier,
			String catalogueIdentifier) {
		super();
		this.brandIdentifier = brandIdentifier;
		this.catalogueIdentifier = catalogueIdentifier;
	}
		
}
