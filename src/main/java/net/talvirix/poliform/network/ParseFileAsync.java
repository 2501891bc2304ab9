/*
 * Parses a downloaded XML data file on a background thread. On success it stores the given
 * checksum both as a setting and in DataDeposit.md5. setContext supplies both the context and the
 * checksum; call it and setControlProcessListener before execute.
 */
package net.talvirix.poliform.network;

import android.content.Context;
import android.os.AsyncTask;

import net.talvirix.poliform.utils.DataDeposit;
import net.talvirix.poliform.utils.Utils;

public class ParseFileAsync extends AsyncTask<String, String, Boolean> {

  private Context mContext;
  private ControlProcessListener controlProcessListener;
  private XmlFullDataParser xmlFullDataParser = null;
  private String md5;

  public void setContext(Context newContext,String newMd5) {
    mContext = newContext;
    md5=newMd5;
  }

  public void setControlProcessListener(ControlProcessListener listener) {
    controlProcessListener = listener;
  }

  @Override
  protected void onPreExecute() {
    super.onPreExecute();
  }

  @Override
  public Boolean doInBackground(String... fileName) {
      synchronized (this) {
          String filePath = fileName[0];

          try {

              Utils.getInstance().readTextFile(fileName[0]);
              xmlFullDataParser = new XmlFullDataParser();
              xmlFullDataParser.setDataSourceFile(filePath);
              // The listener is handed to the parser, which reports progress itself; this task's
              // onProgressUpdate does nothing.
              boolean stato = xmlFullDataParser.parseAllPoliform(mContext, controlProcessListener);
              // parseAllPoliform starts the parse and returns whether more work remains. Each
              // parseNext does one more step and returns the same flag, and cancellation is
              // checked between steps.
              while (stato) {
                  if (isCancelled()) {
                      return false;
                  }
                  stato = xmlFullDataParser.parseNext();
              }

              // A cancel that arrives after the last step still counts as a failure, so the
              // checksum is not saved.
              if (isCancelled()) return false;
              return true;

          } catch (Exception e) {
              Utils.getInstance().Trace(" ERRORE IN ParseFileAsync doInBackground ! " + e.getMessage());
          }
      }
      return false;
  }
    @Override
    protected void onProgressUpdate(String... progress) {
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        super.onPostExecute(aBoolean);

        // The checksum is saved only when parsing succeeded, so a failed parse is tried again.
        if (aBoolean) {
            DataDeposit.getInstance().saveSetting(mContext, "checksum", md5);
            DataDeposit.md5=md5;
        }

        controlProcessListener.ProcessingIsDone(aBoolean);
    }
}
