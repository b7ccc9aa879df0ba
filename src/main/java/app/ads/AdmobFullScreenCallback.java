package app.ads;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdmobFullScreenCallback extends FullScreenContentCallback {

    @Override
    public void onAdClicked() {
        // Called when a click is recorded for an ad.
        AppLog.logDebug("Ad was clicked.");
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        // Called when ad is dismissed.
        AppLog.logDebug("Ad dismissed fullscreen content.");
        // Clears the showing ad, records the view, then notifies close. A failed show below only
        // clears the ad and records no view.
        AdManager.getInstance().removeShowingRewardAd();
        AdManager.getInstance().recordWatchedAd(AdProvider.Admob);
        AdManager.getInstance().notifyAdClose(AdProvider.Admob);
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError adError) {
        // Called when ad fails to show.
        AppLog.logError("Ad failed to show fullscreen content.");
        AdManager.getInstance().removeShowingRewardAd();
    }

    @Override
    public void onAdImpression() {
        // Called when an impression is recorded for an ad.
        AppLog.logDebug("Ad recorded an impression.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        // Called when ad is shown.
        AppLog.logDebug("Ad showed fullscreen content.");
        // Starts loading the next ad as soon as this one is on screen.
        AdManager.getInstance().loadAdmobRewardAdSimple();
    }
}
