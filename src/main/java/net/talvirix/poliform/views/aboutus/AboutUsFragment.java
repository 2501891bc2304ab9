/*
 * Builds the about-us menu: one menu_item row for each paragraph section that DAL returns for
 * getAllParagraphSections(true), labelled with its title, collected in view_about_us_menu, which
 * is then put first in aboutUsMenuContainer. A tap blinks the label and hands the section's
 * identifier and parent id to Navigation. onAttach requires the hosting activity to implement
 * OnFragmentInteractionListener.
 */
package net.talvirix.poliform.views.aboutus;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.comp.TTextView;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.ParagraphSection;
import net.talvirix.poliform.views.Navigation;

/**
 * The about-us page of the drawer: a menu of the top-level paragraph sections, each opening its
 * page through Navigation, as AboutUsPremisesMenuActivity does for the offices.
 */
public class AboutUsFragment extends Fragment {

	private OnFragmentInteractionListener mListener;

	public static AboutUsFragment newInstance(String param1, String param2) {
		AboutUsFragment fragment = new AboutUsFragment();
		Bundle args = new Bundle();
		args.putString("param1", param1);
		args.putString("param2", param2);
		fragment.setArguments(args);
		return fragment;
	}

	public AboutUsFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.fragment_about_us, container, false);
		// Inflated with no parent, so it gets its layout params only when it is added to
		// aboutUsMenuContainer below.
		View menu = inflater.inflate(R.layout.view_about_us_menu, null);
		ViewGroup menuInsertPoint = (ViewGroup) menu.findViewById(R.id.viewAboutUsMenu);
		// An empty list leaves the menu with no rows, but the empty menu is still added.
		ArrayList<ParagraphSection> paragraphSections = DAL.getInstance().getAllParagraphSections(true);
		// elemento is final so that each click listener keeps its own section.
		for (final ParagraphSection elemento : paragraphSections) {
			View element = inflater.inflate(R.layout.menu_item, null);
			TTextView menuElement = (TTextView) element.findViewById(R.id.menuButtonLabel);
			menuElement.setText(elemento.getTitle());
			menuElement.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					((TTextView) view).blink();
					Navigation.getInstance().navigateAboutUsParagraphSection(elemento.getIdentifier(), elemento.getParentId());
				}
			});
			// Each row spans the menu's width and takes the height of its content.
			menuInsertPoint.addView(element, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		((ViewGroup) myView.findViewById(R.id.aboutUsMenuContainer)).addView(menu, 0,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return myView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast's ClassCastException is replaced by one whose message names the activity.
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cleared on detach so the fragment keeps no reference to the activity it has left.
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}
}
