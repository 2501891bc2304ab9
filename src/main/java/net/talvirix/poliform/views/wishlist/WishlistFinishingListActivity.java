/*
 * Lists the finishings in the wishlist as thumbnails, one per wishlist code, in one column or in
 * two on extra-large screens, and shows a message when the wishlist is empty. Each onResume resets
 * the layout and calls buildContent. That method resolves every code into a finishing and its
 * image, fills an inflated element with a caption and a group subtitle, and loads the thumbnail
 * from disk or by an async download. Each thumbnail keeps its 1-based position in its info string,
 * and tapping it passes that position to the gallery. This screen and the gallery set DataDeposit
 * flags for each other to choose the slide direction.
 */
package net.talvirix.poliform.views.wishlist;

import android.annotation.SuppressLint;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TLinearLayout;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Finishing;
import net.talvirix.poliform.dal.FinishingWithImage;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

/**
 * Finishing list screen controller dealing with wishlist item
 */

public class WishlistFinishingListActivity extends Activity {
	/**
	 * Number of thumbnails still loading; raised per image in checkAndLoadImage and lowered in
	 * imageLoaded.
	 */
	protected int imagesToLoad;
	protected LayoutInflater vi;
	protected LinearLayout tableListThumbs;
	protected LinearLayout.LayoutParams linLayoutParam;
	/**
	 * True on extra-large layouts, where two thumbnails share each row.
	 */
	protected boolean isDoubleColumn;
	/**
	 * Thumbnail params; buildContent sets their width in pixels.
	 */
	protected LinearLayout.LayoutParams lparams;
	protected LinearLayout.LayoutParams lpi;
	protected LinearLayout thumbsContainer;
	protected TextView nofinishinginwishlistMessage;
	/**
	 * One entry per wishlist code, in wishlist order, which is also the page order the gallery
	 * uses.
	 */
	protected ArrayList<FinishingWithImage> finishingWithImages;
	protected TLinearLayout thumb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//back arrow animation
		if (DataDeposit.seenWishlistFinishingsGallery) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else {
			DataDeposit.lastFilter = this.getString(R.string.allFinishings);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		DataDeposit.seenWishlistFinishingsGallery = false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wishlist_finishing_list, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed with no action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onResume() {
		super.onResume();
		// loading the screen
		setContentView(R.layout.activity_wishlist_finishing_list);

		// hooking the main view components
		nofinishinginwishlistMessage = (TextView) findViewById(R.id.nofinishinginwishlistMessage);
		tableListThumbs = (LinearLayout) findViewById(R.id.tableListThumbs);

		// setting the actionbar
		ActionBar actionBar = getActionBar();
		Utils.getInstance().setActionbarBackIcon(actionBar);
		Utils.getInstance().showActionBarTitle(this, actionBar,
				getString(R.string.title_wishlist_finishingslist));
		// building the screen content
		this.buildContent();
	}

	@SuppressLint("CommitPrefEdits")
	
	//builds the content once we started the activity
	private void buildContent() {
		this.imagesToLoad = 0;
		// Keeps the first child of the container and drops every thumbnail row added after it by a
		// previous build.
		while (tableListThumbs.getChildCount() > 1)
			tableListThumbs.removeViewAt(1);
		this.finishingWithImages = new ArrayList<FinishingWithImage>();
		//building the finishing with image list
		for (String codeID : DAL.getInstance().getWishList(DAL.WISHLIST_TYPE_FINISHING)) {
			// Codes look like "finishingId|imageId"; the pipe is quoted because split takes a
			// regex.
			String[] arrtmp = codeID.split(Pattern.quote("|"));
			Finishing tmpFin = DAL.getInstance().getFinishing(arrtmp[0]);
			Image tmpImg = DAL.getInstance().getImage(arrtmp[1]);
			FinishingWithImage tmpFI = new FinishingWithImage(tmpFin, tmpImg);
			this.finishingWithImages.add(tmpFI);
		}

		if (this.finishingWithImages.size() > 0) {
			linLayoutParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lpi = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lparams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			isDoubleColumn = Utils.getInstance().isExtraLargeLayout(this);

			vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The screen width in dp is halved on extra-large screens and then converted to
			// pixels. For example, 800dp at density 2 gives 800 * 0.5 * 2 = 800px per thumbnail;
			// each compound multiply truncates back to int.
			int w = Utils.getInstance().getResolutionDp(this).x;
			DisplayMetrics m = getResources().getDisplayMetrics();
			if (Utils.getInstance().isExtraLargeLayout(this)) {
				w *= 0.5f;
			}
			w *= (m.density);

			lparams.width = w;

			String titleStr;
			String subTitle;
			thumbsContainer = new LinearLayout(this);
			thumb = new TLinearLayout(this);
			// c is the 1-based position of the finishing, used for grouping rows and as the start
			// index of the gallery.
			int c = 1;
			thumbsContainer = new LinearLayout(this);
			for (FinishingWithImage f_i : this.finishingWithImages) {
				// A single column starts a new row for every item; a double column starts one only
				// at odd c, so items 1 and 2 share a row, as do 3 and 4.
				if ((c % 2 == 1 && isDoubleColumn) || !isDoubleColumn) {
					thumbsContainer = new LinearLayout(this);
					thumbsContainer.setOrientation(LinearLayout.HORIZONTAL);
					thumbsContainer.setLayoutParams(lpi);
				}

				thumb = (TLinearLayout) vi.inflate(
						R.layout.finitura_element_wish, null);
				thumb.setLayoutParams(lparams);

				titleStr = f_i.getFinishing().getTitle();
				// The info string is title|identifier|c; openFinishingGallery reads the third
				// field.
				thumb.setInfoString(titleStr.trim() + "|"
						+ f_i.getFinishing().getIdentifier() + "|" + c);

				((TextView) thumb.findViewById(R.id.finituraName)).setText(
						Utils.getInstance().capitalize(
								f_i.getImage().getCaption()));

				subTitle = f_i.getFinishing().getTitle();
				// When the finishing title only repeats the image caption it is dropped, leaving
				// just the group name; otherwise the subtitle reads "group > title".
				if (subTitle.equalsIgnoreCase(f_i.getImage().getCaption())) {
					subTitle = "";
				}
				if (subTitle.length() > 0) {
					subTitle = Utils.getInstance().getFinishingGroupOrParentName(
							f_i.getFinishing().getFinishingGroupIdentifier())
							+ " > " + subTitle;
				} else {
					subTitle = Utils.getInstance().getFinishingGroupOrParentName(
							f_i.getFinishing().getFinishingGroupIdentifier());
				}
				((TextView) thumb.findViewById(R.id.imageName)).setText(Utils
						.getInstance().capitalize(subTitle));

				ImageView imgThumb = (ImageView) thumb
						.findViewById(R.id.finituraImageThumb);
				// load the thumbnail image
				Image image = f_i.getImage();
				this.checkAndLoadImage(imgThumb, image);
				// set the click listener
				thumb.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TLinearLayout me = (TLinearLayout) v;
						Utils.getInstance().Trace(me.getInfoString());
						openFinishingGallery(me.getInfoString());
					}
				});
				// add finishing element to row
				thumbsContainer.addView(thumb);
				// add the row to the list on its first element or in single column layout
				if ((c % 2 == 1 && isDoubleColumn) || !isDoubleColumn) {
					tableListThumbs.addView(thumbsContainer);
				}
				c++;
			}
		}
		// The empty-wishlist message shows only when no finishing was built.
		nofinishinginwishlistMessage
				.setVisibility(finishingWithImages.size() > 0 ? View.GONE
						: View.VISIBLE);
	}

	// show the image from disk if already downloaded,
	// otherwise download it
	protected void checkAndLoadImage(ImageView iv, Image img) {

		// Counted before the load starts, so both the disk path and the download path can
		// decrement it.
		this.imagesToLoad++;

		boolean isOK = false;
		String imgPath = img.getFile();

		iv.setAdjustViewBounds(true);

		// check if the image is already loaded and present on disk
		if (img.isDownloaded() && (imgPath != null) && (imgPath.length() > 0)) {
			File tmpFile = new File(imgPath);
			if (tmpFile.exists()) {
				iv.setImageBitmap(BitmapFactory.decodeFile(tmpFile
						.getAbsolutePath()));
				this.imageLoaded();
				isOK = true;
			}
		}
		// otherwise we launch an async download of it
		// and we display it asap
		if (!isOK) {
			// The download task receives the ImageView to fill, and its completion callback
			// decrements the counter.
			DownloadImageAsync myDL = new DownloadImageAsync(this, iv, img);
			myDL.setControlProcessListener(new ControlProcessListener() {

				@Override
				public void ProcessUpdate(int perc) {
				}

				@Override
				public void ProcessUpdateString(String str) {
				}

				@Override
				public void ProcessingIsDone(boolean b) {
					// Runs the counter update on the UI thread, where the disk path also runs it.
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							imageLoaded();
						}
					});
				}
			});
			myDL.execute(img.getUrl());
		}
	}

	protected void imageLoaded() {
		this.imagesToLoad--;
	};

	// opens the Finishing Gallery Activity
	private void openFinishingGallery(String infoString) {
		// Records that the finishing detail page is skipped on the way to the gallery.
		DataDeposit.finishingDetailSkipped = true;
		// Splits the info string on the pipe character and takes the third field, the 1-based
		// position c, which the gallery converts to a 0-based page.
		String myIndex = infoString.split("[\\x7C]")[2];
		Navigation.getInstance().navigateWishlistFinishingGallery(
				Integer.parseInt(myIndex));

	}

}
