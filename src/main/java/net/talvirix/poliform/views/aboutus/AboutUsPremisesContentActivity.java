package net.talvirix.poliform.views.aboutus;

import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.Paragraph;
import net.talvirix.poliform.utils.Utils;

public class AboutUsPremisesContentActivity extends AboutUsBase { 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras  = getIntent().getExtras();	
		String identifier = extras.getString("identifier");
		String parentId = extras.getString("parentId");
		createContent(identifier, parentId);
	}

	/**
	 * Paragraphs with a title add an h1 and, if text is present, a p. The first untitled paragraph
	 * loads every image of its section.
	 */
	private void createContent(String identifier, String parentId) {
		ArrayList<Paragraph> paragrafi = DAL.getInstance().getAllParagraphs(identifier);	
		ArrayList<Image> imgList;
		int contaImmagini = 0;
		
		// Has to come first, since it resets htmlContent to the header.
		initTextContainer();
		if (paragrafi != null && paragrafi.toArray().length > 0) {
			imagesToLoad = 0;
			imgList = null;
			for (Paragraph p : paragrafi) {
				String title = p.getTitle();
				String text = Utils.getInstance().clearChars(p.getText());
				isOK = false;
				if (title != null && title.length() > 0) {
					htmlContent = "" + htmlContent;
					if (title != null && title.length() > 0) 
						htmlContent += "<h1><font face='Avenir'>" + Utils.getInstance().capitalize(title) +  "</font></h1>";
					if (text != null && text.length() > 0) 
						htmlContent += "<p><font face='Avenir'>" + text +  "</font></p>";
				} else {
					// Runs once a non-null list has been assigned, even an empty one. A null
					// result lets the next untitled paragraph query again.
					if (imgList == null)  {
						imgList = DAL.getInstance().getAllImagesRelatedToParagraph(p.getParagraphSectionIdentifier());
						if (imgList != null && imgList.toArray().length > 0)  {
							contaImmagini = contaImmagini + imgList.toArray().length;
							for (Image im : imgList)  {
								if (im != null) {
									// Reset before each image, so one found on disk does not stop
									// the next from being shown or downloaded.
									isOK = false;
									checkAndLoadImage(im);
								}
							}
						}
					}
				}
			}
		}
		
		// With no image to load, the spinner over the images goes at once.
		if (imagesToLoad == 0) hideLoadingOverImages();
		// The document is closed even with no paragraphs, leaving an empty body.
		htmlContent +=  "</body></html>";
		Utils.getInstance().Trace(htmlContent);
		textContainer.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_us_premises_content, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		if (id == android.R.id.home) {        
            NavUtils.navigateUpFromSameTask(this);
        }
		return super.onOptionsItemSelected(item);
	}
}
