/*
 * Stand-in for the PlugPDF SDK's open document.
 */
package com.epapyrus.plugpdf.core;

public class Document {
	private final int pageCount;

	public Document(int pageCount) {
		this.pageCount = pageCount;
	}

	public int getPageCount() {
		return pageCount;
	}
}
