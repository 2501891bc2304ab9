/*
 * Stand-in for the PlugPDF SDK's document reader: opens the PDF with iText to learn its pages and
 * their link annotations, keeps and moves the current page in its reader view, and calls the
 * listeners as the SDK does, from the main thread after the file is read. It renders no pages.
 */
package com.epapyrus.plugpdf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.epapyrus.plugpdf.core.Document;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.PageViewListener;
import com.epapyrus.plugpdf.core.viewer.ReaderView;
import com.itextpdf.text.pdf.PdfArray;
import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.PdfIndirectReference;

import java.util.ArrayList;
import java.util.List;

public class ThomSimpleDocumentReader {

	private final ReaderView readerView;
	private SimpleDocumentReaderListener listener;
	private Document document;

	public ThomSimpleDocumentReader(Activity activity, ViewGroup container) {
		readerView = new ReaderView(activity);
		container.addView(readerView);
	}

	public void setListener(SimpleDocumentReaderListener listener) {
		this.listener = listener;
	}

	public void setPageViewListener(PageViewListener listener) {
		readerView.setPageViewListener(listener);
	}

	public void setAnnotEventLisener(AnnotEventListener listener) {
		readerView.setAnnotEventListener(listener);
	}

	/**
	 * The stand-in shows one page at a time and has no annotation menu, so these change nothing.
	 */
	public void setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode) {
	}

	public void enableAnnotationMenu(boolean enable) {
	}

	public void openFile(String path, String password) {
		DocumentState.OPEN state;
		List<List<BaseAnnot>> pages = new ArrayList<List<BaseAnnot>>();
		try {
			PdfReader reader = password.length() > 0 ? new PdfReader(path, password.getBytes()) : new PdfReader(path);
			for (int p = 1; p <= reader.getNumberOfPages(); p++)
				pages.add(readLinks(reader, p));
			reader.close();
			state = DocumentState.OPEN.SUCCESS;
		} catch (Exception e) {
			state = DocumentState.OPEN.CORRUPTED;
		}
		document = new Document(pages.size());
		readerView.setPages(pages);
		final DocumentState.OPEN result = state;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null)
					listener.onLoadFinish(result);
				readerView.goToPage(readerView.getPageIdx());
			}
		});
	}

	/**
	 * The page's link annotations: "GoTo:<page index>" for a link inside the file, "URI:<address>"
	 * for one to the web.
	 */
	private static List<BaseAnnot> readLinks(PdfReader reader, int page) {
		List<BaseAnnot> links = new ArrayList<BaseAnnot>();
		PdfArray annots = reader.getPageN(page).getAsArray(PdfName.ANNOTS);
		for (int i = 0; annots != null && i < annots.size(); i++) {
			PdfDictionary annot = annots.getAsDict(i);
			if (annot == null || !PdfName.LINK.equals(annot.getAsName(PdfName.SUBTYPE)))
				continue;
			PdfDictionary action = annot.getAsDict(PdfName.A);
			if (action != null && action.getAsString(PdfName.URI) != null) {
				links.add(new AnnotLink("URI:" + action.getAsString(PdfName.URI).toUnicodeString()));
				continue;
			}
			PdfArray dest = annot.getAsArray(PdfName.DEST);
			if (dest == null && action != null)
				dest = action.getAsArray(PdfName.D);
			PdfIndirectReference target = (dest == null || dest.size() == 0 ? null : dest.getAsIndirectObject(0));
			for (int p = 1; target != null && p <= reader.getNumberOfPages(); p++) {
				if (reader.getPageOrigRef(p).getNumber() == target.getNumber()) {
					links.add(new AnnotLink("GoTo:" + (p - 1)));
					break;
				}
			}
		}
		return links;
	}

	public Document getDocument() {
		return document;
	}

	public ReaderView getReaderView() {
		return readerView;
	}

	public int getPageIdx() {
		return readerView.getPageIdx();
	}

	public void goToPage(int page) {
		readerView.goToPage(page);
	}
}
