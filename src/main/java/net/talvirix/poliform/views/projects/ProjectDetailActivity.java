/*
 * Shows one project's details. onCreate takes the project id from the launching intent, or else
 * from the id last kept in DataDeposit, then loads the project and picks a slide animation based
 * on which source was used. Each onResume rebuilds the labelled info rows and the image list from
 * the DAL. bindInterfaceElements then splits the rows over two tables and, when images exist, sets
 * up the gallery pager and its row of dot indicators. The gallery page is shared through
 * DataDeposit.galleyPosition: onSaveInstanceState stores the pager's page there, and the next
 * binding restores it.
 */
package net.talvirix.poliform.views.projects;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.Project;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;

public class ProjectDetailActivity extends Activity {
	private ViewPager mPager;
	private ProjectsImageAdapter mPagerAdapter;
	/**
	 * Filled in onResume; when null or empty, no pager is set up and updatePallini is never
	 * called.
	 */
	private ArrayList<Image> images = null;
	private Project myProject;
	private LinearLayout palliniholder;	
	private int currentIndex = 0;
	private String projectId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();  //Extract the data
		// Without extras the activity is being re-entered, so the id falls back to the one kept in
		// DataDeposit.
		projectId = b != null ? b.getString("projectId") : DataDeposit.lastProjectID;
		// Writing the id back lets a later re-entry without extras reopen this same project.
		DataDeposit.lastProjectID = projectId;
		DataDeposit.seenProjectDetail = true;
		DataDeposit.isNavigationCommand = false;
		myProject = DAL.getInstance().getProject(projectId);
		
		if (b == null) { // Vengo da sinistra quindi va a destra!
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		}
		else {  
			// Launched with extras, the screen slides in from the right instead.
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		
		setContentView(R.layout.activity_project_detail);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		
		palliniholder = (LinearLayout) findViewById(R.id.palliniholder);
		
		// Prepare Page Informations
		ActionBar actionBar = getActionBar();
		Utils.getInstance().setActionbarBackIcon(actionBar);
    	Utils.getInstance().showActionBarTitle(this, actionBar, myProject.getTitle());
		
		images = DAL.getInstance().getAllImagesRelatedToProject(myProject.getIdentifier());
		// The list is recreated on every resume, so rows are not duplicated when the activity
		// comes back to the foreground.
		arrInfo = new ArrayList<ProjectDetailActivity.infoElement>();
		
		// Year uses -1 for "not set", while every other field is added only when it is non-null
		// and non-empty, so there are 0 to 7 rows, always in this fixed order.
		if (myProject.getYear() > -1) arrInfo.add(new infoElement(getString(R.string.annoDiRealizzazione).toUpperCase(),"" + myProject.getYear()));
		if (myProject.getLocation() != null && myProject.getLocation().length() > 0) arrInfo.add(new infoElement(getString(R.string.localita).toUpperCase(),myProject.getLocation()));
		if (myProject.getArchitect() != null && myProject.getArchitect().length() > 0) arrInfo.add(new infoElement(getString(R.string.architetto).toUpperCase(),myProject.getArchitect()));
		if (myProject.getBuilder() != null && myProject.getBuilder().length() > 0) arrInfo.add(new infoElement(getString(R.string.costruttore).toUpperCase(),myProject.getBuilder()));
		if (myProject.getText() != null && myProject.getText().length() > 0) arrInfo.add(new infoElement(getString(R.string.dettagliofornitura).toUpperCase(),myProject.getText()));
		if (myProject.getDesigner() != null && myProject.getDesigner().length() > 0) arrInfo.add(new infoElement(getString(R.string.interiordecoration).toUpperCase(),myProject.getDesigner()));
		if (myProject.getPhotographer() != null && myProject.getPhotographer().length() > 0) arrInfo.add(new infoElement(getString(R.string.fotografo).toUpperCase(),myProject.getPhotographer()));
		
		bindInterfaceElements();
	}

	private ArrayList<infoElement> arrInfo;
	/**
	 * Label and value pair for one row of the info tables; onResume upper-cases the label before
	 * storing it.
	 */
	private class infoElement
	{
		public String title;
		public String description;
		
		public infoElement(String title, String description)
		{
			this.title = title;
			this.description = description;
		}
	}
	
	/**
	 * Relies on onResume having filled arrInfo and images first, and runs again on every resume.
	 */
	private void bindInterfaceElements() {
		// The left table gets the larger half: with 5 rows, ceil(5/2.0) = 3, so rows 0 to 2 go
		// left and rows 3 to 4 go right; with 0 rows both tables stay empty.
		int primaMeta = (int) Math.ceil((double) arrInfo.size() / 2.0);
		
		LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		TableLayout tLeft = (TableLayout) findViewById(R.id.leftTable);
		// Both tables are cleared first because this runs on every resume, and the rows would
		// otherwise pile up.
		tLeft.removeAllViews();
		TableLayout tRight = (TableLayout) findViewById(R.id.rightTable);
		tRight.removeAllViews();
		
		for (int i=0; i<arrInfo.size(); i++) {
			// Inflated without a parent; the addView below attaches it to one of the two tables.
			TableRow riga = (TableRow) vi.inflate(R.layout.project_info_item, null);
			
			TextView title = (TextView) riga.findViewById(R.id.itemTitle);
			title.setText(arrInfo.get(i).title);
			
			TextView description = (TextView) riga.findViewById(R.id.itemDetail);
			description.setText(arrInfo.get(i).description);
			
			if (i < primaMeta) {
				tLeft.addView(riga);
			}
			else {
				tRight.addView(riga);
			}
		}
		
		// Prepare Image Gallery Informations
		if(images != null && images.size() > 0){
			mPager = (ViewPager) findViewById(R.id.pager);
	        mPagerAdapter = new ProjectsImageAdapter(ProjectDetailActivity.this, images);
			
	    	mPager = (ViewPager) findViewById(R.id.pager);
	        mPager.setAdapter(mPagerAdapter);
	        // Restores the page stored by onSaveInstanceState, so the gallery reopens where it was
	        // left.
	        mPager.setCurrentItem(DataDeposit.galleyPosition);
	        
	        LayoutParams lparams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			int resolY = Utils.getInstance().getResolutionDp(this).y;

			int h = resolY;
			// The pager takes half the screen height: the dp height times density gives pixels,
			// which are then halved, e.g. 640 dp at density 2.0 gives 1280 px and a 640 px pager.
			lparams.height = (int) ((h) * getResources().getDisplayMetrics().density) / 2;

	    	mPager.setLayoutParams(lparams);
	        
	    	// Only page selection matters: each page change redraws the dots with the new page
	    	// highlighted.
	    	mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
	    		public void onPageSelected(int position) {
	    			updatePallini(position);
	    		}
				@Override
				public void onPageScrollStateChanged(int state) {}
				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
	    	});
	    	
	    	// The dots are drawn once here for the restored page, because setCurrentItem ran
	    	// before the listener was attached and so triggered no callback.
	    	updatePallini(DataDeposit.galleyPosition);
		}
	}
	/**
	 * Rebuilds the dot row from scratch with one dot per image, the dot at position fully opaque
	 * and the rest at 25% alpha; a negative position leaves currentIndex at 0.
	 */
	private void updatePallini(int position) {
		if (position > -1 ) currentIndex = position;
		else currentIndex = 0;
		
		LayoutInflater systemService = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
		palliniholder.removeAllViews();
		
		// The dot row is hidden once the image count passes a limit that depends on screen size
		// (15 on small, 35 on large, 23 on normal screens); any other size sets it visible. The
		// dots are still added below either way.
		if (Utils.getInstance().getLayoutSize(this)==Configuration.SCREENLAYOUT_SIZE_SMALL) {
			if (images.size() > 15) {
				palliniholder.setVisibility(LinearLayout.GONE);
			}
		}
		else if (Utils.getInstance().getLayoutSize(this)==Configuration.SCREENLAYOUT_SIZE_LARGE) { // Androidone devices
			if (images.size() > 35) {
				palliniholder.setVisibility(LinearLayout.GONE);
			}
		}
		else if (Utils.getInstance().getLayoutSize(this)==Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			if (images.size() > 23) {
				palliniholder.setVisibility(LinearLayout.GONE);
			}
		}
		else {
			palliniholder.setVisibility(LinearLayout.VISIBLE);
		}
		
	    for (int i = 0; i < images.size(); i++) {
	    	float alp = 0.25f;
        	if (i == position) alp = 1f;
        	
        	LayoutParams li = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // The margin on each side is 10 px, or 5 px on small screens, so each dot takes its
            // own width plus 20 or 10 px.
            int i1 = 10;
            if (Utils.getInstance().getLayoutSize(this)==Configuration.SCREENLAYOUT_SIZE_SMALL) {
            	i1 = 5;
            }
        	li.setMargins(i1, 0, i1, 0);
            
        	ImageView pallino = new ImageView(this);
            pallino.setLayoutParams(li);
            pallino.setImageDrawable(getResources().getDrawable(R.drawable.circle_white));
            pallino.setAlpha(alp);
	    	
            palliniholder.addView(pallino);
	    }
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// The pager only exists when the project has images
		if (mPager != null) {
			// The page is kept in DataDeposit rather than the Bundle, so the next
			// bindInterfaceElements reads it back from there.
			DataDeposit.galleyPosition = mPager.getCurrentItem();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.project_detail, menu);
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
		else if(id == android.R.id.home) {
			// After navigating up to the parent activity, control still falls through to the
			// superclass handler, whose result is returned.
			NavUtils.navigateUpFromSameTask(this);
		}
		return super.onOptionsItemSelected(item);
	}
}
