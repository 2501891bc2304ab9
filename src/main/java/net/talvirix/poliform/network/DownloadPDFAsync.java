/*
 * Downloads one PDF into the pdf directory and reports percent progress. On the main thread it
 * then saves the file path and downloaded flag into the Pdf record given to the constructor,
 * through the DAL, and reports success to the listener. Call setControlProcessListener before
 * execute.
 */
package net.talvirix.poliform.network;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Pdf;
import net.talvirix.poliform.utils.Utils;

public class DownloadPDFAsync extends AsyncTask<String, String, String> {

  private Context mContext = null;
  private ControlProcessListener controlProcessListener;
  private Pdf pdf;
  private String finalFilePath;

  public DownloadPDFAsync(Context context, Pdf p) {
    pdf = p;
    mContext = context;
  }

  public void setControlProcessListener(ControlProcessListener listener) {
    controlProcessListener = listener;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  protected String doInBackground(String... urls) {

    String urldisplay = urls[0];
    String fileName = "";

    try {
      // The pdf directory is created if it is missing, before the output file is opened in it.
      Utils.getInstance().checkDirectoryExistanceAndCreate(mContext, "pdf");

      // Only spaces are escaped for the request; the local file name below is derived from the
      // unescaped string.
      URL url = new URL(urldisplay.replaceAll(" ", "%20"));

      URLConnection conexion = url.openConnection();
      conexion.connect();

      int lenghtOfFile = conexion.getContentLength();

      InputStream input = new BufferedInputStream(url.openStream());
      String finalFileName = Utils.getInstance().fixFileNameForDownload(mContext, urldisplay, "pdf");

        OutputStream output = new FileOutputStream(finalFileName);

      byte data[] = new byte[4096];
      long total = 0;
      int count;
      while ((count = input.read(data)) != -1) {
        total += count;
        output.write(data, 0, count);
        // Unlike DownloadFileAsync, progress is published after each chunk is written; the same
        // division by content length applies, when the length is known.
        if (lenghtOfFile > 0) publishProgress(""+(int)((total*100)/lenghtOfFile));
      }
      input.close();
      output.flush();
      output.close();

      // The full path that was written, not the URL, is what onPostExecute stores on the record.
      return finalFileName;

    } catch (Exception e) {
      Log.e("Error", e.getMessage());
      e.printStackTrace();
    }
    // On failure the empty string is returned, and onPostExecute leaves the PDF not downloaded.
    return fileName;
  }

    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        // The percent arrives as a string such as "25" and is parsed back to an int.
        controlProcessListener.ProcessUpdate(Integer.parseInt(progress[0]));
    }

    @Override
    protected void onPostExecute(String filePath) {
        // The record is saved whether or not the download worked, with an empty path and a false
        // flag on failure.
        pdf.setFile(filePath);
        pdf.setDownloaded(filePath.length() > 0);
        DAL.getInstance().updatePdf(pdf);
        Utils.getInstance().Trace("DOWNLOAD TERMINATO!");
        controlProcessListener.ProcessingIsDone(filePath.length() > 0);
    }
}
