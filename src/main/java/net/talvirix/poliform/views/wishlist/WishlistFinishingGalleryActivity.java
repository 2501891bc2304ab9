/*
 * Shows the images of the finishing wishlist in a swipeable pager, with one page per wishlist
 * entry, a row of dots marking the position and a star button that adds or removes the current
 * entry. onCreate turns the 1-based start index from the intent into a 0-based page and stores it
 * in DataDeposit.galleyPosition. onResume reads that page back, rebuilds the image list and the
 * layout, and then bind() attaches the adapter. Each page change goes through updatePallini, which
 * sets currentIndex, redraws the dots and calls refreshWishStatus. The images list and wishList
 * share order and length, so currentIndex indexes both.
 */
package net.talvirix.poliform.views.wishlist;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.regex.Pattern;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Finishing;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.products.FinishingImageAdapter;

/**
 * Finishing gallery detail page after pressing the finishing thumbnail on the
 * finishing list screen passing page index and displays the images in order
 */

public class WishlistFinishingGalleryActivity extends Activity {
	/**
	 * Created in bind(); onSaveInstanceState copies its current page into
	 * DataDeposit.galleyPosition.
	 */
	private ViewPager mPager;
	/**
	 * One image per wishlist entry, in wishlist order, rebuilt on every onResume.
	 */
	private ArrayList<Image> images;
	private LinearLayout palliniholder;
	private FinishingImageAdapter mPagerAdapter;
	private Finishing finishing;
	/**
	 * 0-based page on screen; loaded from DataDeposit in onResume, clamped in bind() and updated
	 * on each page selection by updatePallini.
	 */
	private int currentIndex = 0;
	private ImageView btnWish;
	/**
	 * Wishlist codes of the form "finishingId|imageId"; position i matches images.get(i).
	 */
	private ArrayList<String> wishList;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//set the view animation
		if (DataDeposit.isNavigationCommand) {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		DataDeposit.isNavigationCommand = false;

		// Tells the finishing list that it is being returned to from this gallery, so it plays the
		// backward animation.
		DataDeposit.seenWishlistFinishingsGallery = true;

		currentIndex = 0;
		
		//getting the index
		Bundle b = getIntent().getExtras();
		if (b != null) {
			// The list passes its 1-based counter, so tapping the third thumbnail sends 3 and the
			// pager opens on page 2.
			currentIndex = b.getInt("startIndex") - 1;
		}
		// The start page goes through DataDeposit because onResume reads the position from there,
		// not from the intent; a recreated activity keeps the page saved in onSaveInstanceState.
		if (savedInstanceState == null) DataDeposit.galleyPosition = this.currentIndex;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Takes the page from DataDeposit, where onCreate or onSaveInstanceState left it, not from
		// the field.
		this.currentIndex = DataDeposit.galleyPosition;

		images = new ArrayList<Image>();
		wishList = DAL.getInstance().getWishList(DAL.WISHLIST_TYPE_FINISHING);
		String[] arrtmp;
		//building the images array from current Wishlist
		for (String codeID : wishList) {
			// split takes a regex, so the pipe is quoted; element 1 is the image identifier.
			arrtmp = codeID.split(Pattern.quote("|"));
			images.add(DAL.getInstance().getImage(arrtmp[1]));
		}

		// The layout is set again on each resume, so every view reference below is looked up anew.
		setContentView(R.layout.activity_finishing_gallery);

		// bottom progress dots
		palliniholder = (LinearLayout) findViewById(R.id.palliniholder);

		ActionBar actionBar = getActionBar();
		// The custom action bar returns its buttons; the first one becomes the wishlist star.
		ArrayList<View> bottoni = Utils.getInstance().setCustomActionBar(this, actionBar, "FINISHGAL");
		Utils.getInstance().setActionbarBackIcon(actionBar);

		Utils.getInstance().showActionBarTitle(this, actionBar,
				getString(R.string.title_wishlist_finishingslist));

		if (bottoni != null && bottoni.toArray().length > 0) {
			btnWish = (ImageView) bottoni.get(0);

			btnWish.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The code toggled is the wishlist entry at the current page, which relies on
					// images and wishList having the same order and length; an empty wishlist has
					// none.
					if (wishList.isEmpty()) return;
					String code = wishList.get(currentIndex);
					if (DAL.getInstance().isInWishList(code, DAL.WISHLIST_TYPE_FINISHING)) {
						DAL.getInstance().removeFromWishList(code, DAL.WISHLIST_TYPE_FINISHING);
					} else {
						DAL.getInstance().addToWishList(code, DAL.WISHLIST_TYPE_FINISHING);
					}

					// Redraws the star for the toggled code; images is not changed here and is
					// only rebuilt on the next onResume.
					refreshWishStatus();
				}
			});
		}

		bind();

	}

	// updates the wishlist icon for the current image
	private void refreshWishStatus() {
		// Needs at least one image so currentIndex has a matching wishList entry; shows a full
		// star when the code is still wishlisted and an empty star otherwise.
		if (btnWish != null && images != null && images.size() > 0) {
			String code = wishList.get(currentIndex);
			if (DAL.getInstance().isInWishList(code, DAL.WISHLIST_TYPE_FINISHING)) {
				btnWish.setImageDrawable(getResources().getDrawable(R.drawable.btn_star_full));
			} else {
				btnWish.setImageDrawable(getResources().getDrawable(R.drawable.btn_star));
			}
		} else {
			Utils.getInstance().Trace("NESSUNA IMMAGINE");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the visible page in DataDeposit for onResume to read; nothing is written to
		// outState.
		DataDeposit.galleyPosition = mPager.getCurrentItem();
	}

	// bind the adapter with the ViewPager component
	private void bind() {
		// Clamps a start page past the end: index 5 with 3 images becomes 2, and with no images it
		// becomes -1, which updatePallini then stores as 0.
		if (this.currentIndex >= this.images.size()) {
			this.currentIndex = this.images.size() - 1;
		}

		mPagerAdapter = new FinishingImageAdapter(this, this.images);

		// ViewPager
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(mPagerAdapter);

		mPager.setCurrentItem(this.currentIndex);

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Each swipe updates currentIndex, the dots and the star through updatePallini.
				updatePallini(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Draws the dots and the star for the start page right after binding.
		this.updatePallini(this.currentIndex);
	}

	// refresh the bottom Progress dots
	private void updatePallini(int position) {
		// A negative page, as bind() produces for an empty list, is stored as 0.
		this.currentIndex = position > -1 ? position : 0;
		ImageView pallino;
		LayoutInflater vi = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The dots are rebuilt from scratch on every page change.
		this.palliniholder.removeAllViews();

		// Hides the dot row when more images exist than fit the screen size: over 15 on small, 23
		// on normal and 35 on large screens; any other size sets it visible.
		if (Utils.getInstance().getLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			if (this.images.size() > 15)
				this.palliniholder.setVisibility(View.GONE);
		} else if (Utils.getInstance().getLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			if (this.images.size() > 35)
				this.palliniholder.setVisibility(View.GONE);
		} else if (Utils.getInstance().getLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			if (this.images.size() > 23)
				this.palliniholder.setVisibility(View.GONE);
		} else {
			this.palliniholder.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < this.images.size(); i++) {
			float alp;
			// The dot for the current page is opaque and every other dot has quarter alpha.
			if (i == position) {
				alp = 1f;
			} else {
				alp = .25f;
			}
			LinearLayout.LayoutParams li;

			li = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			int i1;
			// Small screens use a 5 pixel margin on each side of a dot and all others use 10.
			if (Utils.getInstance().getLayoutSize(this) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
				i1 = 5;
			} else {
				i1 = 10;
			}
			li.setMargins(i1, 0, i1, 0);

			pallino = new ImageView(this);
			pallino.setLayoutParams(li);

			pallino.setImageDrawable(getResources().getDrawable(
					R.drawable.circle_white));
			pallino.setAlpha(alp);

			this.palliniholder.addView(pallino);
		}

		// Keeps the star in step with the page just selected.
		this.refreshWishStatus();
	}
}
