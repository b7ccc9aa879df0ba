/*
 * Callbacks for ad loading, closing, state changes, rewards and dismissal, mostly tagged with the
 * AdProvider involved.
 */
package app.ads;

public interface AdEventListener {
    void onAdLoaded();
    void onAdFailed();
    void onAdClosed(AdProvider provider);
    void onAdStateChanged(AdProvider provider);
    void onAdReward(AdProvider provider, String rewardType, int rewardAmount);
    void onAdDismissed();
}
