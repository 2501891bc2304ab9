/*
 * Shows one finishing: its title, rows of features and maintenance parsed from one encoded string,
 * and a list of variant thumbnails that open the gallery. onCreate only resolves the composite id
 * "categoryTitle|finishingId", falling back to the value kept in DataDeposit. onResume reloads the
 * data and rebuilds the whole screen every time it runs, putting the category part in the action
 * bar. Static flags in DataDeposit are shared with the gallery to choose slide directions.
 * Thumbnails come from a local file when already downloaded, otherwise from DownloadImageAsync,
 * with imageLoaded as the completion hook.
 */
package net.talvirix.poliform.views.products;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Pattern;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TLinearLayout;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Finishing;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadImageAsync;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

public class FinishingDetailActivity extends Activity {

	/**
	 * Holds "categoryTitle|finishingId"; finishingId() and categoryTitle() split it on '|', and
	 * both need at least one separator or indexing [1] goes out of range.
	 */
	private String compositeId;
	private TextView finishingTitle;
	private Finishing finishing;
	private LinearLayout container;
	private LinearLayout gallerycontainer;
	private ProgressBar loading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The gallery sets seenFinishingGallery, so coming back from it slides in from the left; a
		// fresh navigation command slides in from the right; otherwise the default transition
		// stays.
		if (DataDeposit.seenFinishingGallery) {
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		} else if (DataDeposit.isNavigationCommand) {
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
				
		// The flags are cleared so they only steer this one transition, and the detail screen is
		// recorded as seen.
		DataDeposit.seenFinishingGallery=false;
		DataDeposit.seenFinishingDetail=true;		
		DataDeposit.isNavigationCommand=false;		
		
		compositeId="";
		Bundle b = getIntent().getExtras();
		if (b != null) {
			compositeId = b.getString("finishingId", "");
		}
		// An absent or empty extra falls back to the last id shown, so the screen can be rebuilt
		// when reopened without extras; storing the id back keeps that fallback current.
		if (compositeId.equalsIgnoreCase("") || compositeId.length()==0) {
			compositeId = DataDeposit.lastFinishingID;
		}
		DataDeposit.lastFinishingID = compositeId;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Data is reloaded and the layout reinflated on every resume, so the view fields below
		// must be looked up again after setContentView, since earlier references point into the
		// discarded layout.
		finishing = DAL.getInstance().getFinishing(finishingId());
		setContentView(R.layout.activity_finishing_detail);
		finishingTitle = (TextView) findViewById(R.id.finishingTitle);
		finishingTitle.setText(finishing.getTitle());
		
		container = (LinearLayout) findViewById(R.id.container);
		gallerycontainer = (LinearLayout) findViewById(R.id.gallerycontainer);
		loading= (ProgressBar) findViewById(R.id.loading);
		
		// ActionBars
		// Get ActionBar and set
		ActionBar actionBar = getActionBar();
		Utils.getInstance().setActionbarBackIcon(actionBar);
		Utils.getInstance().showActionBarTitle(this, actionBar, categoryTitle());

		// Features are built first; buildColorTable is the step that hides the loading spinner.
		buildFeaturesAndMaintenance();
		buildColorTable();
		
	}

	private void buildColorTable() {
		gallerycontainer.removeAllViews();
		// Variants are the finishings whose parent is this one; each becomes a clickable row with
		// a thumbnail.
		ArrayList<Finishing> varianti = DAL.getInstance().getAllFinishingsByFinParentId(finishingId());
		
		if(varianti != null) {
			if (varianti.toArray().length > 0) {
				LayoutInflater vii = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for (final Finishing fi : varianti) {
					TLinearLayout thumb = (TLinearLayout) vii.inflate(R.layout.finitura_element, null);
					
					LinearLayout.LayoutParams lparams= new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
					
					thumb.setLayoutParams(lparams);
					// The info string "parentIdentifier|position" is the composite id the gallery
					// parses: "F7|3" opens finishing F7 on page 2, because the gallery subtracts
					// one from the position.
					thumb.setInfoString(finishing.getIdentifier() + "|" + fi.getPosition());
					TextView titoloview = (TextView) thumb.findViewById(R.id.finituraName); 
					titoloview.setText(Utils.getInstance().capitalize(fi.getTitle()));
					  
					
					ImageView imgThumb = (ImageView) thumb.findViewById(R.id.finituraImageThumb);
				
					Image image = DAL.getInstance().getFinishingImage(fi.getIdentifier(), true);
					checkAndLoadImage(imgThumb, image);
					thumb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							TLinearLayout me=(TLinearLayout)view;
							Utils.getInstance().Trace(me.getInfoString());
							openFinishingGallery(me.getInfoString());
						}
					});					
					gallerycontainer.addView(thumb);											
				}
				
			} 
		} 

		// Runs whether or not any variant exists, and before thumbnail downloads finish, so the
		// spinner covers only the synchronous build.
		loading.setVisibility(View.GONE);
	}

	private void openFinishingGallery(String infoString) {
		// The spinner stays visible while the gallery opens; the next onResume hides it again
		// through buildColorTable.
		loading.setVisibility(View.VISIBLE);
		Navigation.getInstance().navigateFinishingGallery(infoString);
	}

	private void buildFeaturesAndMaintenance() {
		container.removeAllViews();
		
		// The string has two sections split by "|+|": features as "key|text" items joined by
		// "|*|", then maintenance codes joined by commas. For "A|oak|*|B|matt|+|1,3" this builds
		// rows for keys A and B with descriptions OAK and MATT, then a maintenance header and rows
		// for codes 1 and 3.
		String all = finishing.getFeatures();
		String features_sub = "";
		String maintenance_sub = "";
		
		if(all.indexOf("|+|")>-1) {
			// Pattern.quote is needed because '|', '+' and '*' are regex metacharacters; a bare
			// "|" would split between every character. Only the text up to a second "|+|", if any,
			// becomes the maintenance section.
			String[] arr = all.split(Pattern.quote("|+|"));
			features_sub = arr[0];
			if( arr.length > 1) {
				maintenance_sub = arr[1];
			}
		} else {
			features_sub = all;
		}	
				
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		
		// This one LayoutParams object is shared by every feature and maintenance row.
		LinearLayout.LayoutParams li = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
		li.setMargins(20, 30, 0, 20);
		
		
		
		if (features_sub.length() > 0) {
			String[] arr_feat = features_sub.split(Pattern.quote("|*|"));
			for (String featElem : arr_feat) {
				// Each feature item must contain a '|', otherwise tmpArr[1] is out of range.
				String[] tmpArr = featElem.split(Pattern.quote("|"));
				LinearLayout featElemX = (LinearLayout) vi.inflate(R.layout.features_element, null);
				featElemX.setLayoutParams(li);
				((TextView) featElemX.findViewById(R.id.featureTitle)).setText(Utils.getInstance().getFeatureString(this, tmpArr[0]));
				((TextView) featElemX.findViewById(R.id.featureDescription)).setText(tmpArr[1].toUpperCase());
				container.addView(featElemX);
			}
		} 
		
		if (maintenance_sub.length() > 0) {
			// The maintenance header reuses the feature row layout with an empty description and a
			// larger top margin to set the section apart.
			LinearLayout titoloManutenzione = (LinearLayout) vi.inflate(R.layout.features_element, null);
			
			LinearLayout.LayoutParams pli = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT , LayoutParams.WRAP_CONTENT);
			pli.setMargins(20, 80, 0, 0);
			
			titoloManutenzione.setLayoutParams(pli);
			((TextView) titoloManutenzione.findViewById(R.id.featureTitle)).setText(this.getString(R.string.FINISHINGS_DETAIL_MAINTENANCE).toUpperCase());
			((TextView) titoloManutenzione.findViewById(R.id.featureDescription)).setText("");
			container.addView(titoloManutenzione);
		
			// Each code, such as "3", selects both the icon and the text through Utils.
			String[] arr_maint = maintenance_sub.split(",");
			for (String maintElem : arr_maint) {
				LinearLayout maintElemX = (LinearLayout) vi.inflate(R.layout.maintenance_element, null);
				maintElemX.setLayoutParams(li);
				((ImageView) maintElemX.findViewById(R.id.maintenanceThumb)).setImageDrawable(Utils.getInstance().getMaintenanceImageId(this, "" + maintElem));
				((TextView) maintElemX.findViewById(R.id.maintenanceDescription)).setText(Utils.getInstance().getMaintenanceString(this, maintElem));
				container.addView(maintElemX);
			}
		} 
		
		
	}

	private String finishingId() {
		// The class [\x7C] matches '|'; for "Woods|42" this returns "42" and categoryTitle()
		// returns "Woods".
		String fId = compositeId.split("[\\x7C]")[1];
		Utils.getInstance().Trace("finishingId = " + fId);
		return fId;
	}	
	
	private String categoryTitle() {
		String tit = compositeId.split("[\\x7C]")[0];
		Utils.getInstance().Trace("tit = " + tit);
		return tit;
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.finishing_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		// Settings is consumed with no action; Home goes up to the parent activity and then still
		// falls through to super.
		if (id == R.id.action_settings) {
			return true;
		} else if (id == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
		}
		return super.onOptionsItemSelected(item);
			
	}

	/**
	 * Decodes the bitmap on the calling thread when the image is marked downloaded and its file
	 * exists; otherwise, including a file missing from disk, it hands the view and image to
	 * DownloadImageAsync and calls imageLoaded once the listener reports completion.
	 */
	protected void checkAndLoadImage(ImageView iv, Image img) {
		boolean isOK = false;
		String imgPath = img.getFile();
		iv.setAdjustViewBounds(true);
		if (img.isDownloaded() && imgPath != null && imgPath.length() > 0) {
			File imageFile = new File(imgPath);
			if (imageFile.exists()) {
				iv.setImageBitmap(BitmapFactory.decodeFile(imageFile.getAbsolutePath()));				
				imageLoaded();
				isOK=true;
			}
		}
		
		if (!isOK) {
			DownloadImageAsync myDL = new DownloadImageAsync(this, iv, img);
			myDL.setControlProcessListener(new ControlProcessListener() {
				@Override
				public void ProcessUpdateString(String progress) {
				}

				@Override
				public void ProcessUpdate(int percentage) {
				}

				@Override
				public void ProcessingIsDone(boolean blnProcessIsFinished) {
					
					// imageLoaded is posted to the UI thread so an override can touch views, as it
					// can on the synchronous path.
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
	
	/**
	 * Empty hook run after each thumbnail is set, on either path; subclasses can override it.
	 */
	protected void imageLoaded() {

	}

}
