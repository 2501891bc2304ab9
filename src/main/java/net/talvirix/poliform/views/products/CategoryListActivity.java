/*
 * Shows the products of one category as a grid of thumbnails, and each thumbnail opens its product
 * when tapped. onCreate takes the category id from the "catId" extra or, without extras, from the
 * last id kept in DataDeposit. onResume builds the grid only once, while productsList is still
 * null. Thumbnails come from a local file when one is already downloaded, otherwise from
 * DownloadImageAsync. A counter shared by onResume, checkAndLoadImage and imageLoaded hides the
 * progress bar once the grid and all its images are done.
 */
package net.talvirix.poliform.views.products;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.Product;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

public class CategoryListActivity extends Activity {

	private View myView;
	/**
	 * Stays null until the first onResume; after that it blocks the grid from being built again on
	 * later resumes.
	 */
	private ArrayList<Product> productsList = null;
	private String myCatId;
	private ProgressBar loading;
	private GridLayout griglia;
	private int imagesToLoad;
 
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getIntent().getExtras();
        // Without extras, the stored category id is reused and the reverse slide is played; with
        // extras, the new id is saved so a later start without extras returns to it.
        if (b==null) {
        	myCatId = DataDeposit.lastCatdID;
        	overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);        	
        }
        else
        {
        	myCatId = b.getString("catId");
        	DataDeposit.lastCatdID = myCatId;
        	overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);        	
        }
        ActionBar actionBar = getActionBar();
        Utils.getInstance().setActionbarBackIcon(actionBar);
        // The title lookup expects the category id to resolve to a category.
        Utils.getInstance().showActionBarTitle(this, actionBar, DAL.getInstance().getProductCategory(myCatId).getTitle());
        setContentView(R.layout.fragment_grid_products);
		// The window's root view is used, so the lookups below search the whole content layout.
		myView = getWindow().getDecorView().getRootView();
        loading = (ProgressBar) myView.findViewById(R.id.loading);
        griglia = (GridLayout) myView.findViewById(R.id.elencoProdotti);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    	if (productsList == null) {
			// Counter of pending images; checkAndLoadImage() raises it and imageLoaded() lowers it.
			// Its first count stands for the grid while it is built.
			imagesToLoad = 1;
	    	productsList = DAL.getInstance().getProductsByCategory(myCatId);
            // The grid is built only for a non-empty list; otherwise there is only a trace, and
            // the imageLoaded call below still hides the bar.
            if ((productsList != null) && (productsList.toArray().length>0)) {
		        loading.setVisibility(View.VISIBLE);
		        int larghezzaThumb;
		        int numCols = 1;
		        // A large layout gets two columns, and any other layout gets one.
		        if (Utils.getInstance().isLargeLayout(this)) { numCols = 2; }
	        	griglia.setColumnCount(numCols);
		        for (int i = 0; i < productsList.toArray().length; i++) {
	        	    final Product tmpProd=productsList.get(i);
	        	    LayoutInflater vi = (LayoutInflater) myView.getContext().getSystemService (Context.LAYOUT_INFLATER_SERVICE);
	        	    // The view is inflated without a parent, so its size is set through explicit
	        	    // GridLayout parameters below.
	        	    FrameLayout prodThumb = (FrameLayout) vi.inflate(R.layout.product_thumb, null);
	        			Point resolutionDp = Utils.getInstance().getResolutionDp(this);
                        // The width is chosen in dp: full screen width when getLayoutSize returns
                        // 1, otherwise half of it. For example, 800 dp becomes 400 dp.
                        if(Utils.getInstance().getLayoutSize(this)==1) {
                            //use the full width
                            larghezzaThumb  =resolutionDp.x ;
                        }else{
                            //dont use all of the available width but just a % of it
                            larghezzaThumb = (int)(((float)resolutionDp.x)*.5f);
                        }
	        	        prodThumb.setOnClickListener(new View.OnClickListener() {
	        	            @Override
	        	            public void onClick(View v) {
	        	            	
	        	            	// tmpProd is a fresh final value in each iteration, so each
	        	            	// thumbnail opens its own product.
	        	            	Navigation.getInstance().navigateProduct(myCatId,tmpProd.getIdentifier());
	        	            }
	        	
	        	        });
	        	
	        			final float scale = getResources().getDisplayMetrics().density;
	        			// The width becomes pixels here and the height is three quarters of it.
	        			// For example, 360 dp at density 2.0 gives 720 by 540 px.
	        			larghezzaThumb *= scale;	        			
	        			final int altezzaThumb = (int) (larghezzaThumb*0.75f);
                        GridLayout.LayoutParams lparams = new GridLayout.LayoutParams();
                        lparams.width = larghezzaThumb;
			        	lparams.height = altezzaThumb;
			        	prodThumb.setLayoutParams(lparams);
			           	int myLeftPad = 0;
			            int myRightPad = 0;
			            int myTopPad = 0;
			            int myBottomPad = 0;
			            // The right pad is 1 when isFirstColumn holds, and the bottom pad is 1
			            // unless isLastRow holds; the left and top pads stay 0.
			            if (Utils.getInstance().isFirstColumn(i, numCols)) myRightPad = 1;
			            if (Utils.getInstance().isLastRow(i, productsList.toArray().length, numCols)) myBottomPad = 0;
			            else myBottomPad = 1;
			            prodThumb.setPadding(myLeftPad, myTopPad, myRightPad, myBottomPad);
	        	
	        		    // The image record is looked up by thumbnail URL. Without a record, the
	        		    // cell gets no picture and the counter is not touched.
	        		    Image imageObj = DAL.getInstance().getImage(tmpProd.getThumbUrl());
	        		    ImageView img = (ImageView)prodThumb.findViewById(R.id.imageThumb);
	        		    // The picture takes 80 percent of the cell in each dimension.
	        		    img.getLayoutParams().width = (int)(larghezzaThumb * 0.8f);
	        	        img.getLayoutParams().height = (int)(altezzaThumb * 0.8f);
	        		    if (imageObj!=null) {
	        			    this.checkAndLoadImage(img,imageObj);
	        		    }
	        		    TextView tt = (TextView)prodThumb.findViewById(R.id.thumbText);
	        		    tt.setText(tmpProd.getTitle());
				        griglia.addView(prodThumb);
		        }
            }
            else {
            	Utils.getInstance().Trace("NESSUN PRODOTTO");
            }
            // This releases the grid's own count. The bar hides here if no image is still pending,
            // and also when there were no products.
            imageLoaded();
    	}
    }

    /**
     * Shows the local file at once when the record is marked downloaded, has a non-empty path and
     * the file exists. Otherwise it starts an asynchronous download whose completion lowers the
     * counter.
     */
    protected void checkAndLoadImage(ImageView iv, Image img){
		// Counted before any load; with the grid's own count, a quick cached load cannot drop the
		// counter to zero while other images are still pending.
		this.imagesToLoad++;
		boolean isOK = false;
    	String imgPath = img.getFile();
		iv.setAdjustViewBounds(true);
		if (img.isDownloaded() && imgPath != null && imgPath.length() > 0) {
			
			File imageFile = new File(imgPath);
			if( imageFile.exists()) {
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				iv.setImageBitmap(bitmap);
				this.imageLoaded();
				isOK = true;
			}
		}
		if (!isOK)
		{
			DownloadImageAsync myDL = new DownloadImageAsync(this, iv, img);
			
			myDL.setControlProcessListener(new ControlProcessListener() {
				
				@Override
				public void ProcessingIsDone(boolean blnProcessIsFinished) {
			
					// imageLoaded is posted to the UI thread because it changes the progress bar,
					// and this keeps every change of the counter on that thread.
					CategoryListActivity.this.runOnUiThread(new Runnable() {
					         public void run() {
								 CategoryListActivity.this.imageLoaded();					              
					         }				             
					    });
				}
				
				@Override
				public void ProcessUpdate(int percentage) {
				}

				@Override
				public void ProcessUpdateString(String progress) {
				}
				
			});
			// The download is started with the image's URL.
			myDL.execute(img.getUrl());
		}
    }

	/**
	 * Hides the bar only when the count reaches exactly zero. With two images, one cached and one
	 * downloaded, the count runs 1, 2, 1, 2, then 1 after the loop, then 0 when the download
	 * finishes.
	 */
	protected void imageLoaded() {
		this.imagesToLoad--;
		if (this.imagesToLoad == 0) {
	        loading.setVisibility(View.INVISIBLE);
		}
	}
	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating anything, so the menu stays empty.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            return true;
        }
        // Home goes up to the parent activity, and the item is then still passed to the
        // superclass.
        if (id == android.R.id.home) { NavUtils.navigateUpFromSameTask(this); }
        return super.onOptionsItemSelected(item);
    }
}
