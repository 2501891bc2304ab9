package net.talvirix.poliform.views.products;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.content.FileProvider;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.epapyrus.plugpdf.SimpleDocumentReaderListener;
import com.epapyrus.plugpdf.ThomSimpleDocumentReader;
import com.epapyrus.plugpdf.core.PropertyManager;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.PageViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Pdf;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadPDFAsync;
import net.talvirix.poliform.utils.Utils;

public class ProductPDFViewerActivity extends Activity {

	private ProgressBar loading;

	private FrameLayout pdfContainer;

	private Context mContext;

	// The URL of the PDF. This value is given by the intent
	// With this value we can look up the PDF in our model.
	private String pdfUrl;

	// The PDF record shown by this activity
	private Pdf myPdf;

	private ImageView btnShare;

	// The basic PDF Object for viewing PDF.
	private ThomSimpleDocumentReader mViewer;

	// The listener for view events
	SimpleDocumentReaderListener mViewerListener = new SimpleDocumentReaderListener() {
		public void onLoadFinish(DocumentState.OPEN state) {
		}
	};

	PageViewListener mPageViewListener = new PageViewListener() {
		// Each time a page's annotation list arrives, the display background is set to a light
		// grey.
		public void onAnnotationList(int pageIdx, List<BaseAnnot> annotList) {
			mViewer.getReaderView().getPlugPDFDisplay()
					.setBackgroundColor(Color.rgb(245, 245, 245));
		}

		public void cachePageBitmap(int pageIdx, Bitmap bitmap) {

		}

		@Override
		public void onFieldList(int pageIdx, List<BaseField> fieldList) {

		}

		@Override
		public void onAnnotationEdited(int pageIdx, List<BaseAnnot> annotList, int annotIdx) {

		}

		@Override
		public void onPageLoadFinish(int pageIdx) {

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.mContext = this;

		// Viewer settings, applied before setContentView
		PropertyManager.setScrollFrictionCoef(1.f);
		PropertyManager.setScrollVelocityCoef(1.f);
		PropertyManager.setPreviewQualityCoef(1.5);

		// Both extras are read without a null check; starting this activity without extras throws.
		this.pdfUrl = getIntent().getExtras().getString("pdfUrl");
		String productTitle = getIntent().getExtras().getString("productTitle");

		setContentView(R.layout.activity_product_pdfviewer);
		overridePendingTransition(R.anim.in_from_right,R.anim.out_to_left);
		
		//Set the action bar things
		ActionBar actionBar = this.getActionBar();
		// first the custom title bar with custom btn
		ArrayList<View> bottoni = Utils.getInstance().setCustomActionBar(this, actionBar, "PDF");
		// then the standard back icon
		Utils.getInstance().setActionbarBackIcon(actionBar);
		// finally the product title
		Utils.getInstance().showActionBarTitle(this, actionBar, productTitle);

		// massage the custom title bar
		if (bottoni != null && bottoni.toArray().length > 0) {
			btnShare = (ImageView) bottoni.get(0);
			btnShare.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Sharing is ignored until the record is loaded and has a non-empty file path.
					if (myPdf != null && myPdf.getFile().length() > 0)
						startActivity(createShareIntent(myPdf.getFile()));
				}
			});
		}
		
		// find all objects
		loading = (ProgressBar) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
		
		pdfContainer = (FrameLayout) findViewById(R.id.pdfContainer);

	}

	@Override
	public void onResume() {
		super.onResume();
		// build the PDF object from the statics
		myPdf = DAL.getInstance().getPdf(this.pdfUrl);

		// Load the PDF File
		checkAndLoadPDF(myPdf);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The viewer exists only after a PDF has been opened. Its reader view is cleared to
		// release page resources, and the field is nulled even if clearing fails.
		if (mViewer != null) {		
			try {
				mViewer.getReaderView().clear();
			} catch (Exception e) {
				Utils.getInstance().ToastTrace(this, "Errore ("+e.getMessage()+")");
			}finally{
				mViewer = null;
			}
		}
	}

	/*
	 * Build an intent to share the pdf file with other apps.
	 */
	private Intent createShareIntent(String filePath) {

		Intent shareIntent = new Intent();
		// With an empty path this File is still passed to FileProvider, which then fails and falls
		// into the catch below.
		File shareFile = new File("");
		if (filePath.length() > 0) {
			shareFile = new File(filePath);
		}

		Uri contentUri = null;

		try {
			// This authority must match the provider declared for the app, or getUriForFile
			// throws.
			contentUri = FileProvider.getUriForFile(this,
					"net.talvirix.poliform.fileprovider", shareFile);
			Utils.getInstance().Trace("URI = " + contentUri.toString());
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.setType("application/pdf");
			shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
			// Lets the receiving app read the content URI without any storage permission of its
			// own.
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		} catch (Exception e) {
			Utils.getInstance().Trace(e.getMessage().toString());
		}

		return (shareIntent);
	}

	/**
	 * The PDF is opened straight from disk only when it is marked downloaded, has a non-empty path
	 * and the file exists; otherwise it is fetched from pdf.getUrl() first. A null pdf throws
	 * here.
	 */
	protected void checkAndLoadPDF(Pdf pdf) {

		boolean isOK = false;
		
		// set the the path of PDF file
		String pdfPath = pdf.getFile();
		if (pdf.isDownloaded() && pdfPath != null && pdfPath.length() > 0) {
			File f = new File(pdfPath);
			if (f.exists()) {
				isOK = true;
				// ---------------------------------------------
				// Launch the action for loaded data
				// ---------------------------------------------
				pdfLoaded();
			}
		}

		// not available locally: download it, then load it
		if (!isOK) {
			DownloadPDFAsync myDL = new DownloadPDFAsync(this, pdf);
			myDL.setControlProcessListener(new ControlProcessListener() {

				@Override
				public void ProcessingIsDone(boolean blnProcessIsFinished) {
					// The download listener may call back off the main thread; the viewer and
					// progress bar must be touched on the UI thread.
					runOnUiThread(new Runnable() {
						public void run() {
							pdfLoaded();
						}
					});
				}

				@Override
				public void ProcessUpdate(int percentage) {

				}

				@Override
				public void ProcessUpdateString(String str) {

				}

			});
			myDL.execute(pdf.getUrl());
		}
	}

	/**
	 * Runs after a local hit or after a download attempt finishes, whether it succeeded or not.
	 * The record is re-read from DAL so the file path set by the download is used, and any failure
	 * to open is only traced.
	 */
	private void pdfLoaded() {
		loading.setVisibility(View.INVISIBLE);
		myPdf = DAL.getInstance().getPdf(this.pdfUrl);
		try {
			openFile(myPdf.getFile());
		} catch (Exception ex) {
			Utils.getInstance().Trace(ex.getMessage());
		}

	}

	/**
	 * Open the file on the given path
	 * 
	 * @param fName path of the PDF file
	 */
	protected void openFile(String fName) {
		// A new reader is attached to the container on each call, once the earlier one is cleared;
		// listeners must be set before openFile so load events are not missed.
		if (mViewer != null) {
			mViewer.getReaderView().clear();
			pdfContainer.removeView(mViewer.getReaderView());
		}
		mViewer = new ThomSimpleDocumentReader(this, pdfContainer);
		mViewer.setListener(mViewerListener);
		mViewer.setPageViewListener(mPageViewListener);
		// The empty string is passed as the document password.
		mViewer.openFile(fName, "");
		mViewer.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.VERTICAL);
		mViewer.enableAnnotationMenu(false);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The Home/Up button
		// navigates up explicitly.
		int id = item.getItemId();

		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
		}

		return super.onOptionsItemSelected(item);
	}
}
