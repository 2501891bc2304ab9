/*
 * Pager adapter for the project gallery: each page is inflated from projects_gallery_layout, and
 * its ImageView is filled by checkAndLoadImage. A downloaded image whose local file exists and
 * decodes is shown directly; otherwise a DownloadImageAsync task fetches the image's URL into that
 * view. Both paths end in imageLoaded, an empty hook that subclasses can override.
 */
package net.talvirix.poliform.views.projects;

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
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;

public class ProjectsImageAdapter extends PagerAdapter {
	private Activity _activity;
	private LayoutInflater inflater;
	private ArrayList<Image> _images;
	private FrameLayout didascaliaHolder;
	private TextView didascaliaText;

	// constructor
	public ProjectsImageAdapter(Activity activity, ArrayList<Image> images) {
		this._activity = activity;
		this._images = images;
	}

	@Override
	public int getCount() {
		// The count follows the list passed to the constructor, which is stored without copying,
		// so changes to it show up here.
		return this._images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page key is the inflated view itself, since instantiateItem returns it, so an
		// identity comparison matches; the cast expects the layout root to be a FrameLayout.
		return view == ((FrameLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		inflater = (LayoutInflater) _activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(
				R.layout.projects_gallery_layout, container,
				false);

		ImageView imgDisplay = (ImageView) viewLayout.findViewById(R.id.foto);
		
		Image curImage = _images.get(position);
		checkAndLoadImage(imgDisplay, curImage);
		
		((ViewPager) container).addView(viewLayout);

		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((FrameLayout) object);

	}
	
	/**
	 * The local decode succeeds only if the image is flagged downloaded, has a non-empty path, the
	 * file exists and it decodes to a bitmap; any failure along the way falls through to the
	 * download.
	 */
	protected void checkAndLoadImage(ImageView iv, Image img) {
		boolean isOK = false;
		
		String imgPath = img.getFile();
		if(img.isDownloaded() && imgPath != null && imgPath.length() > 0){
			File imageFile = new File(imgPath);
			if(imageFile.exists()){
				// The file is decoded at full size on the UI thread, and with no sampling; a file
				// that decodes to nothing is downloaded again.
				Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath());
				if (bitmap != null) {
					iv.setImageBitmap(bitmap);
					imageLoaded();
					isOK = true;
				}
			}
		}
		
		// Se non ho isOK, significa che non sono riuscito a caricare l'immagine dal file locale, dunque procedo con il download..
		if (isOK == false) {
			DownloadImageAsync myDL = new DownloadImageAsync(_activity, iv, img);
			myDL.setControlProcessListener(new ControlProcessListener() {
				
				@Override
				public void ProcessingIsDone(boolean blnProcessIsFinished) {
					// The callback ignores its flag and calls imageLoaded either way, posting it
					// so the hook runs on the UI thread whichever thread delivers the callback.
					if(_activity != null){
						_activity.runOnUiThread(new Runnable(){
							@Override
							public void run() {
								// Viene chiamato quando l'immagine viene scaricata...
								imageLoaded();
							}
						});
					}
				}
				
				@Override
				public void ProcessUpdate(int percentage) {}
				@Override
				public void ProcessUpdateString(String progress) {}
			});
			// The URL is the task's only parameter; the target view and the Image were already
			// given to the constructor.
			myDL.execute(img.getUrl());
		}
	}
	protected void imageLoaded() {
		// Metodo chiamato al caricamento di una nuova immagine.
	}
}
