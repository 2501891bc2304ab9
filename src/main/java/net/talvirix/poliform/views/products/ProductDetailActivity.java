/*
 * Shows one product's detail screen. onCreate takes the product id from the intent extras, or from
 * the last id kept in DataDeposit, and loads the product with its galleries, sections and parts
 * from DAL once. Each onResume rebuilds the title, wishlist and PDF buttons, the HTML description
 * and a submenu table. The submenu lists galleries with the photogallery first, then sections with
 * collapsible child tables, then a collapsible finishings list; taps go through Navigation while a
 * large spinner shows. Static DataDeposit flags reopen the list the user last came back from, and
 * they are cleared after each rebuild.
 */
package net.talvirix.poliform.views.products;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TImageView;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.Product;
import net.talvirix.poliform.dal.ProductGallery;
import net.talvirix.poliform.dal.ProductPart;
import net.talvirix.poliform.dal.ProductSection;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

public class ProductDetailActivity extends Activity {
	private ProgressBar loading;
	private ProgressBar loadingBig;
	private TImageView mainImage;
	/**
	 * Count of main-image loads still pending. checkAndLoadImage adds one and imageLoaded removes
	 * one; the small spinner is hidden when the count reaches zero.
	 */
	private int imagesToLoad;
	private TextView prodTitle, prodSubtitle;
	private ImageView wishListStar;
	private LinearLayout btnToggleWishlist, btnViewPDF;
	private TextView wishListText, prodMainText;
	private ImageView btnGallery;
	
	/**
	 * Comes from the "prd_id" extra, or from DataDeposit.lastProductID when the activity starts
	 * without extras.
	 */
	private String prd_id;

	private Product myProduct;
	private ArrayList<ProductGallery> productGalleries;
	private ArrayList<ProductSection> productSections;
	private ArrayList<ProductPart> productParts;
	/**
	 * accessoriesTable points to the child table built last, so with several sections that have
	 * children only that one is collapsed by the finishings header. subMenu is found again on
	 * every rebuild.
	 */
	private TableLayout accessoriesTable, subMenu, finishingTable;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Marks that a product screen is open and clears both finishing flags before the id is
		// resolved.
		DataDeposit.seenFinishingDetail = false;
		DataDeposit.seenFinishingGallery = false;
		DataDeposit.seenProduct = true;

		Bundle b = getIntent().getExtras();

		// With no extras the screen falls back to the last product shown; storing the id again
		// below keeps that fallback current for the next start.
		prd_id = b != null ? b.getString("prd_id") : DataDeposit.lastProductID; 

		DataDeposit.lastProductID = prd_id;

		// fetchData reads myProduct's identifier, so it must run after this lookup. The data is
		// loaded once per creation, while the views are rebuilt on each resume.
		myProduct = DAL.getInstance().getProduct(prd_id);
		fetchData();

		// No extras gives the backward slide (in from the left); a start with extras slides in
		// from the right.
		if (b == null) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		setContentView(R.layout.activity_product_detail);
		
		prodTitle = (TextView) findViewById(R.id.prodTitle);
		prodSubtitle = (TextView) findViewById(R.id.prodSubtitle);

		loading = (ProgressBar) findViewById(R.id.mainloading);
		loadingBig = (ProgressBar) findViewById(R.id.loadingBig);

		mainImage = (TImageView) findViewById(R.id.mainImage);

		wishListStar = (ImageView) findViewById(R.id.btnWishListStar);
		wishListText = (TextView) findViewById(R.id.addtowishlistText);
		btnToggleWishlist = (LinearLayout) findViewById(R.id.btnToggleWishlist);
		btnViewPDF = (LinearLayout) findViewById(R.id.btnViewPDF);

		prodMainText = (TextView) findViewById(R.id.prodMainText);
		
		btnGallery = (ImageView) findViewById(R.id.btnGallery);
	}

	private void fetchData() {
		productGalleries = DAL.getInstance().getAllProductGalleries(myProduct.getIdentifier());
		productSections = DAL.getInstance().getProductSectionsByProductId(myProduct.getIdentifier());
		productParts= DAL.getInstance().getProductPartsByProductId(myProduct.getIdentifier());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds no items; returning true only lets the menu be shown.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        // After the wishlist product list was seen, Up acts as Back with the backward slide.
	        // Otherwise it goes to this activity's declared parent.
	        if (DataDeposit.seenWishlistProductList) {
	            super.onBackPressed();
	            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	            return true;
	        } else {
	            NavUtils.navigateUpFromSameTask(this);
	            return true;
	        }

	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Hides the large spinner that an open method showed before leaving, since the screen
		// resumes when the user returns.
		loadingBig.setVisibility(View.INVISIBLE);

		ActionBar actionBar = this.getActionBar();
		Utils.getInstance().setActionbarBackIcon(actionBar);
		// The title is read from DAL again by id, not from myProduct.
		Utils.getInstance().showActionBarTitle(this, actionBar, DAL.getInstance().getProduct(prd_id).getTitle());

		// Runs on every resume, so the wishlist state and the submenu reflect changes made while
		// this screen was hidden.
		bindInterfaceElements();
	}

	private void bindInterfaceElements() {
		// Looked up by the product's image URL. If no Image is found, the small spinner is hidden
		// again at once.
		Image mainPhoto = DAL.getInstance().getImage(myProduct.getImageUrl());
	
		// Shown before loading; checkAndLoadImage can hide it at once when the file is already on
		// disk.
		loading.setVisibility(View.VISIBLE);
		if (mainImage != null && mainPhoto != null) {
			checkAndLoadImage(mainImage, mainPhoto);
		} else {
			loading.setVisibility(View.INVISIBLE);
		}
		
		prodTitle.setText(myProduct.getTitle().toUpperCase());
		String sbt = myProduct.getDesigner().toUpperCase();
		// A space is added only after a non-empty designer. For example, "abc" and 2010 give "ABC
		// 2010", and an empty designer gives "2010".
		sbt += sbt.length() > 0 ? " " : "";
		sbt += myProduct.getYear();
		prodSubtitle.setText(sbt);

		refreshWishListButtonStatus();
		btnToggleWishlist.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles membership, always passing the same second argument 1, then redraws the
				// star and label from the new state.
				if (DAL.getInstance().isInWishList(myProduct.getIdentifier(), 1)) {
					DAL.getInstance().removeFromWishList(myProduct.getIdentifier(), 1);
				} else {
					DAL.getInstance().addToWishList(myProduct.getIdentifier(), 1);
				}
				refreshWishListButtonStatus();
			}
		});
		
		btnViewPDF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Context mContext = v.getContext();

				String pdfUrl = myProduct.getPdfUrl();

				// A trimmed URL longer than five characters counts as usable. The same test below
				// hides the button otherwise.
				if (pdfUrl.trim().length() > 5) {
					Intent pdfIntent = new Intent(mContext, ProductPDFViewerActivity.class);
					pdfIntent.putExtra("pdfUrl", pdfUrl);
					pdfIntent.putExtra("productTitle", myProduct.getTitle());
					mContext.startActivity(pdfIntent);
				}
			}
		});		
		String pdfUrl = myProduct.getPdfUrl();
		btnViewPDF.setVisibility((pdfUrl.trim().length() > 5)?View.VISIBLE:View.GONE);

		// The product text is stored as HTML and rendered with its markup.
		prodMainText.setText(Html.fromHtml(myProduct.getText()));
		btnGallery.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the gallery that DAL picks as the main one among this product's galleries.
				openGallery(DAL.getInstance().getMainGalleryID(productGalleries));
			}
		});
		
		LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		subMenu = (TableLayout)findViewById(R.id.productSubMenu);
		// Needed because this method runs on every resume; without it the rows would pile up each
		// time.
		subMenu.removeAllViews();

		// The first pass adds only galleries titled "Photogallery", ignoring case, so they head
		// the menu. The second pass adds the rest in their original order.
		for (final ProductGallery pg : productGalleries) {
			if (pg.getTitle().equalsIgnoreCase("Photogallery")) {
				LinearLayout riga = (LinearLayout)vi.inflate(R.layout.product_menu_item, null);

				((TextView)riga.findViewById(R.id.productSubMenuButtonLabel)).setText(pg.getTitle());

				riga.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openGallery(pg.getIdentifier());
					}
				});		
				subMenu.addView(riga);
				addSeparator(subMenu, 2);
			}
		}

		for (final ProductGallery pg : productGalleries) {
			if (!pg.getTitle().equalsIgnoreCase("Photogallery")) {
				LinearLayout riga = (LinearLayout)vi.inflate(R.layout.product_menu_item, null);

				((TextView)riga.findViewById(R.id.productSubMenuButtonLabel)).setText(pg.getTitle());

				riga.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openGallery(pg.getIdentifier());
					}
				});		
				subMenu.addView(riga);
				addSeparator(subMenu, 2);
			}
		}

		// Each section gets a header row. With children, a child table follows it. Without
		// children, the header opens the technical description or the dimensions when its title
		// matches those localized strings; any other title does nothing.
		for (final ProductSection ps : productSections) {
			LinearLayout riga = (LinearLayout)vi.inflate(R.layout.product_menu_item, null);

			((TextView)riga.findViewById(R.id.productSubMenuButtonLabel)).setText(ps.getTitle());
			subMenu.addView(riga);
			addSeparator(subMenu, 2);

			ArrayList<ProductSection> children = DAL.getInstance().getProductSectionsChildrenOf(ps.getIdentifier());

			if (children != null && children.toArray().length > 0) {
				int c = 0;

				accessoriesTable = new TableLayout(this);
				TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
						TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
				accessoriesTable.setLayoutParams(tableParams); 
				// Starts open only when the user has just come back from one of its children.
				accessoriesTable.setVisibility(DataDeposit.seenAccessories?View.VISIBLE:View.GONE);
				// Each header opens and closes its own sub-table, as it is shown now.
				final TableLayout sectionTable = accessoriesTable;

				riga.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Collapsing animates first and then hides; expanding shows first so the
						// slide-down is visible.
						if (sectionTable.getVisibility() == View.VISIBLE) {
							Utils.getInstance().slide_up(v.getContext(), sectionTable);
							sectionTable.setVisibility(View.GONE);
						} else {
							sectionTable.setVisibility(View.VISIBLE);
							Utils.getInstance().slide_down(v.getContext(), sectionTable);
						}
						// Any section header also slides the finishings list away.
						if (finishingTable != null) {
							Utils.getInstance().slide_up(v.getContext(), finishingTable);
							finishingTable.setVisibility(View.INVISIBLE);
						}
					}
				});

				for (final ProductSection productSection : children) {
					// One separator goes before the first child and one between neighbours, none
					// after the last. For example, three children give separators before 1, after
					// 1 and after 2.
					if (c == 0) {
						addSeparator(accessoriesTable,1);
					}
					riga = (LinearLayout)vi.inflate(R.layout.product_menu_subitem, null);
					((TextView)riga.findViewById(R.id.productSubMenuButtonLabel)).setText("- " + productSection.getTitle());
					((ImageView)riga.findViewById(R.id.productSubMenuButtonIcon)).setImageResource(R.drawable.btn_detail_simple);

					riga.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Set so the child table comes back open when the user returns here.
							DataDeposit.seenAccessories = true;
							openDimensions(productSection.getIdentifier());
						}
					});		

					accessoriesTable.addView(riga);

					if (c < children.toArray().length - 1) {
						addSeparator(accessoriesTable,1);
					}

					c++;
				}
				subMenu.addView(accessoriesTable);
			} else {
				riga.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (ps.getTitle().equalsIgnoreCase(getString(R.string.descrizionetecnica))) {
							openTechnicalDescription(ps.getIdentifier());
						}
						if (ps.getTitle().equalsIgnoreCase(getString(R.string.dimensioni))) {
							openDimensions(ps.getIdentifier());
						}
					}
				});	
			}
		}

		// FINITURE
		if (productParts != null && productParts.toArray().length > 0) {
			// Uses INVISIBLE, not GONE, when hidden, so the list keeps its layout space; the
			// section header below toggles between VISIBLE and INVISIBLE.
			finishingTable = new TableLayout(this);
			TableLayout.LayoutParams tableParams = new TableLayout.LayoutParams(
					TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);
			finishingTable.setLayoutParams(tableParams);
			finishingTable.setVisibility(DataDeposit.seenProductPart?View.VISIBLE:View.INVISIBLE);

			LinearLayout riga = (LinearLayout)vi.inflate(R.layout.product_menu_item, null);
			((TextView)riga.findViewById(R.id.productSubMenuButtonLabel)).setText(R.string.finiture);
			((ImageView)riga.findViewById(R.id.productSubMenuButtonIcon)).setImageResource(R.drawable.btn_finishings);

			riga.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The list is closed by the accessories header too, so it is toggled as it is
					// shown now.
					if (finishingTable.getVisibility() == View.VISIBLE) {
						finishingTable.setVisibility(View.INVISIBLE);
						Utils.getInstance().slide_up(v.getContext(), finishingTable);
					} else {
						Utils.getInstance().slide_down(v.getContext(), finishingTable);
						finishingTable.setVisibility(View.VISIBLE);
					}
					// Collapses only the child table built last, which accessoriesTable points to.
					if (accessoriesTable != null) {
						Utils.getInstance().slide_up(v.getContext(), accessoriesTable);
						accessoriesTable.setVisibility(View.GONE);
					}
				}
			});

			subMenu.addView(riga);

			int c = 0;

			// Same separator pattern as the section children.
			for (final ProductPart pp : productParts) {
				if (c == 0) {
					addSeparator(finishingTable,1);
				}
				riga = (LinearLayout)vi.inflate(R.layout.product_menu_subitem, null);
				((TextView)riga.findViewById(R.id.productSubMenuButtonLabel)).setText("- " + pp.getTitle());
				((ImageView)riga.findViewById(R.id.productSubMenuButtonIcon)).setImageResource(R.drawable.btn_detail_simple);

				riga.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.getInstance().Trace("CLiccato finitura (" + pp.getIdentifier() + ") " + pp.getTitle());
						// Set so the finishings list comes back open when the user returns here.
						DataDeposit.seenProductPart = true;
						openProductPart(pp.getIdentifier());
					}
				});

				finishingTable.addView(riga);

				if (c < productParts.toArray().length - 1) {
					addSeparator(finishingTable,1);
				}

				c++;
			}

			subMenu.addView(finishingTable);
		}	

		// Cleared after building, so the flags affect only the first rebuild after returning from
		// a child screen; later resumes show the lists collapsed.
		DataDeposit.seenAccessories = false;
		DataDeposit.seenProductPart = false;
	}

	/**
	 * Adds a full-width grey line whose height in pixels is thickness.
	 */
	private void addSeparator(TableLayout mainV, int thickness) {
		View v = new View(this);
		TableRow.LayoutParams lp = new TableRow.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, thickness); 
		v.setLayoutParams(lp);
		v.setBackgroundColor(Color.rgb(0xCC, 0xCC, 0xCC));
		mainV.addView(v);
	}

	private void openGallery(String galleryID) {
		// Stays visible until onResume hides it on return.
		loadingBig.setVisibility(View.VISIBLE);
		Navigation.getInstance().navigateGallery(galleryID);
	}
	
	private void openTechnicalDescription(String sectionId) {
		loadingBig.setVisibility(View.VISIBLE);
		Navigation.getInstance().navigateTechnicalDescription(sectionId);
	}
	
	private void openDimensions(String sectionId) {
		loadingBig.setVisibility(View.VISIBLE);
		Navigation.getInstance().navigateDimensions(sectionId);
	}

	private void openProductPart(String identifier) {
		loadingBig.setVisibility(View.VISIBLE);
		Navigation.getInstance().navigateProductPart(identifier);
	}

	/**
	 * Star image and label follow the current DAL wishlist state.
	 */
	private void refreshWishListButtonStatus() {
		if (DAL.getInstance().isInWishList(myProduct.getIdentifier(), 1)) {
			wishListStar.setImageResource(R.drawable.btn_wishlist_full);
			wishListText.setText(R.string.removefromwishlist);

		} else {
			wishListStar.setImageResource(R.drawable.btn_wishlist);
			wishListText.setText(R.string.addtowishlist);
		}
	}

	protected void checkAndLoadImage(ImageView iv, Image img) {
		// Counted before either path, so the single imageLoaded call from either branch balances
		// it.
		imagesToLoad ++;
		boolean isOK = false;

		String imgPath = img.getFile();
		// Decodes the file on the calling thread only when the image is marked downloaded, has a
		// path and the file exists. Otherwise it downloads from the image URL.
		if (img.isDownloaded() && imgPath != null && imgPath.length() > 0) {
			File imageFile = new File(imgPath);
			if (imageFile.exists()) {
				iv.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
				imageLoaded();
				isOK = true;
			}
		} 

		if (!isOK) {
			// Se non ho l'immagine o non è stata ben scaricata la scarico
			DownloadImageAsync myDL = new DownloadImageAsync(this, iv, img);
			myDL.setControlProcessListener(new ControlProcessListener() {

				@Override
				public void ProcessingIsDone(boolean blnProcessIsFinished) {
					// imageLoaded touches a view, so it is posted to the UI thread. It runs
					// whatever value the flag has.
					runOnUiThread(new Runnable() {						
						@Override
						public void run() {
							imageLoaded();							
						}
					});
				}

				@Override
				public void ProcessUpdate(int percentage) {}

				@Override
				public void ProcessUpdateString(String progress) {}				
			});
		    String[] imageURL = new String[]{img.getUrl()};
		    myDL.execute(imageURL);
		}
	}

	protected void imageLoaded() {
		// The count belongs to this instance and is never reset. Each resume adds one load and its
		// completion removes one.
		imagesToLoad --;
		if (imagesToLoad == 0) {
			this.loading.setVisibility(View.INVISIBLE);			
		}
	}
}
