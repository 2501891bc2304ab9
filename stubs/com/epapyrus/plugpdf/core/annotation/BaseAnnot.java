/*
 * Stand-in for the PlugPDF SDK's annotation base: an annotation of a page, by type name.
 */
package com.epapyrus.plugpdf.core.annotation;

public class BaseAnnot {
	private final String type;

	public BaseAnnot(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}
}
