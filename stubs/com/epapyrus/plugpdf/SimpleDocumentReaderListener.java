/*
 * Stand-in for the PlugPDF SDK's reader listener.
 */
package com.epapyrus.plugpdf;

import com.epapyrus.plugpdf.core.viewer.DocumentState;

public interface SimpleDocumentReaderListener {
	void onLoadFinish(DocumentState.OPEN state);
}
