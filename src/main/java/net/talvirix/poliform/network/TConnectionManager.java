/*
 * Answers whether the device has network access, through a single instance that is created eagerly
 * and reached with getInstance.
 */
package net.talvirix.poliform.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class TConnectionManager {
  private static TConnectionManager ourInstance = new TConnectionManager();

  public static TConnectionManager getInstance() {
    return ourInstance;
  }

  private TConnectionManager() {
  }


  /**
   * True only when there is an active network and it is connected; when there is no active
   * network, the result is false.
   */
  public boolean isConnectionPresent(Context context) {
    boolean res = false;
    ConnectivityManager connMgr = (ConnectivityManager)
        context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
    if (networkInfo != null && networkInfo.isConnected()) {
      res = true;
    }
    return res;
  }

  /**
   * Checks the Wi-Fi network alone, whether or not it is the active network.
   */
  public boolean isWifiConnectionPresent(Context ctx) {
      ConnectivityManager cm =
              (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      // Reports true while Wi-Fi is still connecting as well as when connected; a device without
      // Wi-Fi has no such network info.
      NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      boolean isConnected = wifi != null && wifi.isConnectedOrConnecting();
      return isConnected;
  }

}
