/*
 * Single-method callback that receives the install referrer as a string.
 */
package callback;

public interface InstallReferrerCallback {
    void onResult(String installReferrer);
}
