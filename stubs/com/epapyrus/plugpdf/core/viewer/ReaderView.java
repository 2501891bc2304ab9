/*
 * Stand-in for the PlugPDF SDK's reader view: holds the page display and moves between pages.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.widget.FrameLayout;

import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;

import java.util.ArrayList;
import java.util.List;

/**
 * Renders nothing, unlike PlugPDF: a page is only a label and link buttons, and onFieldList always
 * receives an empty list.
 */
public class ReaderView extends FrameLayout {

	private final BasePlugPDFDisplay display;
	private List<List<BaseAnnot>> pageAnnots = new ArrayList<List<BaseAnnot>>();
	private int pageIdx = 0;
	private PageViewListener pageViewListener;
	private AnnotEventListener annotEventListener;

	public ReaderView(Context context) {
		super(context);
		display = new BasePlugPDFDisplay(context);
		addView(display);
	}

	public BasePlugPDFDisplay getPlugPDFDisplay() {
		return display;
	}

	public void setPageViewListener(PageViewListener listener) {
		pageViewListener = listener;
	}

	public void setAnnotEventListener(AnnotEventListener listener) {
		annotEventListener = listener;
		showPage();
	}

	public void setPages(List<List<BaseAnnot>> annots) {
		pageAnnots = annots;
		pageIdx = 0;
	}

	public int getPageIdx() {
		return pageIdx;
	}

	/**
	 * Pages out of the document are ignored.
	 */
	public void goToPage(int page) {
		if (page < 0 || page >= pageAnnots.size())
			return;
		pageIdx = page;
		showPage();
		if (pageViewListener != null) {
			pageViewListener.onPageLoadFinish(pageIdx);
			pageViewListener.onFieldList(pageIdx, new ArrayList<BaseField>());
			pageViewListener.onAnnotationList(pageIdx, pageAnnots.get(pageIdx));
		}
	}

	private void showPage() {
		if (pageIdx < pageAnnots.size())
			display.showPage(pageIdx, pageAnnots.size(), pageAnnots.get(pageIdx), annotEventListener);
	}

	public void clear() {
		pageAnnots = new ArrayList<List<BaseAnnot>>();
		removeAllViews();
	}
}
