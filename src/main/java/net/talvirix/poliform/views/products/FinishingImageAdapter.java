/*
 * Feeds the gallery's ViewPager one page per Image from the list it shares with the activity. Each
 * page holds a TouchImageView and a caption that stays hidden until the image has been shown,
 * whether decoded from a local file or fetched by DownloadImageAsync. imageLoaded then sizes the
 * image as a square and reveals the caption on the UI thread.
 */
package net.talvirix.poliform.views.products;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TouchImageView;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;

public class FinishingImageAdapter extends PagerAdapter {

	private Activity _activity;
	/**
	 * The same list object the activity holds, so getCount follows its size.
	 */
	private ArrayList<Image> _images;
	private LayoutInflater inflater;

	// constructor
	public FinishingImageAdapter(Activity activity, ArrayList<Image> images) {
		this._activity = activity;
		this._images = images;
	}

	@Override
	public int getCount() {
		return this._images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object is the inflated page itself, so this is an identity check; the page root
		// must be a FrameLayout for the cast.
		return view == ((FrameLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// Writes each instantiated position to the shared galleyPosition, so the value follows the
		// last page built, which the pager may create ahead of the visible one.
		DataDeposit.galleyPosition=position;
		
		inflater = (LayoutInflater) _activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(R.layout.finishing_image_adapter, container, false);
		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);
		imgDisplay.setMaxZoom(1f);
		
		final TextView didascaliaText = (TextView) viewLayout.findViewById(R.id.didascaliatext);
		// The caption stays hidden until imageLoaded fills it in and shows it.
		didascaliaText.setVisibility(View.INVISIBLE);
		
		final Image curImage = _images.get(position);
		checkAndLoadImage(imgDisplay, curImage, didascaliaText);
		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	
	private void  showDida(String caption, final TextView didascaliaText){
		String cap=caption;
		final String finalCap=cap;
		
		// use runOnUiThread to change the View from non-UI thread
	    _activity.runOnUiThread( new Runnable() { 
	        public void run() { 
	        	didascaliaText.setText(finalCap);
	        	didascaliaText.setVisibility(View.VISIBLE);
	        } 
	    } );
				
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((FrameLayout) object);

	}
	
	/**
	 * Same local-file-or-download choice as the detail screen, passing the page's caption view
	 * through to imageLoaded.
	 */
	protected void checkAndLoadImage(final ImageView iv, final Image img, final TextView dida) {
		boolean isOK = false;
		String imgPath = img.getFile();

		if (img.isDownloaded() && imgPath != null && imgPath.length() > 0) {
			File imageFile = new File(imgPath);
			if (imageFile.exists()) {
				iv.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));				
				imageLoaded(iv, img, dida);
				isOK = true;
			}
		}
		
		if (!isOK) {
			DownloadImageAsync myDL = new DownloadImageAsync(_activity, iv, img);
			myDL.setControlProcessListener(new ControlProcessListener() {
				@Override
				public void ProcessUpdateString(String progress) {
				}

				@Override
				public void ProcessUpdate(int percentage) {
				}

				@Override
				public void ProcessingIsDone(boolean blnProcessIsFinished) {
					if (_activity != null ) {
						_activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								imageLoaded(iv, img, dida);
							}
						});
					}
				}
			});

			myDL.execute(img.getUrl());
		}
		
		
	}	
	
		
	protected void imageLoaded(ImageView imgDisplay, Image curImage, TextView dida) {
		
		int resolX = Utils.getInstance().getResolutionDp(_activity).x;
		final DisplayMetrics displayMetrics = _activity.getResources().getDisplayMetrics();
		// The compound assignment truncates to int: an x of 360 at density 2.0 gives 360 × 1.3332
		// = 479.95, so 479 pixels, about two thirds of the width.
		resolX *= (displayMetrics.density * 0.6666);

		LinearLayout.LayoutParams lparams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Width and height are set equal, so the image area is square.
		lparams.width=resolX;
		lparams.height=resolX;				
		imgDisplay.setLayoutParams(lparams);
		
		showDida(curImage.getCaption(), dida);
		
	
	}

}
