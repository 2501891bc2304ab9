/*
 * Full-screen gallery. The extra "galleryID" is either a product gallery id, whose images it
 * shows, or "printCategoryId|index" from the advertising page, whose prints it shows by their
 * large images, counted as that page counts them: a print without one is an empty page. It opens
 * at DataDeposit.galleyPosition, pages with a ViewPager, and shows a dot per image and the caption
 * of the current one.
 */
package net.talvirix.poliform.views.products;

import android.app.ActionBar;
import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.Print;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;

public class GalleryActivity extends Activity {

	/**
	 * Filled in onCreate from the prints or from the product gallery; an entry can be null, and
	 * then the adapter shows an empty page and updatePallini a blank caption.
	 */
	private ArrayList<Image> images = new ArrayList<Image>();
	private ViewPager mPager;
	private LinearLayout palliniholder;
	private TextView didascalia;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The slide-in animation is used only when a navigation command opened the gallery; the
		// flag is cleared afterwards so it does not carry over to the next activity.
		if (DataDeposit.isNavigationCommand)
			overridePendingTransition(R.anim.in_from_bottom, R.anim.alpha_out);
		DataDeposit.isNavigationCommand = false;
		setContentView(R.layout.activity_gallery);

		// getExtras is read with no null check, so the intent must carry the extra.
		String galleryID = getIntent().getExtras().getString("galleryID");
		String title;
		if (galleryID.indexOf('|') > -1) {
			// the prints of an advertising campaign, by their large images
			String printCategoryId = galleryID.split(Pattern.quote("|"))[0];
			for (Print print : DAL.getInstance().getAllPrints(printCategoryId))
				images.add(DAL.getInstance().getImage(print.getImageUrl()));
			title = DAL.getInstance().getPrintCategory(printCategoryId).getTitle();
		} else {
			// This branch replaces the list with the one DAL returns.
			images = DAL.getInstance().getAllImagesFromGallery(galleryID);
			title = DAL.getInstance().getProductGallery(galleryID).getTitle();
		}

		ActionBar actionBar = getActionBar();
		Utils.getInstance().setActionbarBackIcon(actionBar);
		Utils.getInstance().showActionBarTitle(this, actionBar, title);

		palliniholder = (LinearLayout) findViewById(R.id.palliniholder);
		didascalia = (TextView) findViewById(R.id.didascaliatext);
		mPager = (ViewPager) findViewById(R.id.pager);
		mPager.setAdapter(new GalleryAdapter());
		// A stored position past the end is clamped to the last page, or to 0 for an empty
		// gallery; e.g. 7 with 5 images becomes 4.
		if (DataDeposit.galleyPosition >= images.size())
			DataDeposit.galleyPosition = Math.max(images.size() - 1, 0);
		mPager.setCurrentItem(DataDeposit.galleyPosition);
		// The listener is set after setCurrentItem, so the first move does not reach it;
		// updatePallini is called directly for it instead.
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				DataDeposit.galleyPosition = position;
				updatePallini(position);
			}
		});
		updatePallini(DataDeposit.galleyPosition);
	}

	/**
	 * One dot per image, the current one opaque, and the current image's caption.
	 */
	private void updatePallini(int position) {
		// The dots are rebuilt on every page change; with no images the row stays empty and, since
		// 0 is not below a size of 0, the caption is blank.
		palliniholder.removeAllViews();
		for (int i = 0; i < images.size(); i++) {
			ImageView pallino = new ImageView(this);
			LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Margins are in pixels: 10 on each side of every dot.
			li.setMargins(10, 0, 10, 0);
			pallino.setLayoutParams(li);
			pallino.setImageResource(R.drawable.circle_white);
			pallino.setAlpha(i == position ? 1.0f : 0.25f);
			palliniholder.addView(pallino);
		}
		didascalia.setText(position < images.size() && images.get(position) != null ? images.get(position).getCaption() : "");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home goes back like the back key and consumes the event.
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Each page object is its own inflated view, which is why isViewFromObject compares by
	 * identity and destroyItem removes that same view.
	 */
	private class GalleryAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return images.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(GalleryActivity.this).inflate(R.layout.layout_fullscreen_image, container, false);
			final ImageView imgDisplay = (ImageView) page.findViewById(R.id.imgDisplay);
			container.addView(page);
			Image img = images.get(position);
			// A null entry still gets its page, already added to the container, so the pager's
			// positions stay in step with the list.
			if (img == null)
				return page;
			File imageFile = new File(img.getFile());
			// a copy on disk is shown at once, otherwise it is downloaded into the view
			if (img.isDownloaded() && imageFile.exists()) {
				imgDisplay.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
			} else {
				DownloadImageAsync myDL = new DownloadImageAsync(GalleryActivity.this, imgDisplay, img);
				myDL.setControlProcessListener(new ControlProcessListener() {
					@Override
					public void ProcessingIsDone(boolean blnProcessIsFinished) {
					}

					@Override
					public void ProcessUpdate(int percentage) {
					}

					@Override
					public void ProcessUpdateString(String progress) {
					}
				});
				// The download is started from the image's url and runs on its own; the page is
				// returned at once.
				myDL.execute(img.getUrl());
			}
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
