/*
 * Stand-in for the PlugPDF SDK's page events.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.graphics.Bitmap;

import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;

import java.util.List;

public interface PageViewListener {
	void onPageLoadFinish(int pageIdx);

	void cachePageBitmap(int pageIdx, Bitmap bitmap);

	void onFieldList(int pageIdx, List<BaseField> fieldList);

	void onAnnotationList(int pageIdx, List<BaseAnnot> annotList);

	void onAnnotationEdited(int pageIdx, List<BaseAnnot> annotList, int editType);
}
