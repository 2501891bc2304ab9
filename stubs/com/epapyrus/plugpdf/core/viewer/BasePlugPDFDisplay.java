/*
 * Stand-in for the PlugPDF SDK's page display: shows the page number of the current page, with
 * a link button for each link annotation of that page; it renders no pages.
 */
package com.epapyrus.plugpdf.core.viewer;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;

import java.util.List;

public class BasePlugPDFDisplay extends LinearLayout {

	public enum PageDisplayMode {
		HORIZONTAL, VERTICAL
	}

	public enum FitType {
		WIDTH, HEIGHT, MINIMUM
	}

	private final TextView pageLabel;

	public BasePlugPDFDisplay(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		setBackgroundColor(Color.WHITE);
		pageLabel = new TextView(context);
		pageLabel.setTextColor(Color.BLACK);
		pageLabel.setTextSize(24);
		addView(pageLabel);
	}

	/**
	 * Pages are not rendered, so there is nothing to fit.
	 */
	public void setFitType(FitType fitType) {
	}

	public String getPageLabel() {
		return pageLabel.getText().toString();
	}

	void showPage(int pageIdx, int pageCount, List<BaseAnnot> annots, final AnnotEventListener listener) {
		pageLabel.setText((pageIdx + 1) + " / " + pageCount);
		removeViews(1, getChildCount() - 1);
		for (final BaseAnnot annot : annots) {
			Button link = new Button(getContext());
			link.setText("LINK");
			link.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null)
						listener.onTapUp(annot);
				}
			});
			addView(link);
		}
	}
}
