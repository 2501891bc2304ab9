/*
 * Stand-in for the PlugPDF SDK's annotation event listener.
 */
package com.epapyrus.plugpdf.core.annotation;

public interface AnnotEventListener {
	boolean onTapUp(BaseAnnot annot);

	boolean onLongPressDown(BaseAnnot annot);
}
