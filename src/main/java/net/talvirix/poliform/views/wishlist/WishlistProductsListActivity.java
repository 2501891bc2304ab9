package net.talvirix.poliform.views.wishlist;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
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

/**
 * Grid of the products in wishlist 1, with thumbnails read from disk or downloaded, and a spinner
 * that stays up until every image has loaded.
 */
public class WishlistProductsListActivity extends Activity {
	private View myView;
	private TextView noproductinwishlistMessage;
	private ArrayList<Product> productsList = null; 
	private int imagesToLoad;
	private ProgressBar loading;
    private GridLayout griglia;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The slide direction depends on whether we are coming back from a product page; the flag
		// is then reset for the next arrival.
		if (DataDeposit.seenProduct) {
	        overridePendingTransition( R.anim.in_from_left, R.anim.out_to_right );
		}
		else {
	        overridePendingTransition( R.anim.in_from_right, R.anim.out_to_left );	
		}

		DataDeposit.seenProduct = false;

		// For the tool bar
		ActionBar actionBar = getActionBar();
		Utils.getInstance().setActionbarBackIcon(actionBar);
		Utils.getInstance().showActionBarTitle(this, actionBar, getString(R.string.title_wishlist_productslist));

        setContentView(R.layout.fragment_grid_products); 
		myView = getWindow().getDecorView().getRootView();

		// Controlli di interfaccia
		loading = ((ProgressBar) myView.findViewById(R.id.loading));
		griglia = (GridLayout) myView.findViewById(R.id.elencoProdotti);
		noproductinwishlistMessage = (TextView)myView.findViewById(R.id.noproductinwishlistMessage);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Carico i dati del prodotto; the one count stands for the grid while it is built
		imagesToLoad = 1;
		productsList = new ArrayList<Product>();
		
		griglia.removeAllViews();

		// Leggo la wishlist
		for (String pid : DAL.getInstance().getWishList(DAL.WISHLIST_TYPE_PRODUCT)) {
			productsList.add(DAL.getInstance().getProduct(pid));
		}

		if ((productsList != null) && (productsList.toArray().length > 0)) {
	        loading.setVisibility(View.VISIBLE);
			noproductinwishlistMessage.setVisibility(View.GONE);
			
	        // Numero di prodotti per riga da visualizzare
	        int prodsPerRow = 1;
	        if (Utils.getInstance().isLargeLayout(this)) {
	        	prodsPerRow = 2;
	        }
	
	        griglia.setColumnCount(prodsPerRow);
	
	        //Inserisco i dati nel template del prodotto
	        for (int prodCounter=0; prodCounter < productsList.toArray().length; prodCounter++) {
				// Get the Product
				final Product tmpProd = productsList.get(prodCounter);
	
				// Inserico il prodotto nella cella
				LayoutInflater vi = (LayoutInflater) myView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				FrameLayout prodThumb = (FrameLayout) vi.inflate(R.layout.product_thumb, null);
				prodThumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Navigo sulla schermata del prodotto
						Navigation.getInstance().navigateProduct("", tmpProd.getIdentifier());
					}
				});
	
				// Create the layout params for this thumbnail
				GridLayout.LayoutParams lparams = new GridLayout.LayoutParams();
	
				int w = Utils.getInstance().getResolutionDp(this).x;
				int h;
	
				// If smart layout 
		    	if (Utils.getInstance().getLayoutSize(this) == 1) {
					w = w;		// 100%
		    	}
		    	else {
		    		// On any layout size other than 1, each cell takes half the width in dp.
		    		w = (int)(w * 0.5f);	// Medium or Large layout
		    	}
	
				DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
				// Turns dp into pixels. For example, 400 dp at half width on a density of 2.0
				// gives 400 px, and the height is then 300 px at 4:3.
				w = (int) (w * displayMetrics.density);
	
				h = (int)(w * 0.75f);
	
				// Impostazione della griglia
				lparams.width = w;
				lparams.height = h;
	
				prodThumb.setLayoutParams(lparams);
	
				// Applico i padding
				int padLeft = 0, padTop = 0, padRight = 0, padBottom = 0;
	
				// A right padding of 1 px on the first column makes a thin gap between columns; a
				// bottom padding on every row but the last separates the rows.
				if (Utils.getInstance().isFirstColumn(prodCounter, prodsPerRow)) {
					padRight = 1;
				}
	
				if (Utils.getInstance().isLastRow(prodCounter, productsList.toArray().length, prodsPerRow)) {
					padBottom = 0;
				}
				else {
					padBottom = 1;
				}
	
				prodThumb.setPadding(padLeft, padTop, padRight, padBottom);
	
				// And get in into the cell
				Image imageObj = DAL.getInstance().getImage(tmpProd.getThumbUrl());
	
				ImageView img = (ImageView)prodThumb.findViewById(R.id.imageThumb);
				// The image takes 80% of the cell, so a 400x300 cell gives a 320x240 image.
				img.getLayoutParams().width = (int)(w * 0.8f);
				img.getLayoutParams().height = (int)(h * 0.8f);
	
				// A product with no Image record never adds to imagesToLoad.
				if (imageObj != null) {
					checkAndLoadImage(img, imageObj);
				}
	
				TextView tt = (TextView)prodThumb.findViewById(R.id.thumbText);
				tt.setText(tmpProd.getTitle());
	
				griglia.addView(prodThumb);
	        }
	        // The grid is built: the spinner hides once the images asked for are in.
	        imageLoaded();
		} // Wishlist is not empty
		else {
			noproductinwishlistMessage.setVisibility(View.VISIBLE);
			loading.setVisibility(View.INVISIBLE);
		}
	}

	protected void checkAndLoadImage(ImageView iv, Image img) {
		// The count goes up before any load; the grid's own count keeps a load that finishes at
		// once from bringing it to zero while later images are still to come.
		imagesToLoad++;

		boolean isOK = false;
		final String imgPath = img.getFile();

		iv.setAdjustViewBounds(true);

		if (img.isDownloaded() && (imgPath != null) && imgPath.length() > 0) {
			File imageFile = new File(imgPath);
			if (imageFile.exists()) {
				iv.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
				imageLoaded();

				isOK = true;
			}
		}

		if (!isOK) {
	        DownloadImageAsync myDL = new DownloadImageAsync(this, iv, img);
	        myDL.setControlProcessListener(new ControlProcessListener() {
	        	@Override
				public void ProcessUpdate(int PercentageDone) {
					
				}

	        	@Override
				public void ProcessingIsDone(boolean blnProcessIsFinished) {
					// The download reports back from a background thread, while the counter and
					// the spinner must only be changed on the main thread.
					runOnUiThread(
						new Runnable() {
							@Override
							public void run() {
								// The count goes down whatever blnProcessIsFinished says, so a
								// failed download still lets the spinner hide.
								imageLoaded();
							}
						}
					);
				}

	        	@Override
				public void ProcessUpdateString(String strProgress) {
					
				}
			});

			// Passo l'url dell'immagine come parametro al asincrono
	        myDL.execute(img.getUrl());
		}
	}

	protected void imageLoaded() {
		imagesToLoad--;

		if (imagesToLoad == 0) {
			loading.setVisibility(View.INVISIBLE);
		}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
