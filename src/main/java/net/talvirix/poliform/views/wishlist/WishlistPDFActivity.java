/*
 * Shows the wishlist as a PDF inside the activity. Each resume starts a background task that picks
 * the last generated PDF path if one is recorded and its file still exists, or else has PdfManager
 * build a new document. On the UI thread the task then opens that path in a fresh reader placed in
 * pdfContainer. The path, kept in filePath, is shared by the task, the viewer and the share
 * button, which does nothing while it is empty. Tapped link annotations either jump to a page or
 * open a URI in another app.
 */
package net.talvirix.poliform.views.wishlist;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.epapyrus.plugpdf.SimpleDocumentReaderListener;
import com.epapyrus.plugpdf.ThomSimpleDocumentReader;
import com.epapyrus.plugpdf.core.annotation.AnnotEventListener;
import com.epapyrus.plugpdf.core.annotation.AnnotLink;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.PageViewListener;
import com.itextpdf.text.DocumentException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.talvirix.poliform.R;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.PdfManager;
import net.talvirix.poliform.utils.Utils;

public class WishlistPDFActivity extends Activity {
	private FrameLayout pdfContainer;
    private ProgressBar loading;
    private ThomSimpleDocumentReader mViewer;
    private PdfManager pdfManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_pdfviewer);
	    overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );

		// An empty path marks that no PDF has been chosen yet; the share click and
		// createShareIntent both test its length.
		filePath = "";

		// For the tool bar
		ActionBar actionBar = getActionBar();
		ArrayList<View> bottoni = Utils.getInstance().setCustomActionBar(this, actionBar, "PDF");
		Utils.getInstance().setActionbarBackIcon(actionBar);
		Utils.getInstance().showActionBarTitle(this, actionBar, getString(R.string.title_wishlist));

        // The custom action bar may return no buttons, in which case there is no share button;
        // otherwise the first one is used for sharing.
        if ((bottoni != null) && (bottoni.toArray().length > 0)) {
        	btnShare = (ImageView)bottoni.get(0);
        	btnShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (filePath.length() > 0) {
		                startActivity(createShareIntent(filePath));
					}
				}
			});
        }

        pdfContainer = (FrameLayout)findViewById(R.id.pdfContainer);
	}

	private void managePdfError(String msg) {
		Utils.getInstance().showAlertDialog(
				this,
				getString(R.string.error),
				msg,
				null,
				getString(R.string.ok));
	}

    protected myAsyncTask mTask;
	@Override
	public void onResume() {
		super.onResume();

		// A new task is started on every resume and cancelled in onPause, so the PDF is checked
		// again each time the screen comes back.
		loading = (ProgressBar) findViewById(R.id.loading);
		loading.setVisibility(View.VISIBLE);
        mTask = new myAsyncTask();
        mTask.execute();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();

		// Clearing the reader view releases the viewer; any failure is shown as a toast, and
		// mViewer is set to null whether or not clearing worked.
		if(mViewer!=null){
			try{
				mViewer.getReaderView().clear();
			}catch(Exception e){
				Utils.getInstance().ToastTrace(WishlistPDFActivity.this, "Errore (" + e.getMessage() + ")");
			}finally {
				mViewer = null;
			}
		}
	}

	/* AsyncTask */
	public class myAsyncTask extends AsyncTask<String, Integer, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String  doInBackground(String... params) {
			// Runs off the UI thread and returns nothing; its only output is filePath, which
			// onPostExecute reads.
			checkCreatePDF();
			return null;
		}

		@Override
		protected void onPostExecute(String  result) {
			super.onPostExecute(result);
			// A cancelled AsyncTask never reaches onPostExecute, so a task cancelled in onPause
			// neither hides the spinner nor opens a file.
			loading.setVisibility(View.INVISIBLE);
	    	try {
	    		pdfLoaded(filePath);
			} catch (Exception ex) {
				Utils.getInstance().Trace(ex.getMessage());
			}
		}
	}
	/* End AsyncTask */

	protected void pdfLoaded(String filePath) {
    	try {
			this.openFile(filePath);
		} catch (Exception ex) {
			Utils.getInstance().Trace(ex.getMessage());
		}
	}

	public static ThomSimpleDocumentReader createSimpleThomViewer(Activity act, ViewGroup container, SimpleDocumentReaderListener aListener){
			ThomSimpleDocumentReader viewer = new ThomSimpleDocumentReader(act, container);
			viewer.setListener(aListener);
			return viewer;
	}
	
	protected void openFile(String fName){
    	// A new reader is created inside pdfContainer on every load, and mViewer is replaced with
    	// it once the earlier one is cleared.
    	if (mViewer != null) {
    		mViewer.getReaderView().clear();
    		pdfContainer.removeView(mViewer.getReaderView());
    	}
    	mViewer = createSimpleThomViewer(this, pdfContainer, mViewerListener);
    	// set listener for pageview event
    	mViewer.setPageViewListener(mPageViewListener);
    	mViewer.openFile(fName, "");
    	mViewer.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.VERTICAL);
    	mViewer.enableAnnotationMenu(false);
	}
	
	SimpleDocumentReaderListener mViewerListener = new SimpleDocumentReaderListener() {
		@Override
		public void onLoadFinish(DocumentState.OPEN open) {
			// The annotation listener is attached only once loading finishes, so taps made before
			// then are not routed through it.
			mViewer.setAnnotEventLisener(mAnnotEventListener);
		}
	};

	AnnotEventListener mAnnotEventListener = new AnnotEventListener(){
		
		@Override
		public boolean onTapUp(BaseAnnot annot) {
			// Link destinations have the form type, colon, value; for example "GoTo:3" takes page
			// 3, while any other type is still consumed by returning true.
			if("LINK".equals(annot.getType())){
				AnnotLink link = (AnnotLink)annot;
				String fullDest = link.getDestination();
				String destType = fullDest.split(":")[0];
				if(destType.equals("GoTo")){
					int pageIdx = Integer.parseInt(fullDest.split(":")[1]);
					mViewer.goToPage(pageIdx);
				}else if(destType.equals("URI")){
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// The limit of 2 keeps colons inside the URI: "URI:x:y" yields "x:y", whereas
					// a plain split would keep only "x".
					Uri uri = Uri.parse(fullDest.split(":",2)[1]);
					intent.setData(uri);
					startActivity(intent);
				}
				return true;
			}
			return false;
		}
		
		@Override
		public boolean onLongPressDown(BaseAnnot annot) {
			return false;
		}
	};

	PageViewListener mPageViewListener = new PageViewListener() {
		@Override
		public void onPageLoadFinish(int pIndex) {}
		
		@Override
		public void cachePageBitmap(int pIndex, Bitmap bitmap) {}
		
		@Override
		public void onFieldList(int pIndex, List<BaseField> field) {}
		
		@Override
		public void onAnnotationList(int pIndex, List<BaseAnnot> annot) {
			// Runs each time a page reports its annotations and sets the display background to the
			// light gray rgb(245,245,245).
			mViewer.getReaderView().getPlugPDFDisplay().setBackgroundColor(Color.rgb(245,245,245));
		}

		@Override
		public void onAnnotationEdited(int pIndex, List<BaseAnnot> annot, int action) {}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		// Passing true allows the running background work to be interrupted.
		if (mTask != null) {
			mTask.cancel(true);
		}
	}

	private String filePath;
	private ImageView btnShare;
	
	private void checkCreatePDF() {
		try {
			pdfManager = new PdfManager(this);

    		// Check if there is a last PDF already generated... if so, use that one
    		if (DataDeposit.lastPDFFilePath.length() > 0) {
    			filePath = DataDeposit.lastPDFFilePath;
    		}
    		
    		// Check if the last one exist on file system
    		File tmpFile = new File(filePath);
    		// If no file exists at the chosen path, a new PDF is generated and its returned path
    		// replaces filePath.
    		if (!tmpFile.exists()) {
    			// If not, create a new one
    			filePath = pdfManager.createPdfDocument();
    		}			
		} catch (IOException e) {
			// Both failure kinds show the same error dialog with the exception message, and
			// filePath keeps its earlier value.
			managePdfError(e.getMessage());
		} catch (DocumentException d) {
			managePdfError(d.getMessage());
		}
	}
	
	private Intent createShareIntent(String filePath) {
		Intent result = new Intent();
		
		File shareFile = new File("");
		if (filePath.length() > 0) {
			shareFile = new File(filePath);
		}

		try {
			// FileProvider turns the file into a content URI under this authority; if that throws,
			// the error is only traced and the intent is returned without action, type or stream.
			Uri contentUri = FileProvider.getUriForFile(this, "net.talvirix.poliform.fileprovider", shareFile);

			// create an intent to give to the external app so it can access our private file
	    	Utils.getInstance().Trace("URI = " + contentUri.toString());

			result.setAction(android.content.Intent.ACTION_SEND); 
			result.setType("application/pdf");
			result.putExtra(Intent.EXTRA_STREAM, contentUri);
			// The read grant lets the app that receives the intent open the content URI.
			result.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		catch (Exception ex) {
			Utils.getInstance().Trace(ex.getMessage().toString());
		}

		return result;
	}
}
