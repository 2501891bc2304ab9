package net.talvirix.poliform.views;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import net.talvirix.poliform.R;
import net.talvirix.poliform.utils.DataDeposit;

/**
 * The navigation drawer: one entry a page that Navigation.setPath opens. A tap sets the brand of
 * the brand's pages, opens the page and closes the drawer. When it starts it selects position 0,
 * which installs the home.
 */
public class NavigationDrawerFragment extends Fragment {

	/**
	 * The drawer's entries and the brand each one shows; null keeps the brand as it is.
	 */
	private static final int[] ENTRIES = { R.id.btnPoliformProds, R.id.btnPoliformCats, R.id.btnPoliformAdv,
			R.id.btnContractProjs, R.id.btnContractCats, R.id.btnContractAdv, R.id.btnDealers, R.id.btnAboutUs,
			R.id.btnWishlist, R.id.btnUpdateContents };
	private static final String[] BRANDS = { "poliform", "poliform", "poliform", "poliformcontract",
			"poliformcontract", "poliformcontract", null, null, null, null };

	private NavigationDrawerCallbacks mCallbacks;
	private ActionBarDrawerToggle mDrawerToggle;
	private DrawerLayout mDrawerLayout;
	private View mFragmentContainerView;

	public NavigationDrawerFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			mCallbacks.onNavigationDrawerItemSelected(0);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View myView = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		for (int i = 0; i < ENTRIES.length; i++) {
			final int page = ENTRIES[i];
			final String brand = BRANDS[i];
			myView.findViewById(page).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (brand != null)
						Navigation.getInstance().setBrand(brand);
					DataDeposit.isNavigationCommand = true;
					Navigation.getInstance().setPath(page, true, false);
					if (mDrawerLayout != null)
						mDrawerLayout.closeDrawer(mFragmentContainerView);
				}
			});
		}
		return myView;
	}

	public boolean isDrawerOpen() {
		return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
	}

	/**
	 * Users of this fragment must call this method to set up the navigation drawer interactions.
	 */
	public void setUp(int fragmentId, DrawerLayout drawerLayout) {
		mFragmentContainerView = getActivity().findViewById(fragmentId);
		mDrawerLayout = drawerLayout;

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);

		mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout, R.drawable.ic_drawer,
				R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		mDrawerLayout.post(new Runnable() {
			@Override
			public void run() {
				mDrawerToggle.syncState();
			}
		});
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mCallbacks = (NavigationDrawerCallbacks) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mCallbacks = null;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
			return true;
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Callbacks interface that all activities using this fragment must implement.
	 */
	public static interface NavigationDrawerCallbacks {
		/**
		 * Called when an item in the navigation drawer is selected.
		 */
		void onNavigationDrawerItemSelected(int position);
	}
}
