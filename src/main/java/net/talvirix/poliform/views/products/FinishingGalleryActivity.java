/*
 * Pages through the images of one finishing's variants in a ViewPager, with a row of dots marking
 * the current page and a star that toggles the current image in the wish list. The composite id
 * "finishingId|photoIndex" comes from the intent or DataDeposit, and the one-based photoIndex
 * becomes DataDeposit.galleyPosition, the zero-based page bind() opens. onResume rebuilds the
 * image list and layout each time; when the finishing has no variant images and the detail screen
 * was skipped, it shows every image of the last finishing group instead. galleyPosition is also
 * written by onSaveInstanceState and by FinishingImageAdapter.
 */
package net.talvirix.poliform.views.products;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Finishing;
import net.talvirix.poliform.dal.FinishingGroup;
import net.talvirix.poliform.dal.FinishingWithImage;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;

public class FinishingGalleryActivity extends Activity {

	private String compositeId;
	private Finishing finishing;
	private LinearLayout palliniholder;
	
	/**
	 * Index into images of the page shown, kept by updatePallini and used to build wish list keys.
	 */
	private int currentIndex=0;
	private ImageView btnWish;
	
	private ViewPager mPager;
	private FinishingImageAdapter mPagerAdapter;
	private ArrayList<Image> images;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only a navigation command picks the right-to-left slide; setting seenFinishingGallery
		// makes the detail screen slide back the other way when it is created again.
		if (DataDeposit.isNavigationCommand) {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		
		DataDeposit.seenFinishingGallery=true;
		DataDeposit.isNavigationCommand=false;	
			
		
		compositeId="";
		Bundle b = getIntent().getExtras();
		if (b != null) {
			compositeId = b.getString("finishingId");
		}
		
		if (compositeId.equalsIgnoreCase("") || compositeId.length()==0) {
			compositeId = DataDeposit.lastFinishingGalleryID;
		} 
		// Computed after the fallback so a reopened gallery keeps its page: "F7|3" gives page 2.
		DataDeposit.galleyPosition=this.photoIndex()-1;

		DataDeposit.lastFinishingGalleryID=compositeId;
		
	}

	@Override	
	public void onResume() {
		super.onResume();
		finishing = DAL.getInstance().getFinishing(finishingId());
		ArrayList<Finishing> varianti = DAL.getInstance().getAllFinishingsByFinParentId(finishing.getIdentifier());				
		
		images=new ArrayList<Image>();
		
		if (varianti != null && varianti.toArray().length > 0) {
			
			
			for (final Finishing fi : varianti) {				
				Image image = DAL.getInstance().getFinishingImage(fi.getIdentifier(), false);
				images.add(image);
			}			
		}
		
		String titleForBar=finishing.getTitle();
		
		// The group fallback applies only when no variant image was found; the bar then shows the
		// group title, and group entries without an image are left out.
		if(images.size()==0 && DataDeposit.finishingDetailSkipped ) {
			FinishingGroup fg=DAL.getInstance().getFinishingGroup(DataDeposit.lastFinishingGroupID);
			titleForBar=fg.getTitle();
			ArrayList<FinishingWithImage> finishingWithImages = DAL.getInstance().getAllFinishingsAndImagesByFinGroupId(fg.getIdentifier(), false);
			if (finishingWithImages != null && finishingWithImages.toArray().length > 0) {
				for (FinishingWithImage fi : finishingWithImages) {
					if (fi.getImage() != null) {
						images.add(fi.getImage());
					}
				}
			}
		}

		
		
		setContentView(R.layout.activity_finishing_gallery);
		palliniholder = (LinearLayout) findViewById(R.id.palliniholder);
		
		// Get ActionBars
		ActionBar actionBar = getActionBar();
		
		
		// The first view returned by the custom bar is used as the wish star.
		ArrayList<View> bottoni=Utils.getInstance().setCustomActionBar(this,actionBar, "FINISHGAL");
		
		Utils.getInstance().setActionbarBackIcon(actionBar);
		Utils.getInstance().showActionBarTitle(this, actionBar, titleForBar);


		if( bottoni!=null && bottoni.toArray().length > 0){
			btnWish=(ImageView)bottoni.get(0);
			btnWish.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					// The wish list key is "finishingIdentifier|imageUrl" in list 0, so the same
					// image under two finishings counts as two entries; a click toggles membership
					// and redraws the star. With no images there is nothing to wish for.
					if (images.isEmpty()) return;
					String code=finishing.getIdentifier()+"|"+images.get(currentIndex).getUrl();
					if( DAL.getInstance().isInWishList(code, DAL.WISHLIST_TYPE_FINISHING)==true){
						DAL.getInstance().removeFromWishList(code,DAL.WISHLIST_TYPE_FINISHING);
					}else{
						DAL.getInstance().addToWishList(code,DAL.WISHLIST_TYPE_FINISHING);
					}					
					refreshWishStatus();				
				}
			});
		}
		
		
		bind();
		
	}

	/**
	 * The star shows full when the current image's key is in the wish list; with no images it only
	 * traces.
	 */
	private void refreshWishStatus() {
		if(btnWish!=null && images!=null && images.size()>0){
			String code=finishing.getIdentifier()+"|"+images.get(currentIndex).getUrl();
			if( DAL.getInstance().isInWishList(code, DAL.WISHLIST_TYPE_FINISHING)==true){
				 btnWish.setImageDrawable(getResources().getDrawable(R.drawable.btn_star_full));
			}else{
				 btnWish.setImageDrawable(getResources().getDrawable(R.drawable.btn_star));
			}
		}else{
			Utils.getInstance().Trace("NESSUNA IMMAGINE");
		}
		
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the current page so that resuming this same instance, which rebuilds the pager in
		// bind(), reopens it; a new instance takes the page from photoIndex in onCreate instead.
		DataDeposit.galleyPosition=mPager.getCurrentItem();

	}
	
	private void bind() {
		
		// Clamps a stale position to the last page, so 7 with five images becomes 4; with no
		// images it becomes -1, which updatePallini treats as 0 for currentIndex.
		if(DataDeposit.galleyPosition>=images.toArray().length){
			DataDeposit.galleyPosition=images.toArray().length-1;
		}
					
		mPagerAdapter = new FinishingImageAdapter(this, images);
		mPager = ((ViewPager) findViewById(R.id.pager));
		mPager.setAdapter(mPagerAdapter);
		mPager.setCurrentItem(DataDeposit.galleyPosition);
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// This method will be invoked when a new page becomes selected.
			@Override
			public void onPageSelected(int position) {
				updatePallini(position);
			}

			// This method will be invoked when the current page is scrolled
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			// Called when the scroll state changes:
			// SCROLL_STATE_IDLE, SCROLL_STATE_DRAGGING, SCROLL_STATE_SETTLING
			@Override
			public void onPageScrollStateChanged(int state) {
			}			
		});
		
		updatePallini(DataDeposit.galleyPosition);
					
	}
	
	private void updatePallini(int position) {
		// A negative position maps to 0 for currentIndex, while the dot loop still compares
		// against the raw position.
		currentIndex=(position>-1) ? position : 0;
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		float alp;
		palliniholder.removeAllViews();
		
		// Dots are hidden when there are too many to fit: over 15 on small screens, 23 on normal,
		// 35 on large; other sizes always show them. The dots are still added while hidden.
		if (Utils.getInstance().getLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			if(images.size()>15){
				palliniholder.setVisibility(View.GONE);
			}	
		}else if (Utils.getInstance().getLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			if(images.size()>35){
				palliniholder.setVisibility(View.GONE);
			}
		}else if (Utils.getInstance().getLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			if(images.size()>23){
				palliniholder.setVisibility(View.GONE);
			}
		}else{
			palliniholder.setVisibility(View.VISIBLE);
		}
		
		// The selected dot is opaque and the rest at quarter alpha: position 2 of four gives 0.25,
		// 0.25, 1, 0.25.
		for (int i = 0; i < images.size(); i++) {
			if (i == position) {
				alp = 1.0f;
			} else {
				alp = 0.25f;
			}
			LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			int i1=10;
			if (Utils.getInstance().getLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				i1=5;
			}
			li.setMargins(i1, 0, i1, 0);
			ImageView pallino = new ImageView(this);
			pallino.setLayoutParams(li);
			pallino.setImageDrawable(getResources().getDrawable(R.drawable.circle_white));
			pallino.setAlpha(alp);
			palliniholder.addView(pallino);
		}

		// Redraws the star because currentIndex may now point at a different image.
		refreshWishStatus();
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.finishing_gallery, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection
		switch (item.getItemId()) {		
		case android.R.id.home:
			// When the detail screen was skipped or the gallery came from the wish list, Home acts
			// as Back with a reverse slide instead of going to the parent.
			if(DataDeposit.finishingDetailSkipped  || DataDeposit.seenWishlistFinishingsList){
				super.onBackPressed();
				overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
				return true;
			}
			NavUtils.navigateUpFromSameTask(this);
			break;
		default:
			break;
		}

		return super.onOptionsItemSelected(item);
	}
	
	
	private String finishingId() {
		String fId = compositeId.split("[\\x7C]")[0];
		return fId;
	}		


	private int photoIndex() {
		// The second part must be an integer or parseInt throws; it is one-based.
		String tit = compositeId.split("[\\x7C]")[1];
		return Integer.parseInt(tit);
	}	
	
}
