/*
 * Downloads one URL into a local file on a background thread and reports percent progress and the
 * success flag to a ControlProcessListener. Call setContext and setControlProcessListener before
 * execute: the destination path is built from the context, and the main-thread callbacks call the
 * listener directly.
 */
package net.talvirix.poliform.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import net.talvirix.poliform.utils.Utils;

public class DownloadFileAsync extends AsyncTask<String, String, Boolean> {

  private Context mContext;
  private ControlProcessListener controlProcessListener;

  public void setContext(Context newContext) {
    mContext = newContext;
  }

  public void setControlProcessListener(ControlProcessListener listener) {
    controlProcessListener = listener;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public Boolean doInBackground(String... aurl) {
    try {
      // Only the first argument is used as the address, and any further arguments are ignored.
      URL url = new URL(aurl[0]);
      URLConnection conexion = url.openConnection();
      conexion.connect();
      // Content length is -1 when the server does not send it, and 0 for an empty body; progress
      // is published only when it is known.
      int lenghtOfFile = conexion.getContentLength();
      Utils.getInstance().Trace("Scarico l URL = " + url.toString());
      InputStream input = new BufferedInputStream(url.openStream());
      // Utils.fixFileName builds the destination path from the context and the full URL string.
      OutputStream output = new FileOutputStream(Utils.getInstance().fixFileName(mContext, url.toString()));
      Utils.getInstance().Trace("File destinazione = " + Utils.getInstance().fixFileName(mContext, url.toString()));
      byte data[] = new byte[4096];
      long total = 0;
      int count;
      while ((count = input.read(data)) != -1) {
        total += count;
        // The percent is computed in long arithmetic, which avoids int overflow on large files:
        // 2048 of 8192 bytes gives 204800 / 8192 = 25.
        if (lenghtOfFile > 0) publishProgress(""+(int)((total*100)/lenghtOfFile));
        output.write(data, 0, count);

      }
      input.close();
      output.flush();
      output.close();
      return true;
    } catch (Exception e) {
      return false;
    }
  }
    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        Utils.getInstance().Trace("Downloading complete "+progress[0]+"%");
        // The percent was published as a string, so it is parsed back to an int for the listener.
        controlProcessListener.ProcessUpdate(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Utils.getInstance().Trace("DOWNLOAD TERMINATO!");
        // Passes the result on, so listeners can tell success from failure.
        controlProcessListener.ProcessingIsDone(aBoolean);
    }
}
