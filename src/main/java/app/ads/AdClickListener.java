/*
 * Callback pair that reports when a shown ad is closed or clicked.
 */
package app.ads;

public interface AdClickListener {
    void onAdClosed();
    void onAdClicked();
}
