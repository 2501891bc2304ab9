/*
 * Shows a catalogue's PDF in an embedded reader, downloading the file first when no usable local
 * copy exists, and lets the user change page with a slider and star pages as named bookmarks.
 * onCreate finds the catalogue from the "catID" extra and wires the buttons. Each onResume fetches
 * the Pdf record by URL and calls checkAndLoadPDF, which opens the local file or downloads it and
 * then opens it through pdfLoaded and loadPDF. The reader's load-finish callback sizes the slider
 * and jumps to DataDeposit.lastPdfPageNum, and each annotation-list callback runs refreshScroller
 * to sync slider, star and page toast. The firstUpdate flag, set again on every resume, lets that
 * setup run once per load.
 */
package net.talvirix.poliform.views.catalogues;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.epapyrus.plugpdf.SimpleDocumentReaderListener;
import com.epapyrus.plugpdf.ThomSimpleDocumentReader;
import com.epapyrus.plugpdf.core.annotation.BaseAnnot;
import com.epapyrus.plugpdf.core.annotation.acroform.BaseField;
import com.epapyrus.plugpdf.core.viewer.BasePlugPDFDisplay;
import com.epapyrus.plugpdf.core.viewer.DocumentState;
import com.epapyrus.plugpdf.core.viewer.PageViewListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TTableRow;
import net.talvirix.poliform.comp.TTextView;
import net.talvirix.poliform.dal.Catalogue;
import net.talvirix.poliform.dal.CatalogueBookmark;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Pdf;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadPDFAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

public class CataloguePDFViewerActivity extends Activity {
	
    /**
     * Download progress from 0 to 100, fed by the downloader's ProcessUpdate callback.
     */
    private ProgressBar loading;
    /**
     * Shown from onCreate until pdfLoaded hides it.
     */
    private LinearLayout loadingBar;
    private ImageView btnClose;
    private ImageView btnAddBookmark;
    private ImageView btnOpenBookmarks;
    private SeekBar pageSlider;

    
    private FrameLayout pdfContainer;
	private Catalogue myCatalogue;
	private Pdf myPdf;
	private String pdfUrl;
	/**
	 * Starts at 1 so the slider clamp gives page 0 before the document is open; replaced by the
	 * real page count in onLoadFinish.
	 */
	private int totPages=1;
	/**
	 * Zero-based page last handled by refreshScroller, compared with the reader's page to tell
	 * whether the page changed.
	 */
	private int currentPage=0;
    /**
     * Whether the bookmark popup is shown; flipped by the open button, cleared by a backdrop tap
     * or by picking a bookmark.
     */
    private boolean bookMarksOpen = false;
    private FrameLayout searchContainer;
    /**
     * Backdrop whose visibility shows or hides the bookmark popup as a whole.
     */
    private FrameLayout searchBg;

    protected TableLayout searchResultsTable;
    
	/**
	 * Null until loadPDF builds it and again after onDestroy, so the handlers that check it do
	 * nothing in between.
	 */
	private ThomSimpleDocumentReader mViewer;
	private boolean firstUpdate = true;
	
	/**
	 * Acts only while firstUpdate is true; the flag is cleared by refreshScroller, not here.
	 */
	SimpleDocumentReaderListener mViewerListener = new SimpleDocumentReaderListener() {

		public void onLoadFinish(DocumentState.OPEN state) {
			if(firstUpdate)
			{
				
				pageSlider.setVisibility(View.VISIBLE);

				pdfContainer.setVisibility(View.VISIBLE);
				totPages=mViewer.getDocument().getPageCount();
				// Range runs from 0 to totPages, one past the last index; with 10 pages a drag to
				// 10 is clamped on release to page 9.
				pageSlider.setMax(totPages);
				// Restores the page saved in onDestroy or by the reader that a resume replaced, so
				// the reader opens where it left off; the catalogue list sets it when it opens a
				// catalogue.
				mViewer.goToPage(DataDeposit.lastPdfPageNum);
			}
		}
		
	};
	
	/**
	 * Only the annotation-list callback does anything; it is used to learn that a page is shown.
	 */
	PageViewListener mPageViewListener = new PageViewListener() {

		public void onAnnotationEdited(int pageIdx, List<BaseAnnot> annotList, int editType) {	}

		public void onAnnotationList(int pageIdx, List<BaseAnnot> annotList) {

				refreshScroller();
		}

		public void cachePageBitmap(int pageIdx, Bitmap bitmap) {}

		public void onFieldList(int pageIdx, List<BaseField> fieldList) {}

		public void onPageLoadFinish(int pageIdx) {}
		
	};
	
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent myIntent = getIntent();
        Bundle extras = myIntent.getExtras();
        // Assumes the extras exist and carry "catID".
        String catID = extras.getString("catID");
        
        myCatalogue = DAL.getInstance().getCatalogue(catID);
        // Kept as the key for fetching the Pdf record again in onResume and pdfLoaded.
        pdfUrl = myCatalogue.getPdfUrl();
        
       
        setContentView(R.layout.activity_catalogue_pdfviewer);
        
        // The slide-in animation plays only when the navigation flag was set, and the flag is
        // reset so a later start does not reuse it.
        if(DataDeposit.isNavigationCommand) overridePendingTransition(R.anim.in_from_bottom, R.anim.alpha_out);
        DataDeposit.isNavigationCommand = false;
        
		this.getActionBar().hide();
		
		loading = (ProgressBar)findViewById(R.id.loading);
		loading.setMax(100);
		loading.setProgress(0);		

		loadingBar = (LinearLayout) findViewById(R.id.loadingBar);
		loadingBar.setVisibility(View.VISIBLE);
		
		btnClose = (ImageView)findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The transition is set after finish so the exit plays as a slide down.
				finish();
				overridePendingTransition(R.anim.alpha_in,R.anim.out_to_bottom);
			}
		});

		btnAddBookmark = (ImageView)findViewById(R.id.btnAddBookmark);
		btnAddBookmark.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleBookMark();
			}
		});

		btnOpenBookmarks = (ImageView)findViewById(R.id.btnOpenBookmark);
		btnOpenBookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bookMarksOpen = !bookMarksOpen;
				if(bookMarksOpen){

					buildBookMarksWindow();

				}else{
					searchBg.setVisibility(View.GONE);
				}
			}
		});

		pdfContainer = (FrameLayout)findViewById(R.id.pdfContainer);
		pageSlider = (SeekBar)findViewById(R.id.pageSlider);
		pageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if(fromUser){
					Utils utils = Utils.getInstance();
					// Shown from 1 like the rest of the screen, and clamped to the last page as on release.
					utils.ToastTraceFast(seekBar.getRootView().getContext(), getString(R.string.pagina) + " " + (Math.min(progress, totPages - 1) + 1));
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				int newPage = seekBar.getProgress();

				// Clamps the extra slider step; a release at 10 with 10 pages opens index 9.
				if(newPage>=totPages) newPage=totPages-1;
				if (mViewer != null)
				{
					try {
		        		// No jump when the slider lands on the current page; otherwise the
		        		// container stays hidden until refreshScroller shows it again.
		        		if(mViewer.getPageIdx()!=newPage){
		        			pdfContainer.setVisibility(View.INVISIBLE);
				        	mViewer.getReaderView().goToPage(newPage);
		        		}
					} catch (Exception e) {
						Utils.getInstance().Trace(e.getMessage());
					}
				}
			}
			
		});
		
	    // Stays hidden until onLoadFinish knows the page count.
	    pageSlider.setVisibility(View.INVISIBLE);

        searchBg = (FrameLayout) findViewById(R.id.searchBg);
        searchBg.setVisibility(View.GONE);
        searchBg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				bookMarksOpen = false;
				searchBg.setVisibility(View.GONE);
			}
		});
        
    }


	@Override
    public void onResume() {
        super.onResume();
        // Lets the new reader's load-finish jump and the first refreshScroller run their setup
        // again.
        firstUpdate = true;
      
        pdfContainer.setVisibility(View.INVISIBLE);
        

		//get the pdf instance by its url
		myPdf = DAL.getInstance().getPdf(pdfUrl);
		checkAndLoadPDF(myPdf);


    }
	
    /**
     * Rebuilds the popup on every open: one clickable row per bookmark of the current brand and
     * catalogue, then blank rows so the list always shows at least five, e.g. two bookmarks get
     * three blank rows.
     */
    private void buildBookMarksWindow(){
        int minResults = 5;
        LayoutInflater vi = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchContainer = (FrameLayout) findViewById(R.id.searchContainer);
     	searchContainer.removeAllViews();
     	View xwin = vi.inflate(R.layout.boomarks_popup,null);
	    searchContainer.addView(xwin,0,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));

	    searchBg.setVisibility(View.VISIBLE);
	    
    	searchResultsTable = (TableLayout) findViewById(R.id.searchResultsTable);
    	searchResultsTable.removeAllViews();

     	ArrayList<CatalogueBookmark> bookList = DAL.getInstance().getAllCatalogueBookmarks(Navigation.getInstance().getBrand(),myCatalogue.getIdentifier());
     	int resultsCount = 0;
     	if(bookList!=null && bookList.size()>0){
     		resultsCount = bookList.size();
     		for(CatalogueBookmark bookmark : bookList){
	         	TTableRow tempTR = (TTableRow)vi.inflate(R.layout.boomark_result_item,null);
	         	((TTextView)tempTR.findViewById(R.id.bookmarkname)).setText(bookmark.getName().toUpperCase());
	         	((TTextView)tempTR.findViewById(R.id.bookmarkpage)).setText(getString(R.string.page) + " " + (bookmark.getPage()+1));
	         	// The zero-based page travels in the row's info string, where the click handler
	         	// parses it back.
	         	tempTR.setInfoString(bookmark.getPage() + "");
	         	tempTR.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						TTableRow me = ((TTableRow)v);
						int pagina = Integer.parseInt(me.getInfoString());
	     				mViewer.goToPage(pagina);
	     				bookMarksOpen = false;
	     				searchBg.setVisibility(View.GONE);						
					}
	         	});
	         	searchResultsTable.addView(tempTR);
				// A one-pixel dark grey divider follows every row.
				final View separ2 = new View(
						CataloguePDFViewerActivity.this);
				separ2.setLayoutParams(new TableRow.LayoutParams(
						TableRow.LayoutParams.MATCH_PARENT, 1));
				separ2.setBackgroundColor(Color.rgb(51, 51, 51));
				searchResultsTable.addView(separ2);	
     		}
     	}


     	// pad the list with empty rows up to minResults
     	for(int m=resultsCount;m<minResults;m++){
     		TTableRow tempTR = (TTableRow)vi.inflate(R.layout.boomark_result_item,null);
         	((TTextView)tempTR.findViewById(R.id.bookmarkname)).setText("");
         	((TTextView)tempTR.findViewById(R.id.bookmarkpage)).setText("");
         	searchResultsTable.addView(tempTR);
			final View separ2 = new View(
					CataloguePDFViewerActivity.this);
			separ2.setLayoutParams(new TableRow.LayoutParams(
					TableRow.LayoutParams.MATCH_PARENT, 1));
			separ2.setBackgroundColor(Color.rgb(51, 51, 51));
			searchResultsTable.addView(separ2);	
     	}
 		
		// Starts the list at the top even if an earlier popup was scrolled.
		ScrollView sv = (ScrollView)xwin.findViewById(R.id.scroller);
		sv.scrollTo(0, 0);        
    }
    
    private void toggleBookMark(){
    	// A bookmark is keyed by catalogue and zero-based page, so at most one star state applies
    	// to each page; there is no page until the reader is open.
    	if (mViewer == null) return;
    	// A saved bookmark on this page is removed and the star emptied; otherwise the user is
    	// asked for a name.
    	CatalogueBookmark cb = DAL.getInstance().getCatalogueBookmark(myCatalogue.getIdentifier(),mViewer.getPageIdx());
    	if(cb!=null){
    		Utils.getInstance().Trace("nome " + cb.getName() + "," + cb.getPage() + "," + cb.getCatalogueidentifier());
    		DAL.getInstance().deleteCatalogueBookmark(cb);
    		refreshBookMarkStatus(false,false);
    	}else{
    		
            EditText input = new EditText(this);
            new AlertDialog.Builder(this)
              .setTitle(getString(R.string.addtobookmarks))
              
              .setMessage(getString(R.string.assignaname))
              .setView(input)
              .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {

                      Editable value = input.getText();
                      // An empty name saves nothing; the star is still set from the database
                      // below, so it stays empty.
                      if(value.toString().length()>0){
	                      CatalogueBookmark newcb = new CatalogueBookmark();
	                      // The page is read when OK is pressed, not when the dialog opened.
	                      int pagina = mViewer.getPageIdx();
	                      newcb.setPage(pagina);
	                      newcb.setName(value.toString());
	                      newcb.setCatalogueidentifier(myCatalogue.getIdentifier());
	                      DAL.getInstance().addCatalogueBookmark(newcb);
	                  }
	      	          refreshBookMarkStatus(true,true);
                  }
              })
              .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                  public void onClick(DialogInterface dialog, int whichButton) {
                	  // Cancel also reads the star from the database, leaving it as it was.
                	  refreshBookMarkStatus(true,true);
                  }
              }).show();
    	}
    }
    
    /**
     * With getFromDB true the newStatus argument is ignored and replaced by whether the current
     * page has a saved bookmark; with false it sets the star directly.
     */
    private void refreshBookMarkStatus(boolean getFromDB, boolean newStatus){
    	if(getFromDB){
    		int pagina = mViewer.getPageIdx();
    		CatalogueBookmark cb = DAL.getInstance().getCatalogueBookmark(myCatalogue.getIdentifier(),pagina);
    		if(cb!=null){
    			newStatus = true;
    		}else{
    			newStatus = false;
    		}
    	}
    	if(newStatus){
        	btnAddBookmark.setImageDrawable(getResources().getDrawable(R.drawable.btn_star_full));
    	}else{
        	btnAddBookmark.setImageDrawable(getResources().getDrawable(R.drawable.btn_star));
    	}
    }
    

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.catalogue_pdfviewer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	if (mViewer != null)
		{
    		try {
        		
				// The page is saved on every destroy so the next reader can reopen it; the reader
				// is cleared only when the activity is finishing.
				DataDeposit.lastPdfPageNum = mViewer.getPageIdx();
				if(isFinishing()){
					mViewer.getReaderView().clear();
				}
			} catch (Exception e) {
				Utils.getInstance().Trace("Errore distruggendo l'oggetto");
			}
			finally
			{
				// Nulled in finally so nothing touches the reader even if saving or clearing
				// threw.
				mViewer = null;
			}
		}
    }
    
    /**
     * The local copy is used only when the record is marked downloaded, has a non-empty path and
     * the file exists; any other case downloads from the record's URL.
     */
    protected void checkAndLoadPDF(Pdf pdf){
		boolean isOK = false;
		String pdfPath = pdf.getFile();
		if(pdf.isDownloaded() && pdfPath!=null && pdfPath.length()>0){
			File fTest = new File(pdfPath);
			if(fTest.exists()){
				isOK = true;
				pdfLoaded();
			}
		}
		if(!isOK){

			//call the async downloader to download the pdf
			DownloadPDFAsync myDL = new DownloadPDFAsync(this,pdf);
			myDL.setControlProcessListener(new ControlProcessListener(){
	
				@Override
				public void ProcessingIsDone(boolean blnProcessIsDone) {
					runOnUiThread(new Runnable(){
						@Override
						public void run() {
							pdfLoaded();	
						}
					});
				}
	
				@Override
				public void ProcessUpdate(int percentage) {
					loading.setProgress(percentage);
					
				}
	
				@Override
				public void ProcessUpdateString(String progress) {
				}
			});
			myDL.execute(pdf.getUrl());
		}
		
    }
    
    /**
     * Reads the Pdf record from DAL again instead of using the one given to checkAndLoadPDF, then
     * opens its file; a failure is only traced.
     */
    private void pdfLoaded(){
    	
		loadingBar.setVisibility(View.INVISIBLE);

    	//get the pdf from DAL
    	myPdf = DAL.getInstance().getPdf(pdfUrl);

    	
    	//load the PDF to view
    	try{
    		loadPDF(myPdf.getFile());
    	}catch(Exception ex){
    		Utils.getInstance().Trace(ex.getMessage());
    	}
    }
    
    
	/**
	 * Work runs only on a page change or the first refresh after a load: it records the page,
	 * moves the slider, reads the star from the database, sets a transparent background with
	 * minimum fit, and toasts the page from 1.
	 */
	private void refreshScroller(){
		pdfContainer.setVisibility(View.VISIBLE);
		int pagina = mViewer.getPageIdx();

		// Without firstUpdate the first page after a load, which equals currentPage 0, would never
		// be set up.
		if(pagina != currentPage || firstUpdate){
			currentPage = pagina;
			pageSlider.setProgress(pagina);     
			firstUpdate = false;
			refreshBookMarkStatus(true,false);
    		mViewer.getReaderView().getPlugPDFDisplay().setBackgroundColor(Color.argb(0, 0, 0, 0));
    		mViewer.getReaderView().getPlugPDFDisplay().setFitType(BasePlugPDFDisplay.FitType.MINIMUM);   
			Utils.getInstance().ToastTraceFast(this, getString(R.string.page) + " " + (currentPage+1));
		}
	}

	/**
	 * Builds a reader in the given container with the given load listener, used by loadPDF.
	 */
	public static ThomSimpleDocumentReader createSimpleThomViewer(Activity act, ViewGroup container, SimpleDocumentReaderListener listener) 
	{
		ThomSimpleDocumentReader viewer = new ThomSimpleDocumentReader(act, container);
		viewer.setListener(listener);
		return viewer;
	}

	protected void loadPDF(String fName)
	{
		// A resume opens the file again: the earlier reader hands its page on and is cleared.
		if (mViewer != null) {
			DataDeposit.lastPdfPageNum = mViewer.getPageIdx();
			mViewer.getReaderView().clear();
			pdfContainer.removeView(mViewer.getReaderView());
		}
		// The fresh reader shares the two listeners above, so its first load goes through the same
		// firstUpdate path.
		mViewer = createSimpleThomViewer(this,pdfContainer,mViewerListener);
		mViewer.setPageViewListener(mPageViewListener);
		mViewer.openFile(fName, "");
		// Pages are laid out side by side.
		mViewer.setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL);

		// to make read-only
		mViewer.enableAnnotationMenu(false);

		pdfContainer.setVisibility(View.VISIBLE);
		
		
	}   	
}
