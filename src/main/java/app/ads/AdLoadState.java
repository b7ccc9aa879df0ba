/*
 * Four stages an ad provider moves through, from SDK init to loaded or error.
 */
package app.ads;

public enum AdLoadState {
    SDK_INIT,
    AD_LOADING,
    AD_OK,
    AD_ERROR
}
