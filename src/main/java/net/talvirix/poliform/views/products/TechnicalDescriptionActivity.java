/*
 * Shows one product section's text in a WebView as an HTML page. onCreate picks the section id
 * from the intent extra "sectionId", and falls back to DataDeposit.lastSectionID when that extra
 * is missing or empty. It stores the chosen id back there, so a later start with no extra reopens
 * the same section. onResume looks the section up through DAL and wraps its cleaned text in one of
 * two inline stylesheets, chosen by layout size. It then sets the content view and action bar
 * title and loads the page.
 */
package net.talvirix.poliform.views.products;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.ProductSection;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;

public class TechnicalDescriptionActivity extends Activity {

    private WebView contenuti;
    private ProductSection productSection;
    private String sectionId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The slide-in animation runs only when DataDeposit.isNavigationCommand is set; clearing
        // the flag afterwards means a later creation without a new command keeps the default
        // transition.
        if(DataDeposit.isNavigationCommand){
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        }

        DataDeposit.isNavigationCommand = false;

        sectionId = "";

        Bundle extras = getIntent().getExtras();
        if(extras != null){
            sectionId = extras.getString("sectionId");
        }

        // The null test comes first so equalsIgnoreCase is never called on null; an empty string
        // fails both of the later tests alike.
        if(sectionId == null || sectionId.equalsIgnoreCase("") || sectionId.length() == 0){
            sectionId = DataDeposit.lastSectionID;
        }

        DataDeposit.lastSectionID = sectionId;
    }

    @Override
    public void onResume(){

        super.onResume();

        // The section is looked up again on every resume, and its methods are called below with no
        // null check, so sectionId must match a stored section.
        productSection = DAL.getInstance().getProductSection(sectionId);
        String htmlContent;

        if(Utils.getInstance().isLargeLayout(this)){
            htmlContent = "<html><head><style type='text/css'>body{ background-color: #ffffff; padding:20px 20px; } h1{ font-size:26px; font-face:'Avenir'; font-weight:normal; color:#000; line-height:1.3em; padding-top:20px; } p{ font-size:14px; font-face:'Avenir'; color:#999; line-height:1.6em; } a{ color:#000; text-decoration:none; } b{ color:#ccc;} </style></head><body>";
        }else{
            htmlContent = "<html><head><style type='text/css'>body{ background-color: #ffffff; padding:0px 15px 20px; } h1{ font-size:22px; font-face:'Avenir'; font-weight:normal; color:#000; line-height:1.3em; padding-top:20px; } p{ font-size:14px; font-face:'Avenir'; color:#999; line-height:1.4em; } a{ color:#000; text-decoration:none; } b{ color:#ccc; }</style></head><body>";
        }

        String htmltext = Utils.getInstance().clearChars(productSection.getText());

        htmlContent += htmltext + "</body></html>";

        // The layout is set on every resume, after the HTML string is built, so the WebView found
        // below is the one in the fresh layout.
        setContentView(R.layout.activity_technical_description);

        ActionBar actionBar = getActionBar();
        Utils.getInstance().setActionbarBackIcon(actionBar);
        Utils.getInstance().showActionBarTitle(this, actionBar, productSection.getTitle());

        //Carico il contenuto nel suo layout
        contenuti = (WebView)findViewById(R.id.contenuti);
        contenuti.getSettings().setDefaultTextEncodingName("UTF-8");
        // The page text is passed as UTF-8 data, matching the default encoding set on the line
        // before, with no base URL.
        contenuti.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.technical_description, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        // Up navigation goes to the parent activity, and the call then still falls through to the
        // superclass, whose result is returned.
        if (id == android.R.id.home) {
            NavUtils.navigateUpFromSameTask(this);
        }

        return super.onOptionsItemSelected(item);
    }
}
