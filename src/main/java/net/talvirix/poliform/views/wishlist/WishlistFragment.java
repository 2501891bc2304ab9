/*
 * Shows the wishlist home screen: one row for products and one for finishings, each with its item
 * count and a tap that opens its list, plus a PDF button that appears only when the wishlist has
 * items. onResume rebuilds the rows every time, so the counts follow changes made on other
 * screens, and it resets DataDeposit flags that other screens read. The host activity must
 * implement OnFragmentInteractionListener, which onAttach checks.
 */
package net.talvirix.poliform.views.wishlist;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.Navigation;

/**
 * Main wishlist screen merely giving access to wish list items
 */
public class WishlistFragment extends Fragment {
	private static final String ARG_PARAM1 = "param1";
	private static final String ARG_PARAM2 = "param2";

	private String mParam1;
	private String mParam2;
	private LinearLayout wishListContents;
	private LinearLayout btnGeneraPDF;
	private View myView;
	private LayoutInflater inflater;
	private int totalObjectsCount = 0;

	private OnFragmentInteractionListener mListener;

	/**
	 * Stores both strings in the arguments Bundle, which onCreate reads back; arguments survive
	 * fragment recreation, unlike constructor fields.
	 */
	public static WishlistFragment newInstance(String param1, String param2) {
		WishlistFragment fragment = new WishlistFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param1);
		args.putString(ARG_PARAM2, param2);
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * The framework needs this empty public constructor to recreate the fragment.
	 */
	public WishlistFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
			mParam2 = getArguments().getString(ARG_PARAM2);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		myView = inflater.inflate(R.layout.fragment_wishlist, container, false);
		// Kept so onResume can inflate the wishlist rows.
		this.inflater = inflater;
		return myView;
	}

	public void onButtonPressed(Uri uri) {
		// Does nothing once detached, because onDetach clears the listener.
		if (mListener != null) {
			mListener.onFragmentInteraction(uri);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// clear the last pdf file path
		DataDeposit.lastPDFFilePath = "";
		DataDeposit.seenWishlistProductList = false;
		DataDeposit.seenWishlistFinishingsList = false;
		DataDeposit.seenProduct = false;
		// wish list contents
		this.wishListContents = (LinearLayout) this.myView.findViewById(R.id.wishListContents);


		// Removes children from the front until one is left, so the child laid out last stays
		// while the rows from the previous resume are dropped.
		while (wishListContents.getChildCount() > 1)
			wishListContents.removeViewAt(0);

		// PDF Generator button
		btnGeneraPDF = (LinearLayout) this.myView.findViewById(R.id.btnGeneraPdf);
		btnGeneraPDF.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Navigation.getInstance().navigateWishlistGeneratePDF();
			}
		});

		ArrayList<String> wprodotti = DAL.getInstance().getWishList(DAL.WISHLIST_TYPE_PRODUCT);
		ArrayList<String> wfiniture = DAL.getInstance().getWishList(DAL.WISHLIST_TYPE_FINISHING);

		int finiCount = 0;
		// A null or empty list counts as 0.
		if (wfiniture != null && wfiniture.size() > 0) {
			finiCount = wfiniture.size();
		}
		/* FINISHINGS CELL */
		LinearLayout rigaF = (LinearLayout) inflater.inflate(
				R.layout.wishlist_item, null);
		// finishings title
		((TextView) rigaF.findViewById(R.id.wishElementTitle)).setText(Utils
				.getInstance().capitalize(getString(R.string.finishings)) + " (" + finiCount + ")");
		// finishings sub
		((TextView) rigaF.findViewById(R.id.wishElementSub)).setText(getString(R.string.addAFinishing));
		// finishings action
		rigaF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Navigation.getInstance().navigateWishlistFinishingsList();

			}
		});

		// Inserted at index 0; the products row is later inserted at 0 as well, so products end up
		// above finishings.
		wishListContents.addView(rigaF, 0);

		int prodCount = 0;
		if (wprodotti != null && wprodotti.size() > 0) {
			prodCount = wprodotti.size();
		}

		totalObjectsCount = finiCount + prodCount;
		// The PDF button is hidden only when both lists are empty; for example, 0 finishings and 2
		// products give a total of 2 and show it.
		btnGeneraPDF.setVisibility(totalObjectsCount > 0 ? View.VISIBLE : View.GONE);

		/* PRODUCTS CELL */
		LinearLayout rigaP = (LinearLayout) inflater.inflate(
				R.layout.wishlist_item, null);
		// products title
		((TextView) rigaP.findViewById(R.id.wishElementTitle)).setText(Utils
				.getInstance().capitalize(getString(R.string.products)) + " (" + prodCount + ")");
		// products sub
		((TextView) rigaP.findViewById(R.id.wishElementSub)).setText(getString(R.string.addAProduct));
		// products action
		rigaP.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Navigation.getInstance().navigateWishlistProductsList();

			}
		});
		wishListContents.addView(rigaP, 0);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host without the interface fails at once with a ClassCastException naming the
		// activity.
		try {
			mListener = (OnFragmentInteractionListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	public interface OnFragmentInteractionListener {
		public void onFragmentInteraction(Uri uri);
	}

}
