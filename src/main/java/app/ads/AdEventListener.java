package app.ads;

public interface AdEventListener {
    void onAdLoaded();
    void onAdFailed();
    void onAdShown(AdProvider provider);
    void onAdClosed(AdProvider provider);
    void onAdReward(AdProvider provider, String rewardType, int rewardAmount);
    void onAdDismissed();
}
