/*
 * Runs a content update as a numbered sequence of steps. A Volley request fetches the data XML
 * that names a zip, and the zip is then downloaded, unzipped into a fresh directory, checked by
 * MD5 and parsed into the database. After that, home images are downloaded, and when online mode
 * is off, images and PDFs as well. Each asynchronous task reports through its own anonymous
 * listener, and on completion it calls nextStep, which advances progressCurrentStep and starts the
 * next task. The progress fields are shared state that updateProgressStatus pushes to
 * UpdatesMainFragment, and while the activity is paused nextStep only sets a flag that onResume
 * replays.
 */
package net.talvirix.poliform.views.updates;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.MySQLLiteHelper;
import net.talvirix.poliform.network.ControlProcessListener;
import net.talvirix.poliform.network.DownloadFileAsync;
import net.talvirix.poliform.network.DownloadMultipleFilesAsync;
import net.talvirix.poliform.network.ParseFileAsync;
import net.talvirix.poliform.network.XmlSmallParser;
import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Decompress;
import net.talvirix.poliform.utils.Utils;
import net.talvirix.poliform.views.MainActivity;

import org.xmlpull.v1.XmlPullParserException;

public class ManageUpdatesActivity extends Activity implements ControlProcessListener {

	/**
	 * Zip download task, kept so cancelUpdate can stop it.
	 */
	private DownloadFileAsync myDloader;
	private ParseFileAsync myAsyncParser;
	protected String zipUrl;
	/**
	 * Directory the download is extracted into; doStartUpdate sets it and deletes any old
	 * contents, then steps 2 and 3 read it.
	 */
	private String unzipLocation;
	/**
	 * Set by the subclasses in onCreate; doStartUpdate and closeMe use it, so it must be set
	 * before either runs.
	 */
	protected Context mContext;
	private UpdatesMainFragment myUpdatesFragment;
	/**
	 * isPaused is set by onPause and onStop and cleared in onResume; nextStepPending records a
	 * step that finished while paused so onResume can run nextStep then.
	 */
	private boolean isPaused = false;
	private boolean nextStepPending = false;
	/**
	 * Step counter starting at 1; nextStep increments it before choosing a step, and any value
	 * above progressMaxSteps ends the update.
	 */
	private int progressCurrentStep;
	private int progressMaxSteps;
	private int progressCurrentPercentage;
	private String progressStatusMessage;
	/**
	 * Holds the home image task and then the image task, so cancelUpdate stops whichever of the
	 * two ran last.
	 */
	private DownloadMultipleFilesAsync myImagesDownloader;
	private DownloadMultipleFilesAsync myPDFsDownloader;
	
	

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
	}

	@Override
	public void onBackPressed() {
		// Back navigation is disabled while updating
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		isPaused = false;
		// A step that completed while paused is run now, so fragment transactions committed with
		// commit() are only attempted in the foreground.
		if (nextStepPending) {
			nextStepPending = false;
			nextStep();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	public void onStop() {
		super.onStop();
		isPaused = true;
	}

	/**
	 * Resets the progress state, clears the extraction directory so stale files are not parsed in
	 * step 3, and requests the data XML; downloading the zip it names is step 1.
	 */
	public void doStartUpdate(View view) {
		progressCurrentStep = 1;
		// Online mode runs four steps (zip, unzip, parse, home images) and offline mode six,
		// adding images and PDFs, matching the cases in nextStep.
		progressMaxSteps = DataDeposit.getInstance().isOnlineMode ? 4 : 6;
		progressCurrentPercentage = 0;
		progressStatusMessage = "";
		updateProgressStatus();
		RequestQueue queue = Volley.newRequestQueue(this);
		// Location where new content is stored
		unzipLocation = Utils.getInstance().getDataDir(this) + "/unzipped/";
		// remove existing file
		Utils.getInstance().DeleteRecursive(new File(unzipLocation));
		// First volley request

		StringRequest strReq = new StringRequest(Request.Method.GET, DataDeposit.getInstance().getDataXMLUrl(),
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response){
						XmlSmallParser tx = new XmlSmallParser();
						// The response text is turned back into bytes in the platform default
						// charset for the parser.
						InputStream is = new ByteArrayInputStream(response.getBytes());
						try {
							// The data XML only names the zip; the zip itself is downloaded next.
							// If parsing fails the update ends on the cancel screen.
							zipUrl = tx.getZipUrl(is);
							Utils.getInstance().Trace("URL ZIP = " + zipUrl);
							myDloader = new DownloadFileAsync();
							ControlProcessListener dl_listener = new ControlProcessListener() {
								@Override
								public void ProcessingIsDone(boolean blnProcessIsFinished) {
									// A finished download moves on to step 2; any other outcome
									// cancels.
									if (blnProcessIsFinished) nextStep(); else cancelUpdate(null);
								}
								
								@Override
								public void ProcessUpdateString(String s) {
								}

								@Override
								public void ProcessUpdate(int perc) {
									// The fields are written here and read when the posted
									// Runnable runs on the UI thread.
									progressCurrentPercentage = perc;
									progressStatusMessage = getResources().getString(R.string.downloadingData);
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											updateProgressStatus();											
										}
									});
								}
							};
							myDloader.setControlProcessListener(dl_listener);
							myDloader.setContext(mContext);
							myDloader.execute(zipUrl);
						} catch (IOException | XmlPullParserException e) {
							cancelUpdate(null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any network or HTTP error on the data XML request ends on the cancel
						// screen.
						Utils.getInstance().Trace(error.getMessage());
						cancelUpdate(null);
					}
				});
		
		// Adding request to request queue
		queue.add(strReq);
	}

	/**
	 * Does nothing until goUpdateFragment has installed the main fragment, so progress set before
	 * then is only stored.
	 */
	private void updateProgressStatus() {
		if (myUpdatesFragment != null) {
			myUpdatesFragment.setUpdateStatus(progressStatusMessage, progressCurrentStep, progressMaxSteps, progressCurrentPercentage);
		}
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.manage_updates, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Step 2: derives the local file from zipUrl, extracts or moves it synchronously, then calls
	 * nextStep directly to start step 3.
	 */
	public void doUnzip(){
		// Unzip file
		String zipFile = Utils.getInstance().fixFileName(this, zipUrl);
		// A plain XML download is not unzipped: it is moved into unzipLocation, where step 3 lists
		// the files to parse.
		if (zipFile.indexOf(".xml")>-1) { // File is XML and not zipped
			new File(unzipLocation).mkdirs();
			new File(zipFile).renameTo(new File(unzipLocation, new File(zipFile).getName()));
		} else {
			Decompress d = new Decompress(zipFile, unzipLocation);
			d.unzipFile();
		}
		Utils.getInstance().hideLoading();
		nextStep();
	}

	/**
	 * Step 3: for each non-directory .xml file in path, compares the MD5 of its text with the
	 * stored "checksum" setting. A changed file drops the database and is parsed, and an unchanged
	 * one skips straight to nextStep. The path must end with a separator, because file names are
	 * appended to it directly.
	 */
	protected void doReadFileAndParse(String path) {
		
		File Root = new File(path);
		File[] files = Root.listFiles();
		// listFiles returns null when path is missing or is not a directory; in that case nothing
		// is parsed and nextStep is not called.
		if (files != null) {
			for (File aFile : files) {
				if (!aFile.isDirectory()) {
					String ext = Utils.getInstance().getFileExt(aFile.getName());
					if (ext.equals("xml")) {
						String fileName = path + aFile.getName();
						try {
							String xmlString = Utils.getInstance().readTextFile(fileName);
							Utils.getInstance().Trace(xmlString);
							String md5 = Utils.getInstance().MD5(xmlString);
							String oldMd5 = DataDeposit.getInstance().getSetting(this, "checksum");

							if (!oldMd5.equals(md5)) {
								new MySQLLiteHelper(this);
								DAL.getInstance().dropDatabase();
								doParse(fileName, md5);
							} else {
								nextStep();
							}
						} catch (Exception ex) {
							Utils.getInstance().showAlertDialog(this,getString(R.string.error), ex.getMessage(), null,getString(R.string.ok));
						}
					}
				}
			}
		}
	}

	/**
	 * Parses filePath in a ParseFileAsync with the XMLPP decoder and hands it md5; completion
	 * calls nextStep and failure calls cancelUpdate.
	 */
	protected void doParse(String filePath, String md5) {
		myAsyncParser = new ParseFileAsync();
		myAsyncParser.setControlProcessListener(new ControlProcessListener() {
			@Override
			public void ProcessingIsDone(boolean blnProcessIsFinished) {
				if (blnProcessIsFinished) nextStep(); else cancelUpdate(null);
			}

			@Override
			public void ProcessUpdateString(String s) {
			}
			
			@Override
			public void ProcessUpdate(int perc) {
				progressCurrentPercentage = perc;
				// Values above 100 report the saving phase: 100 to 160 is rescaled to 0 to 100 and
				// clamped, so 130 gives (130 - 100) / 60 * 100 = 50 and 190 gives 100.
				if (perc>100) {
					progressStatusMessage = getString(R.string.savingData);
					progressCurrentPercentage = Math.round(((float)perc - 100)/ 60 * 100);
					if (progressCurrentPercentage > 100 ) {
						progressCurrentPercentage = 100;
					}
					if (progressCurrentPercentage < 0) {
						progressCurrentPercentage = 0;
					}
				}
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateProgressStatus();
					}
				});
			}
		});

		myAsyncParser.setContext(this, md5);

		String DECODE_TYPE = "XMLPP";

		myAsyncParser.execute(filePath, DECODE_TYPE);

	}

	/**
	 * Restarts the app: an alarm opens MainActivity about 100 ms from now, and System.exit then
	 * ends this process. FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same
	 * request code.
	 */
	public void closeMe(View v) {
		//restart app
		Intent mStartActivity = new Intent(mContext, MainActivity.class);
		int mPendingIntentId = 123456;
		PendingIntent mPendingIntent = PendingIntent.getActivity(mContext, mPendingIntentId, mStartActivity,
		                   PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager mgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE);
		mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
		System.exit(0);
	}

	/**
	 * Reached from nextStep once the counter passes the maximum, and shows the success screen only
	 * in the foreground.
	 */
	protected void endProcedure() {
		Utils.getInstance().restoreSavedData();
		// Records the update, as the daily check does, so the next start is not forced to update
		// again.
		DAL.getInstance().updateVersion(Utils.getInstance().generateDateTime(), "AppVersion:1|DBVersion:" + MySQLLiteHelper.DATABASE_VERSION, DataDeposit.md5);
		if (!isPaused)
			getFragmentManager().beginTransaction().replace(R.id.updates_container, UpdatesEndFragment.newInstance("ok", "")).commit();
	}

	/**
	 * Installs the main fragment before starting, so updateProgressStatus has a fragment to update
	 * from step 1 on.
	 */
	public void goUpdateFragment(View v) {
		myUpdatesFragment = UpdatesMainFragment.newInstance("", "");
		getFragmentManager().beginTransaction().replace(R.id.updates_container, myUpdatesFragment).commit();
		doStartUpdate(v);
	}

	/**
	 * Stops each task that was started; a null field means that step never ran.
	 */
	public void cancelUpdate(View v) {
		// Moves the counter past every real step, so the switch in nextStep starts no further
		// task.
		progressCurrentStep = 999;
		if (myDloader != null) myDloader.cancel(true);
		if (myAsyncParser != null) myAsyncParser.cancel(true);
		if (myImagesDownloader!= null) myImagesDownloader.cancel(true);
		if (myPDFsDownloader != null)myPDFsDownloader.cancel(true);
		// A failed step ends here too, possibly while the activity is in the background.
		getFragmentManager().beginTransaction().replace(R.id.updates_container, UpdatesEndFragment.newInstance("cancel", "")).commitAllowingStateLoss();
	}
	
	/**
	 * Advances to the next step and starts it, or finishes with endProcedure once the counter
	 * passes progressMaxSteps. In online mode, for example, the call after step 4 makes the
	 * counter 5 and ends the update. While paused it only sets nextStepPending.
	 */
	protected void nextStep() {
		if (isPaused) {
			nextStepPending  = true;
		} else {
			progressCurrentPercentage = 0;
			progressCurrentStep++;
			if (progressCurrentStep > progressMaxSteps) {
				endProcedure();
			} else {
				switch (progressCurrentStep) {
				case 2: // step 2 doUnzip
					progressStatusMessage = getResources().getString(R.string.unzipping);
					// Unzipping reports no progress, so the bar shows nearly full for the whole
					// step.
					progressCurrentPercentage = 99;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateProgressStatus();
						}
					});
					doUnzip();
					break;
				case 3: // Step 3
					progressStatusMessage = getString(R.string.parsing);
					updateProgressStatus();
					doReadFileAndParse(unzipLocation);
					break;
				case 4: // Step 4
					progressStatusMessage = getString(R.string.downloadingImages);
					updateProgressStatus();
					doDownloadHomeImages();
					break;
				case 5: // Step 5
					progressStatusMessage = getString(R.string.downloadingImages);
					updateProgressStatus();
					doDownloadImages();
					break;
				case 6: // Step 6
					progressStatusMessage = getString(R.string.downloadingPDFs);
					updateProgressStatus();
					doDownloadPDFs();
					break;
				}
			}
		}
	}

	/**
	 * Step 6 in offline mode: downloads the "pdf" set, and the step advances whatever flag
	 * ProcessingIsDone receives.
	 */
	private void doDownloadPDFs() {
		myPDFsDownloader = new DownloadMultipleFilesAsync();
		myPDFsDownloader.setControlProcessListener(new ControlProcessListener() {
			@Override
			public void ProcessingIsDone(boolean blnProcessIsFinished) {
				nextStep();
			}

			@Override
			public void ProcessUpdateString(String s) {
				// Progress arrives as "percent|current|total" split on the '|' character, so
				// "12|3|10" shows 12 percent and (3/10) in the status text.
				String[] progress = s.split("[\\x7C]");
				final int perc = Integer.parseInt(progress[0]);
				final String currentFile = progress[1];
				final String maxFiles = progress[2];
				progressCurrentPercentage = perc;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressStatusMessage = getString(R.string.downloadingPDFs) + " (" + currentFile + "/" + maxFiles + ")";
						updateProgressStatus();
					}
				});
			}

			@Override
			public void ProcessUpdate(int perc) {
			}
		});
		myPDFsDownloader.setContext(this);
		myPDFsDownloader.execute("pdf");
	}

	/**
	 * Step 5 in offline mode: downloads the "images" set, reusing myImagesDownloader after the
	 * home image task.
	 */
	private void doDownloadImages() {
		myImagesDownloader = new DownloadMultipleFilesAsync();
		myImagesDownloader.setControlProcessListener(new ControlProcessListener() {
			@Override
			public void ProcessingIsDone(boolean blnProcessIsFinished) {
				nextStep();
			}

			@Override
			public void ProcessUpdateString(String s) {
				// Same "percent|current|total" format as the PDF progress.
				String[] progress = s.split("[\\x7C]");
				final int perc = Integer.parseInt(progress[0]);
				final String currentFile = progress[1];
				final String maxFiles = progress[2];
				progressCurrentPercentage = perc;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressStatusMessage = getString(R.string.downloadingImages) + " (" + currentFile + "/" + maxFiles + ")";
						updateProgressStatus();
					}
				});
			}

			@Override
			public void ProcessUpdate(int perc) {
			}
		});
		myImagesDownloader.setContext(this);
		myImagesDownloader.execute("images");
	}

	/**
	 * Step 4 in both modes: downloads the "homeimages" set.
	 */
	private void doDownloadHomeImages() {
		myImagesDownloader = new DownloadMultipleFilesAsync();
		myImagesDownloader.setControlProcessListener(new ControlProcessListener() {
			@Override
			public void ProcessingIsDone(boolean blnProcessIsFinished) {
				// In online mode home images are the last step, so nextStep ends the update there,
				// or holds the end back until onResume while the activity is paused.
				nextStep();
			}

			@Override
			public void ProcessUpdateString(String s) {
				// Same progress format as the other download steps, with the status text built on
				// the UI thread.
				String[] progress = s.split("[\\x7C]");
				final int perc = Integer.parseInt(progress[0]);
				final String currentFile = progress[1];
				final String maxFiles = progress[2];
				progressCurrentPercentage = perc;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressStatusMessage = getString(R.string.downloadingImages) + " (" + currentFile + "/" + maxFiles + ")";
						updateProgressStatus();
					}
				});
			}
			
			@Override
			public void ProcessUpdate(int perc) {
				
			}
		});
		myImagesDownloader.setContext(this);
		myImagesDownloader.execute("homeimages");
	}

	/**
	 * The activity's own listener methods receive nothing, because each task started here is given
	 * its own anonymous listener.
	 */
	@Override
	public void ProcessUpdate(int percentage) {
		// NOT USED
	}

	@Override
	public void ProcessingIsDone(boolean blnProcessIsFinished) {
		// NOT USED
	}

	@Override
	public void ProcessUpdateString(String s) {
		// NOT USED
	}
}
