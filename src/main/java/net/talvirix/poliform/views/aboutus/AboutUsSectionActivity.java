/*
 * Fills an about-us section screen from the paragraphs of the section named by the "identifier"
 * extra, taken in reverse order. Each paragraph can add an image to the base slideshow, and adds
 * its capitalised title and its cleaned, link-processed text to the HTML, which is then closed and
 * loaded into the WebView.
 */
package net.talvirix.poliform.views.aboutus;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;

import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.Paragraph;
import net.talvirix.poliform.utils.Utils;

public class AboutUsSectionActivity extends AboutUsBase { 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras  = getIntent().getExtras();	
		String identifier = extras.getString("identifier");
		String parentId = extras.getString("parentId");
		createContent(identifier, parentId);
	}

	private void createContent(String identifier, String parentId) {
		ArrayList<Paragraph> paragrafi = DAL.getInstance().getAllParagraphs(identifier);	
		ArrayList<Image> imgList;
		imgList = new ArrayList<Image>();
		Image img;
		
		initTextContainer();
		if (paragrafi != null && paragrafi.toArray().length > 0) {
			// The reversal changes both the order of the text and the order in which image views
			// join the animator.
			Collections.reverse(paragrafi);
			imagesToLoad = 0;
			for (Paragraph p : paragrafi) {
				String title = p.getTitle();
				String text = Utils.getInstance().clearChars(p.getText());
				text = Utils.getInstance().putLinks(text);
				// Reset for each paragraph, so an image found on disk earlier does not stop this
				// paragraph's image from downloading.
				isOK = false;
				img = null;
				img = DAL.getInstance().getImage(p.getImageUrl());
				if (img != null) checkAndLoadImage(img);  
				htmlContent = "" + htmlContent;
				if (title != null && title.length() > 0) 
					htmlContent += "<h1><font face='Avenir'>" + Utils.getInstance().capitalize(title) +  "</font></h1>";
				if (text != null && text.length() > 0) 
					htmlContent += "<p><font face='Avenir'>" + text +  "</font></p>";
			}
		}
		
		// Closes the page opened by initTextContainer; it is loaded with a null base URL.
		htmlContent +=  "</body></html>";
		Utils.getInstance().Trace(htmlContent);
		textContainer.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
	}		
}
