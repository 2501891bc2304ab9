/*
 * Stand-in for the PlugPDF SDK's link annotation: its destination is "GoTo:<page>" or
 * "URI:<address>".
 */
package com.epapyrus.plugpdf.core.annotation;

public class AnnotLink extends BaseAnnot {
	private final String destination;

	public AnnotLink(String destination) {
		// the type as the PDF names the annotation's subtype, /Link
		super(com.itextpdf.text.pdf.PdfName.LINK.toString().substring(1).toUpperCase());
		this.destination = destination;
	}

	public String getDestination() {
		return destination;
	}
}
