/*
 * Builds the premises menu screen. onCreate reads the "identifier" and "parentId" extras, falling
 * back to fixed defaults when there are none, shows the section title and then calls inflateMenu.
 * inflateMenu adds one label to a container view for each premises section from the DAL. A tapped
 * label blinks and asks Navigation to open that section's content with its identifier and parent
 * id.
 */
package net.talvirix.poliform.views.aboutus;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TTextView;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.ParagraphSection;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

public class AboutUsPremisesMenuActivity extends Activity {
	private String identifier = null; 
	private String parentId = null;
	private ParagraphSection mySection;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras  = getIntent().getExtras();	
		// When launched without extras, the screen uses a fixed default identifier and an empty
		// parent id.
		if (extras == null ) {
			identifier = "2723";
			parentId = "";
		}		
		else {
			identifier = extras.getString("identifier");
			parentId = extras.getString("parentId");
		}
		ActionBar actionBar = getActionBar();
		Utils.getInstance().setActionbarBackIcon(actionBar);
		// The screen slides in from the left when Navigation.seenPremisesContent is set, and from
		// the right otherwise.
		if (Navigation.seenPremisesContent)
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		else
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		setContentView(R.layout.activity_about_us_premises);
		mySection = DAL.getInstance().getParagraphSection(identifier);
		// The result of getParagraphSection is dereferenced directly, so the identifier must name
		// an existing section.
		Utils.getInstance().showActionBarTitle(this, actionBar, mySection.getTitle());
		inflateMenu();
	}

	private void inflateMenu() {
		View myView;
		myView = this.getWindow().getDecorView().getRootView();		
		ArrayList<ParagraphSection> paragraphSections;
		paragraphSections = DAL.getInstance().getPremises();
		LayoutInflater inflater = (LayoutInflater) myView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menu =  inflater.inflate(R.layout.view_premises_menu, null);
		// With no sections, the empty menu layout is still added to the screen.
		if (paragraphSections != null && paragraphSections.toArray().length > 0) {
			View menuInsertPoint = menu.findViewById(R.id.viewAboutUsMenu);
			// final lets the click listener capture each section.
			for (final ParagraphSection elemento : paragraphSections) {
		 		// Each item is inserted at index 0, so the list shows in reverse order: sections
		 		// A, B, C appear as C, B, A.
		 		View element = inflater.inflate(R.layout.menu_item, null);
		 		TTextView menuElement = (TTextView) element.findViewById(R.id.menuButtonLabel);
		 		menuElement.setText(elemento.getTitle());
		 		menuElement.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View view) {
						// findViewById matches the view's own id first, so this yields the tapped
						// label itself.
						TTextView button = (TTextView)view.findViewById(view.getId());
		         		button.blink();
		         		Navigation.getInstance().navigateAboutUsParagraphSection(elemento.getIdentifier(), elemento.getParentId());	
					}
		 		});
				((ViewGroup)menuInsertPoint).addView(element, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.WRAP_CONTENT));
			}
		}
		// The finished menu goes first in the container, ahead of any children the layout already
		// holds.
		View insertPoint = myView.findViewById(R.id.aboutUsMenuContainer);
		((ViewGroup)insertPoint).addView(menu, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,  ViewGroup.LayoutParams.MATCH_PARENT));
	}
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.about_us_premises, menu);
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
