/*
 * Phone screen for the update flow: it shows the start fragment with an overlay action bar that is
 * hidden, and sets mContext, which the base class uses for downloads and for the restart.
 */
package net.talvirix.poliform.views.updates;

import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import net.talvirix.poliform.R;

public class UpdatePhoneActivity extends ManageUpdatesActivity implements UpdatesStartFragment.OnFragmentInteractionListener,
		UpdatesMainFragment.OnFragmentInteractionListener, UpdatesEndFragment.OnFragmentInteractionListener {

	@Override
	public void onFragmentInteraction(Uri uri) {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		getActionBar().hide();
		setContentView(R.layout.activity_manage_updates_phone);
		// The launching intent must carry extras, as getExtras() is used directly.
		boolean forceUpdate = getIntent().getExtras().getBoolean("forceUpdate");
		getFragmentManager().beginTransaction().replace(R.id.updates_container, UpdatesStartFragment.newInstance(forceUpdate)).commit();
	}
}
