/*
 * Shows all images attached to one product section as plain img tags in a zoomable WebView.
 * onCreate takes the section id from the "sectionId" extra or, when that is missing or empty, from
 * the last id kept in DataDeposit, and stores the result back there. onResume then reloads the
 * section and rebuilds the layout and the page on each resume.
 */
package net.talvirix.poliform.views.products;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.ProductSection;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;

public class DimensionsActivity extends Activity {
	private String sectionId;
	
	public DimensionsActivity() {
	}

    private ProductSection productSection;
	
	protected WebView textContainer;
    protected String htmlContent = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The slide animation plays only when DataDeposit flags a navigation command. The flag is
        // then reset, so later creations without that flag show no slide.
        if (DataDeposit.isNavigationCommand ) {
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }
        DataDeposit.isNavigationCommand = false;
        this.sectionId = "";
        Bundle b = getIntent().getExtras();
        if (b != null) this.sectionId = b.getString("sectionId");
		// A missing or empty id falls back to the previously shown section.
		if ((sectionId == null) || (sectionId.equalsIgnoreCase("")) || (sectionId.length()==0)) {
			sectionId = DataDeposit.lastSectionID;
		}
		// Saved so that a later start without extras shows this section again.
		DataDeposit.lastSectionID = sectionId;

	}
    
    @Override
    public void onResume()
    {
        super.onResume();
        // The section is read again on every resume, and the title below expects the id to resolve
        // to a section.
        this.productSection = DAL.getInstance().getProductSection(sectionId);
        setContentView(R.layout.activity_dimensions);
        ActionBar actionBar = getActionBar();
        Utils.getInstance().setActionbarBackIcon(actionBar);
        Utils.getInstance().showActionBarTitle(this, actionBar, productSection.getTitle());
        this.textContainer = (WebView)findViewById(R.id.textContainer);
        this.textContainer.getSettings().setBuiltInZoomControls(true);
        this.textContainer.getSettings().setSupportZoom(true);
        // The wide viewport, together with the page's viewport meta (initial scale 0.1, maximum
        // 10), lets large images open zoomed out and be zoomed in.
        this.textContainer.getSettings().setUseWideViewPort(true);
        this.textContainer = (WebView)findViewById(R.id.textContainer);
        this.textContainer.getSettings().setJavaScriptEnabled(true);
        this.textContainer.getSettings().setDefaultTextEncodingName("UTF-8");
        this.htmlContent = "<html><head><style type='text/css'>body{ background-color: #ffffff; padding:0px 0px 0px; }</style>" +
                           "<meta name='viewport' content='initial-scale=0.1, minimum-scale=0.1, maximum-scale=10.0' /></head><body>";
        ArrayList<Image> imgDimensioni = DAL.getInstance().getAllImagesRelatedToProductSection(sectionId);
        if ((imgDimensioni!=null)&&(imgDimensioni.toArray().length>0)) {
	        for (Image img : imgDimensioni ) {
	        	// Each image URL goes into src as is, and the images follow one another in list
	        	// order.
	        	htmlContent += "<img src='"+img.getUrl()+"'/>"; 
	        }
        }
        htmlContent +="</body></html>";
        // With a null base URL, only absolute image URLs can load.
        this.textContainer.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        return;
    }    
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dimensions, menu);
        // Items come from R.menu.dimensions.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_settings) {
            return true;
        }
        // Home goes up to the parent activity, and the item is then still passed to the
        // superclass.
        if (id == android.R.id.home) { NavUtils.navigateUpFromSameTask(this); }
        return super.onOptionsItemSelected(item);
    }
}
