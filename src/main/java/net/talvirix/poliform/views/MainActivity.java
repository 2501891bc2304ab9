/*
 * Hosts the navigation drawer and content area, sets up shared singletons and schedules a one-time
 * background check for new data. onCreate sets up the drawer, Navigation, the PDF library, DAL and
 * Utils. onResume restores the last visited page and starts a 15-second timer whose finish runs
 * checkForUpdatesDaily. That check runs only when dateDiff between today and the date taken from
 * the stored DB version is positive. It fetches an XML index with Volley, downloads the file named
 * there, unpacks it, and compares each XML file's MD5 with the saved checksum to decide whether to
 * offer an update. Static DataDeposit flags limit the PDF init and the update check to one run per
 * process.
 */
package net.talvirix.poliform.views;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.widget.DrawerLayout;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.epapyrus.plugpdf.core.PlugPDF;
import com.epapyrus.plugpdf.core.PlugPDFException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.MySQLLiteHelper;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadFileAsync;
import net.talvirix.poliform.network.XmlSmallParser;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Decompress;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.aboutus.AboutUsFragment;
import net.talvirix.poliform.views.advertising.AdvertisingFragment;
import net.talvirix.poliform.views.catalogues.CatalogueListFragment;
import net.talvirix.poliform.views.dealers.DealersListFragment;
import net.talvirix.poliform.views.dealers.DealersMapFragment;
import net.talvirix.poliform.views.products.ProductsCategoriesFragment;
import net.talvirix.poliform.views.projects.ContractProjectsFragment;
import net.talvirix.poliform.views.wishlist.WishlistFragment;

import org.xmlpull.v1.XmlPullParserException;

public class MainActivity extends Activity implements
		NavigationDrawerFragment.NavigationDrawerCallbacks, BrandsHolderFragment.OnFragmentInteractionListener, ProductsCategoriesFragment.OnFragmentInteractionListener, AboutUsFragment.OnFragmentInteractionListener, DealersMapFragment.OnFragmentInteractionListener, DealersListFragment.OnFragmentInteractionListener, WishlistFragment.OnFragmentInteractionListener, ContractProjectsFragment.OnFragmentInteractionListener, CatalogueListFragment.OnFragmentInteractionListener,
AdvertisingFragment.OnFragmentInteractionListener
{

	/**
	 * Fragment managing the behaviors, interactions and presentation of the
	 * navigation drawer.
	 */
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * The activity reference is reused inside the download and parse callbacks, where this refers
	 * to the anonymous listener.
	 */
	private Context mContext;
	// XML & ZIP
	private String zipUrl;
	private DownloadFileAsync myDloader;
	/**
	 * The extraction directory ending in "/", so file names can be appended directly.
	 */
	private String unzipLocation;
	/**
	 * Created anew in every onResume and cancelled in onPause, which relies on onResume having run
	 * first.
	 */
	private CountDownTimer chkTimer;

	/**
	 * Stays true until the first drawer selection at position 0 installs the home fragment; after
	 * that, every selection swaps in a PlaceholderFragment.
	 */
	private boolean applicationStarted = true;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager().findFragmentById(R.id.navigation_drawer);

		// Set up the drawer.
		mNavigationDrawerFragment.setUp(R.id.navigation_drawer, (DrawerLayout) findViewById(R.id.drawer_layout));

		Navigation.getInstance().initContext(this, getFragmentManager(), getActionBar());

		mContext = this;
		
		
		// INIZIALIZZA PDFVIEWER
		try
		{
			// The static flag limits PlugPDF.init to one successful call per process, even when
			// the activity is recreated. An invalid license only logs and leaves the flag false,
			// so the next onCreate tries again.
			if (!DataDeposit.pdfInited)
			{
				PlugPDF.init(getApplicationContext(), getString(R.string.PDFKEY));
				DataDeposit.pdfInited = true;
			}
		} catch (PlugPDFException.InvalidLicense e)
		{
			Utils.getInstance().Trace("*** LICENZA PDF NON VALIDA ***");
		}
		// Runs whether or not init succeeded.
		PlugPDF.setUpdateCheckEnabled(false);

		DAL.getInstance().initContext(this, true);
		Utils.getInstance().init(this);
		Utils.getInstance().setupActionBar(this, getActionBar(), -1);
	}
	
	
	/**
	 * quando nascondiamo l'app è bene che non faccia controlli!
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Stops a pending check from firing while the app is in the background; a request already
		// sent is not affected.
		chkTimer.cancel();
		Utils.getInstance().Trace("###### timer cancellato #######");
	}

	@Override
	protected void onResume()
	{

		super.onResume();
		Utils.getInstance().centerActionBarTitle(this);

		boolean controlloPlayServices = Utils.getInstance().checkPlayServices(this);
		// SETTIAMO SE LA MESSAGGISTICA PLAYSERVICES è MOSTRATA IN HOME
		// SE E' LA PRIMA VOLTA CHE VIENE MOSTRATA PER GESTIRE LA SEGUENTE
		if (!controlloPlayServices)
		{
			// A lastPage of -1 means no page has been visited yet and the home is showing, so the
			// Play Services alert is recorded as already seen there.
			if (Navigation.getInstance().getLastPage() == -1)
			{
				DataDeposit.alertPLayServicesSeenInHome = true;
			}
		}
		Utils.getInstance().Trace("*********@@@@  ONRESUME lastPage = " + Navigation.getInstance().getLastPage() + " @@@@@@@");
		// Restores the last page only if one exists and either Play Services are available or
		// their alert was already shown on the home. On a first launch, with lastPage at -1, the
		// home stays.
		if ((controlloPlayServices || DataDeposit.alertPLayServicesSeenInHome) && Navigation.getInstance().getLastPage() != -1)
		{
			overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
			Navigation.getInstance().setPath(Navigation.getInstance().getLastPage(), true, false);

		}

		// onFinish fires once after 15 seconds; the 10-second tick does nothing, so only the total
		// delay matters.
		chkTimer = new CountDownTimer(15000, 10000)
		{

			public void onTick(long millisUntilFinished)
			{
			}

			public void onFinish()
			{
				checkForUpdatesDaily();
			}
		};

		// checkForUpdatesDaily sets this flag at the end of every run, so once the first timer
		// finishes, later resumes do not start it again.
		if (!DataDeposit.updatesCheckDone) {
			chkTimer.start();
			Utils.getInstance().Trace("###### timer partito #######");
		} else
			Utils.getInstance().Trace("##### CONTROLLO GIA' FATTO #########");

	}

	private void checkForUpdatesDaily() {

		
		String version = DAL.getInstance().getDBVesion();
		Date oggi = new Date();
		// Network work needs a version string longer than three characters and a positive dateDiff
		// between now and the date extracted from it; otherwise only the flag at the end is set.
		if (version.length() > 3 && Utils.getInstance().dateDiff(oggi, Utils.getInstance().extractDate(version)) > 0) {
		Utils.getInstance().Trace("###### checkForUpdatesDaily PARTITO #######");
		// Writes a new version entry with the current date-time before the request is sent, so the
		// entry is stored even if the request fails.
		DAL.getInstance().updateVersion(Utils.getInstance().generateDateTime(), "AppVersion:1|DBVersion:" + MySQLLiteHelper.DATABASE_VERSION, DataDeposit.md5);
		RequestQueue queue = Volley.newRequestQueue(this);
		unzipLocation = Utils.getInstance().getDataDir(this) + "/unzipped/";
		// Clears the previous extraction so that only files from this download are scanned.
		Utils.getInstance().DeleteRecursive(new File(unzipLocation));
		StringRequest strReq = new StringRequest(Request.Method.GET, DataDeposit.getInstance().getDataXMLUrl(), new Response.Listener<String>()
		{
			@Override
			public void onResponse(String response)
			{

				XmlSmallParser tx = new XmlSmallParser();
				InputStream is = new ByteArrayInputStream(response.getBytes());

				try
				{
					// The XML response names the file to fetch; a parse or read failure is caught
					// below and ends the check without a message.
					zipUrl = tx.getZipUrl(is);

					myDloader = new DownloadFileAsync();
					ControlProcessListener dl_listener = new ControlProcessListener()
					{

						@Override
						public void ProcessingIsDone(boolean blnProcessIsFinished)
						{
							// A failed download leaves no file to compare.
							if (!blnProcessIsFinished)
								return;
							String zipFile = Utils.getInstance().fixFileName(mContext, zipUrl);
							// A downloaded XML file is moved into unzipLocation; anything else is
							// unpacked there.
							if (zipFile.indexOf(".xml") > -1)
							{
								new File(unzipLocation).mkdirs();
								new File(zipFile).renameTo(new File(unzipLocation, new File(zipFile).getName()));
							}
							else
							{
								Decompress d = new Decompress(zipFile, unzipLocation);
								d.unzipFile();
							}

							// listFiles returns null for a missing directory or a path that is not
							// a directory, and the null check then skips the scan.
							File[] files = new File(unzipLocation).listFiles();
							if (files != null && files.length > 0)
							{

								for (File aFile : files)
								{

									if (!aFile.isDirectory())
									{
										// Only top-level files with the xml extension are checked;
										// directories inside the archive are skipped.
										if (Utils.getInstance().getFileExt(aFile.getName()).equals("xml"))
										{
											String fileName = unzipLocation + aFile.getName();
											try
											{
												String xmlString = Utils.getInstance().readTextFile(fileName);
												String md5 = Utils.getInstance().MD5(xmlString);
												String oldMd5 = DataDeposit.getInstance().getSetting(mContext, "checksum");
												// Each file whose MD5 differs from the saved
												// checksum triggers the update prompt; a read or
												// hash failure is swallowed for that file only.
												if (!oldMd5.equals(md5))
													Navigation.getInstance().askForUpdateAvailable();
												
											} catch (Exception e1)
											{
											}
										}
									}
								}
							}
						}

						@Override
						public void ProcessUpdate(int perc)
						{
						}

						@Override
						public void ProcessUpdateString(String s)
						{
						}
					};
					myDloader.setControlProcessListener(dl_listener);
					myDloader.setContext(mContext);
					myDloader.execute(zipUrl);

				} catch (IOException | XmlPullParserException e)
				{
				}
			}
		}, new Response.ErrorListener()
		{
			@Override
			public void onErrorResponse(VolleyError error)
			{
				Utils.getInstance().Trace(error.getMessage());
			}
		});
		
		Utils.getInstance().Trace("Carico "+strReq.getUrl());
		queue.add(strReq);
		
		}
		// Set even when the version test skipped the request, so the check runs at most once per
		// process.
		DataDeposit.updatesCheckDone = true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case Utils.REQUEST_CODE_RECOVER_PLAY_SERVICES: // Google Play Services
				// Declining the Play Services dialog closes the activity.
				if (resultCode == RESULT_CANCELED)
				{
					// Cancel was selected, deal with it
					Toast.makeText(this, "Google Play Services must be installed.", Toast.LENGTH_SHORT).show();
					finish();
				}
				break;

			default:
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onNavigationDrawerItemSelected(int position)
	{
		// update the main content by replacing fragments
		if (applicationStarted)
		{
			// On the first call only position 0 is handled; other positions are ignored while
			// applicationStarted stays true.
			if (position == 0)
			{

				// carico prima il layout tab ed imposto a false lo stato started per gestire il caso back
				getFragmentManager().beginTransaction().replace(R.id.container, BrandsHolderFragment.newInstance()).commit();
				silenceActionBar();// hide the title
				applicationStarted = false;

			}
		} else
		{
			// Section numbers are one-based: drawer position 2, for example, opens
			// PlaceholderFragment section 3.
			getFragmentManager().beginTransaction().replace(R.id.container, PlaceholderFragment.newInstance(position + 1)).commit();
		}

	}

	@Override
	public void onFragmentInteraction(Uri uri)
	{
		Utils.getInstance().Trace("onFragmentInteraction 94");
	}

	public void onSectionAttached(int number)
	{

		Utils.getInstance().Trace("onSectionAttached " + number);
	}

	public void silenceActionBar()
	{
		Utils.getInstance().Trace("silenceActionBar ");
		ActionBar actionBar = getActionBar();
		// Standard mode drops any tab or list navigation left by an earlier screen, and the next
		// line hides the title.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		actionBar.setDisplayShowTitleEnabled(false);

	}


	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.main, menu);
		if (!mNavigationDrawerFragment.isDrawerOpen())
		{
		}
		// Returning true displays the menu inflated from R.menu.main whether the drawer is open or
		// closed.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();
		Utils.getInstance().Trace("onOptionsItemSelected id="+id);

		// The item is only logged; handling is left to the platform default, which returns false
		// for items it does not handle.
		return super.onOptionsItemSelected(item);
	}
}
