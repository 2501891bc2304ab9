/*
 * Tablet screen for the update flow: an untitled, transparent window sized to the display that
 * ignores touches outside it, opening on the start fragment.
 */
package net.talvirix.poliform.views.updates;

import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import net.talvirix.poliform.R;
import net.talvirix.poliform.utils.Utils;

public class UpdateTabletActivity extends ManageUpdatesActivity implements UpdatesStartFragment.OnFragmentInteractionListener, 
	UpdatesMainFragment.OnFragmentInteractionListener,  UpdatesEndFragment.OnFragmentInteractionListener 
{

	@Override
	public void onFragmentInteraction(Uri uri) {
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_manage_updates_tablet);
		
		Point res = Utils.getInstance().getResolutionPixel(this);

		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.x = -20;
		// Scales the window from the display size using integer division before rounding, so a
		// 1920 by 1080 display gives width 1920 * 1000 / 1280 = 1500 and height 1080 * 1200 / 1920
		// = 675.
		params.height = Math.round( (res.y  * 1200) / 1920);
		params.width = Math.round( (res.x  * 1000) / 1280);
		params.y = -10;

		this.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		this.getWindow().setAttributes(params);
		this.setFinishOnTouchOutside(false);
		
		// Set before any update can start, since doStartUpdate passes it to the download task.
		mContext = this;
		
		boolean forceUpdate = getIntent().getExtras().getBoolean("forceUpdate");
		getFragmentManager().beginTransaction().replace(R.id.updates_container, UpdatesStartFragment.newInstance(forceUpdate)).commit();
	}
}
