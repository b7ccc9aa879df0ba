/*
 * Single-method callback that receives the advertising id as a string.
 */
package callback;

public interface AdvertisingIdCallback {
    void onResult(String advertisingId);
}
