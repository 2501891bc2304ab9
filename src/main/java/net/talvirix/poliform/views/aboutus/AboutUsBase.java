/*
 * Shared base for the about-us screens. onCreate looks up a paragraph section by the "identifier"
 * extra, shows its title and prepares a ViewAnimator that will hold one image view per image.
 * Subclasses call initTextContainer to start an HTML page in htmlContent, append their own markup
 * and call checkAndLoadImage for each image. Each such call raises imagesToLoad, and each finished
 * load, from disk at once or from a background download, lowers it through imageLoaded. At zero
 * the progress bar leaves the animator and startAnimation fades through the images every DELAY ms
 * until onDestroy removes the pending callback.
 */
package net.talvirix.poliform.views.aboutus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NavUtils;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ViewAnimator;

import java.io.File;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TImageView;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.ParagraphSection;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.Utils;

public abstract class AboutUsBase extends Activity {
	/**
	 * Counts images added but not yet decoded or downloaded; when imageLoaded brings it to zero,
	 * the slideshow starts.
	 */
	protected int imagesToLoad;
	protected boolean animationStarted;
	/**
	 * Index of the shown child; it starts at -1 so that the first run of the cycling runnable
	 * shows child 0.
	 */
	protected int currentImageCounter;
	protected ViewAnimator imageLoader;
	protected ProgressBar imagesProgress;
	protected WebView textContainer;
	protected String htmlContent = "";
	protected ParagraphSection mySection;
	/**
	 * Set when an image was read from disk so that no download starts. checkAndLoadImage never
	 * clears it, so callers reset it to false before each image.
	 */
	protected Boolean isOK = false;
	
	/**
	 * Milliseconds each image stays before the next one; FADE_DURATION is the length of both the
	 * fade-in and the fade-out in ms.
	 */
	public static final int DELAY = 5000;
	public static final int FADE_DURATION = 600; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras is used without a null check, so every launch must carry an "identifier"
		// extra.
		String identifier =  getIntent().getExtras().getString("identifier");
		ActionBar actionBar = getActionBar();
		Utils.getInstance().setActionbarBackIcon(actionBar);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		setContentView(R.layout.activity_about_us_section);
		mySection = DAL.getInstance().getParagraphSection(identifier);
		Utils.getInstance().showActionBarTitle(this, actionBar, mySection.getTitle());
		// initImageLoader assigns imageLoader, so it must come before setDisplayedChild;
		// imagesProgress is looked up afterwards, still before any subclass adds images.
		initImageLoader();
		imageLoader.setDisplayedChild(0);
		imagesProgress  = (ProgressBar)findViewById(R.id.imagesProgress);
	}
	
	@SuppressWarnings("deprecation")	
	protected void checkAndLoadImage(Image img) {
		// Counted before the view is added or loaded, so a disk load can decrement it again within
		// this same call.
		imagesToLoad = (imagesToLoad + 1);
		String imgPath = img.getFile();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT); 
		TImageView imageView = new TImageView(this); 
		// The view joins the animator at once, whether its bitmap comes from disk now or from the
		// download later.
		imageLoader.addView(imageView, layoutParams);
		// Disk is used only when the image is marked downloaded, has a non-empty path and the file
		// exists; every other case falls through to the download.
		if (img.isDownloaded() && imgPath != null && imgPath.length() > 0)  {
			File imageFile = new File(imgPath);
			if (imageFile.exists()) {
				imageView.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));
				imageLoaded();
				isOK = true;
			}
		}
		if (! isOK) {
			DownloadImageAsync myDL = new DownloadImageAsync(this, imageView, img);
			myDL.setControlProcessListener(new ControlProcessListener(){
				@Override
				public void ProcessUpdate(int percentage) {}
				@Override
				public void ProcessUpdateString(String progress) {}
				@Override
				public void ProcessingIsDone(boolean blnProcessIsFinished) {
					// The listener may be called off the main thread; imageLoaded changes the
					// count and the views, so it is posted to the UI thread.
					AboutUsBase.this.runOnUiThread(new Runnable() {
					    public void run() {
					    	AboutUsBase.this.imageLoaded();
					    }
					});
			}});
			myDL.execute(img.getUrl());
		}
	}
	
	protected void hideLoadingOverImages() {
		// The progress bar sits inside the animator, so it must be removed before cycling, or it
		// would be shown as one of the slides.
		imageLoader.removeView(imagesProgress);
		startAnimation();			
	}
	
	protected void imageLoaded() {
		imagesToLoad = (imagesToLoad - 1);
		// Only reaching exactly zero starts the slideshow; the guard in startAnimation ignores any
		// later calls.
		if (imagesToLoad == 0) {
			hideLoadingOverImages();
		}
	}
	
	protected void initTextContainer() {
		// This method overwrites htmlContent with the page head and the opening body tag, so call
		// it before any markup is appended; subclasses close the body themselves.
		textContainer = (WebView) findViewById(R.id.textContainer);
		WebSettings webSettings = textContainer.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		textContainer.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        if (url.startsWith("tel:")) {
		            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
		            startActivity(intent);
		        }
		        if (url.startsWith("mailto:")) {
				    try {
				        Intent emailIntent = new Intent(Intent.ACTION_SEND, Uri.parse(url));
				        emailIntent.setType("message/rfc822");
				        // Takes the text after the first colon, e.g. "mailto:someone" gives
				        // "someone".
				        String recipient = url.substring(url.indexOf(":") + 1);
				        if (TextUtils.isEmpty(recipient)) recipient = "";
						emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
				        // A failure to start the chooser is caught and dropped, so the tap then
				        // has no effect.
				        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
				    } catch (Exception e) {}					
		         }
		        if (url.startsWith("http:") || url.startsWith("https:")) {
				    view.loadUrl(url);
		        }
		        return true;
		    }
		});		
		// Large layouts get wider padding, a bigger h1 and looser paragraph spacing; the rest of
		// the style is the same in both branches.
		if (Utils.getInstance().isLargeLayout(this)) {
			htmlContent = "<html><head>"
				+ "<style type='text/css'>"
				+ "body{ background-color: #ffffff; padding:50px 40px; }"
				+ " h1{ font-size:26px; font-family:'Avenir'; font-weight:normal; color:#000000; line-height:1.3em; padding-top:20px; }"
				+ " p{ font-size:14px; font-family:'Avenir'; color:#999; line-height:1.6em; }"
				+ " a{ color:#ccc; text-decoration:none; }"
				+ " b{ color:#ccc;}"
				+ " </style>"
				+ "</head><body>";
		} else {
			htmlContent = "<html><head>"
					+ "<style type='text/css'>"
					+ "body{ background-color: #ffffff; padding:0px 15px 20px; }"
					+ " h1{ font-size:22px; font-family:'Avenir'; font-weight:normal; color:#000000; line-height:1.3em; padding-top:20px; }"
					+ " p{ font-size:14px; font-family:'Avenir'; color:#999; line-height:1.4em; }"
					+ " a{ color:#ccc; text-decoration:none; }"
					+ " b{ color:#ccc; }"
					+ "</style>"
					+ "</head><body>";
		}
		
	}
	
	protected void initImageLoader() {
		animationStarted = false;
		currentImageCounter = -1;
		
		imageLoader = (ViewAnimator) findViewById(R.id.imageLoader);
		 
        // Cross-fade: the incoming image goes from transparent to opaque while the outgoing one
        // fades out, both over FADE_DURATION ms.
        Animation inAnim = new AlphaAnimation(0, 1);
        inAnim.setDuration(FADE_DURATION);
        Animation outAnim = new AlphaAnimation(1, 0);
        outAnim.setDuration(FADE_DURATION);
 
        imageLoader.setInAnimation(inAnim);
        imageLoader.setOutAnimation(outAnim);
	}	

	protected Runnable mRunnable;
	protected Handler mHandler;
	
	/**
	 * The animationStarted guard keeps a second handler chain from starting, and none starts once
	 * the activity is destroyed. A single image is never cycled.
	 */
	protected void startAnimation(){
		if (!animationStarted && !isDestroyed()) {
			if (imageLoader.getChildCount() > 1) {
				// Cycles through the loaded images, rescheduling itself every DELAY ms
				mRunnable = new Runnable() {
					@Override
					public void run() {
						// Wraps back to the first child; with three images the shown index runs 0,
						// 1, 2, 0 and so on.
						currentImageCounter++;
						if (currentImageCounter == imageLoader.getChildCount())
							currentImageCounter = 0;
						imageLoader.setDisplayedChild(currentImageCounter);
						mHandler.postDelayed(mRunnable, DELAY);
					}
				};		
				// mHandler must exist before the first run, because run reposts through it.
				// Calling run directly shows the first image now rather than after DELAY.
				mHandler = new Handler();
				mRunnable.run();
				animationStarted = true;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_us_section, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// The settings item is consumed with no action; home navigates up and then still falls
		// through to the superclass.
		if (id == R.id.action_settings) {
			return true;
		}
		if (id == android.R.id.home) {        
            NavUtils.navigateUpFromSameTask(this);
        }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		// Removing the pending runnable ends the chain, so no slide change reaches the views of a
		// destroyed activity.
		if (mHandler != null)
			mHandler.removeCallbacks(mRunnable);
		super.onDestroy();
	}	
	
}
