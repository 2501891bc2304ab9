/*
 * Callbacks through which the download and parse tasks report progress and completion.
 */
package net.talvirix.poliform.network;

public interface ControlProcessListener {
    public void ProcessUpdate(int progress);
    public void ProcessingIsDone(boolean res);
    void ProcessUpdateString(String progress);
}
