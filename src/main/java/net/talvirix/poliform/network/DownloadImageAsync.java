/*
 * Downloads one image into the images directory and shows it in the given ImageView. It then
 * stores the image's path and downloaded flag through the DAL and tells the listener whether the
 * download worked.
 */
package net.talvirix.poliform.network;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import net.talvirix.poliform.dal.DAL;
import net.talvirix.poliform.dal.Image;
import net.talvirix.poliform.utils.Utils;

public class DownloadImageAsync extends AsyncTask<String, Void, String> {
  private ControlProcessListener controlProcessListener;

  public void setControlProcessListener(ControlProcessListener listener) {
        controlProcessListener= listener;
  }

  Context mContext;
  ImageView bmImage;
  Image myImage;

  public DownloadImageAsync(Context context, ImageView bmImage, Image myImage) {
    this.mContext=context;
    this.bmImage = bmImage;
    this.myImage = myImage;
  }

  protected String doInBackground(String... urls) {
    String urldisplay = urls[0];
    // Stays empty if the download throws, and onPostExecute then leaves the image not downloaded.
    String fileName = "";

    try {
      // The path that Utils.downloadFile returns is what onPostExecute shows, saves and tests.
      fileName  = Utils.getInstance().downloadFile(mContext, urldisplay, "images");
    } catch (Exception e) {
      Log.e("Error", e.getMessage());
      e.printStackTrace();
    }
    return fileName;
  }

  protected void onPostExecute(String imagePath) {
    // On failure imagePath is empty, so BitmapFactory.decodeFile yields null and the view is
    // cleared. The record is still updated and marked not downloaded.
    bmImage.setImageBitmap(BitmapFactory.decodeFile(imagePath));
    myImage.setFile(imagePath);
    myImage.setDownloaded(imagePath.length() > 0);
    DAL.getInstance().updateImage(myImage);

    controlProcessListener.ProcessingIsDone(imagePath.length() > 0);
  }
}
