/*
 * Stand-in for the PlugPDF SDK's document states.
 */
package com.epapyrus.plugpdf.core.viewer;

public class DocumentState {
	public enum OPEN {
		SUCCESS, WRONG_PASSWD, CORRUPTED
	}
}
