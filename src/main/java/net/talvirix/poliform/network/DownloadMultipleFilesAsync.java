/*
 * Downloads, one after another, every listed file of one kind: images, home-page images or PDFs,
 * chosen by the single string argument. The local path and downloaded flag of each file are
 * recorded back through the DAL. After each file the task publishes the percent, the index and the
 * total, which onProgressUpdate joins into one string for the listener, and onPostExecute passes
 * on the overall result. Call setContext and setControlProcessListener before execute.
 */
package net.talvirix.poliform.network;

import android.content.Context;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.ArrayList;

import net.talvirix.poliform.R;
import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.HomeImage;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.dal.Pdf;
import net.talvirix.poliform.utils.Utils;

public class DownloadMultipleFilesAsync extends AsyncTask<String, String, Boolean> {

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
  public Boolean doInBackground(String... fileType) {
    try {
      // The match ignores case: "images" and "homeimages" select those lists, and any other value,
      // a typo included, falls through to the PDF branch.
      String fType = fileType[0];
      String fileName = "";
      int risint = 0;
      int totalFiles = 1;
      int currentFile = 0 ;
      // The directory named by the type is created first if it is missing, though home images are
      // still written to "images".
      Utils.getInstance().checkDirectoryExistanceAndCreate(mContext, fType);

      if (fType.equalsIgnoreCase("images")) {
        ArrayList<Image> imageList = DAL.getInstance().getAllImages();
        totalFiles = imageList.toArray().length;
        // An empty list counts as a failure rather than as nothing to do, so the listener receives
        // false.
        if (totalFiles <= 0) {
          return false;
        }
        for (Image im : imageList) {
          if (im == null) continue;
          try {
            // A record is marked downloaded only after its own download has returned a path.
            fileName = Utils.getInstance().downloadFile(mContext, im.getUrl(), "images");
            im.setDownloaded(true);
            im.setFile(fileName );
            DAL.getInstance().updateImage(im);
          } catch (IOException e) {
            Utils.getInstance().showAlertDialog(mContext, mContext.getString(R.string.error),
                    e.getMessage(), null, mContext.getString(R.string.ok));
            return false;
          }

          // Cancellation is checked after the current file is saved, so the file in progress is
          // always finished and recorded.
          if (isCancelled()){
            return false;
          }


          currentFile ++;
          // Float division then rounding: the 3rd of 7 files gives 300 / 7 = 42.86, published as
          // 43, and the 7th gives 100.
          risint  = Math.round(100.0F * currentFile / totalFiles);
          publishProgress(""+risint, ""+currentFile, ""+totalFiles);
        }
      } else if (fType.equalsIgnoreCase("homeimages")) {
        ArrayList<HomeImage> imageList = DAL.getInstance().getAllHomeImages();
        totalFiles = imageList.toArray().length;
        if (totalFiles <= 0) {
          return false;
        }
        for (HomeImage im : imageList) {
          if (im == null) continue;
          try {

            // A home image holds an Image, and it is that Image's record that gets updated, not
            // the HomeImage itself.
            Image hi = im.getImage();
            fileName = Utils.getInstance().downloadFile(mContext, hi.getUrl(), "images");

              hi.setDownloaded(true);
              hi.setFile(fileName);
              DAL.getInstance().updateImage(hi);
          } catch (IOException e) {
            Utils.getInstance().showAlertDialog(mContext, mContext.getString(R.string.error),
                    e.getMessage(), null, mContext.getString(R.string.ok));
            return false;
          }


          if (isCancelled()){ return false; }


          currentFile ++;
          risint  = Math.round(100.0F * currentFile / totalFiles);
          publishProgress(""+risint, ""+currentFile, ""+totalFiles);
        }
      } else {
        ArrayList<Pdf> pdfList = DAL.getInstance().getAllPdfs();
        totalFiles = pdfList.toArray().length;
        if (totalFiles <= 0 ) {
          return false;
        }
        for (Pdf pdf : pdfList) {
          if (pdf == null) continue;
          try {
            fileName = Utils.getInstance().downloadFile(mContext, pdf.getUrl(), "pdf");
            pdf.setDownloaded(true);
            pdf.setFile(fileName);
            DAL.getInstance().updatePdf(pdf);
          } catch (IOException e) {
            Utils.getInstance().showAlertDialog(mContext, mContext.getString(R.string.error),
                    e.getMessage(), null, mContext.getString(R.string.ok));
            return false;
          }

          if (isCancelled()){return false;}

          currentFile ++;
          risint  = Math.round(100.0F * currentFile / totalFiles);
          publishProgress(""+risint, ""+currentFile, ""+totalFiles);
        }
      }
      return true;
    } catch (Exception e) {
      Utils.getInstance().Trace("Errore scaricamento file [135] "+e.getMessage());
      return false;
    }
  }
    @Override
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate(progress);
        Utils.getInstance().Trace("Downloading complete "+progress[0]+"%");
        // Packs the percent, current file and total as "43|3|7", the format the listener's string
        // callback receives.
        String param = progress[0] + "|" + progress[1] + "|" + progress[2];
        controlProcessListener.ProcessUpdateString(param);
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);
        Utils.getInstance().Trace("DOWNLOAD TERMINATO!");
        controlProcessListener.ProcessingIsDone(aBoolean);
    }
}
