/*
 * Feeds the home ViewPager with one page per position, each inflated from brand_item and showing a
 * background image plus an optional logo. The home images are read from DAL once, in the
 * constructor; instantiateItem passes the Image for each position to checkAndLoadImage.
 * checkAndLoadImage shows a file already on disk, or starts a background download that fills the
 * same ImageView. The inflated layout itself is the page key, so isViewFromObject and destroyItem
 * rely on its root being a FrameLayout.
 */
package net.talvirix.poliform.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.Brand;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.HomeImage;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.DataDeposit;

/**
 * classe adapter per il viewPager della home
 * 
 *
 */
public class BrandsImageAdapter extends PagerAdapter {

	/**
	 * A negative value means there is no page to rebuild, and refresh checks this before acting.
	 */
	private int currentPosition = -1;
	/**
	 * Holds the container from the latest instantiateItem call, so refresh can rebuild a page
	 * without the pager passing one in.
	 */
	private ViewGroup myContainer = null;
	private Activity _activity;
	private ArrayList<HomeImage> homeImages;
	private LayoutInflater inflater;
	private Brand currentBrand;
	/**
	 * Loaded once in the constructor.
	 */
	private List<Brand> allBrands;

	// constructor
	public BrandsImageAdapter(Activity activity) {
		this._activity = activity;
		allBrands = DAL.getInstance().getAllBrands();
		homeImages = DAL.getInstance().getAllHomeImages();
	}

	@Override
	public int getCount() {
		// Falls back to two pages while no home images are loaded; otherwise there is one page per
		// home image, e.g. five images give five pages.
		return ((homeImages == null) || (homeImages.size() == 0)) ? 2 : homeImages
				.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Works because instantiateItem returns the inflated view itself as the key object.
		return view == ((FrameLayout) object);
	}
	
	public void refresh()
	{
		// Does nothing until a container has been recorded and the stored position is zero or
		// more.
		if (currentPosition >-1 && myContainer != null)
			instantiateItem(myContainer, currentPosition);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		myContainer = container;
		// Declare Variables
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.brand_item, container,
				false);
		final ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.imgDisplay);
		final ImageView logo = (ImageView) viewLayout.findViewById(R.id.logo);
		Image imageObj = null;

		if ((homeImages != null) && homeImages.size() > 0)
			imageObj = homeImages.get(position).getImage();
		if (imageObj != null)
			checkAndLoadImage(imgDisplay, imageObj);
		
		// Positions 0, 1 and 2 each get their own drawable; any higher position keeps whatever the
		// layout sets on the logo view, and it is still made visible.
		if (DataDeposit.showBrandLogos)
		{
			// LOGO!
			switch (position)
			{
			case 0:
				logo.setImageDrawable(_activity.getResources().getDrawable(R.drawable.home_logo_poliform));
				break;
			case 1:
				logo.setImageDrawable(_activity.getResources().getDrawable(R.drawable.home_logo_varenna));
				break;
			case 2:
				logo.setImageDrawable(_activity.getResources().getDrawable(R.drawable.home_logo_contract));
				break;
			}
			logo.setVisibility(View.VISIBLE);
		}
		else
			logo.setVisibility(View.GONE);

		

		((ViewPager) container).addView(viewLayout);

		// The view has already been added to the pager above, and returning it makes it the key
		// that isViewFromObject and destroyItem compare and remove.
		return viewLayout;
	}

	/**
	 * controlla se l'immagine è stata scaricata, in caso contrario la scarica
	 * 
	 * @param iv
	 * @param img
	 */
	protected void checkAndLoadImage(final ImageView iv, Image img) {
		boolean isOK = false;
		String imgPath = img.getFile();
		iv.setAdjustViewBounds(true);

		// The disk copy is used only when the image is flagged downloaded, has a non-empty path
		// and the file still exists; if any test fails, isOK stays false and a download starts
		// instead.
		if (img.isDownloaded() && imgPath != null && imgPath.length()>0) {
			File imageFile = new File(imgPath);
			if (imageFile.exists()) {
				Bitmap myBitmap = BitmapFactory.decodeFile(imageFile
						.getAbsolutePath());
				iv.setImageBitmap(myBitmap);
				isOK = true;
			}
		}
		if (!isOK) {
			// The task receives the target ImageView so it can fill it itself; the listener
			// registered below does no work on progress or completion.
			DownloadImageAsync myDL = new DownloadImageAsync(_activity, iv, img);
			myDL.setControlProcessListener(new ControlProcessListener() {

				@Override
				public void ProcessingIsDone(boolean blnProcessIsFinished) {

					_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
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
			myDL.execute(img.getUrl());

		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((FrameLayout) object);

	}
}
