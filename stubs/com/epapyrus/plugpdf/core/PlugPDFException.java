/*
 * Stand-in for the PlugPDF SDK's exceptions (a PDF renderer that no registry serves).
 */
package com.epapyrus.plugpdf.core;

public class PlugPDFException extends Exception {

	public PlugPDFException(String message) {
		super(message);
	}

	public static class InvalidLicense extends PlugPDFException {
		public InvalidLicense(String message) {
			super(message);
		}
	}
}
