/*
 * AppLovin MAX rewarded-ad listener that adds its own 60-second load timeout and forwards results
 * to AdManager. startTimeout stamps lastRequestTime and posts checkTimeout; a load callback inside
 * the window cancels the check and reports, and a callback after it is ignored because the check
 * already reported failure. Load callbacks set lastRequestTime to -1 so a still-queued check does
 * nothing. Hidden and rewarded events go to AdManager as watch, close and reward notifications.
 */
package app.ads;

import android.os.Handler;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.ads.MaxRewardedAd;

public class AppLovinRewardListener implements com.applovin.mediation.MaxRewardedAdListener {
    /**
     * Millis of the pending request: 0 before any request and -1 once a load callback has settled
     * it; checkTimeout treats both as nothing pending.
     */
    public long lastRequestTime;
    public final Handler handler;
    public final Runnable timeoutRunnable;

    public AppLovinRewardListener() {
        // Handler() binds to the Looper of the constructing thread, so checkTimeout runs on that
        // thread.
        this.handler = new Handler();
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                checkTimeout();
            }
        };
    }

    public void checkTimeout() {
        AppLog.logDebug("Max checkTimeout");
        // Nothing pending: a load callback already reported, so the timer must not report again.
        if (lastRequestTime <= 0)
            return;
        if (isTimedOut()) {
            String errMsg = "Max onAdLoadFailed timeout";
            AppLog.logError(errMsg);
            fail(errMsg);
        }
    }

    public boolean isTimedOut() {
        long elapsed = System.currentTimeMillis() - lastRequestTime;
        // 60 000 ms or more, so the check posted 60 000 ms after the request counts it. With no
        // pending request (0 or -1), the difference is huge, so this returns true.
        return elapsed >= 60 * 1000;
    }

    public void fail(String errMsg) {
        AdManager.getInstance().recordLoadFailure(AdProvider.AppLovin, errMsg);
        AdManager.getInstance().onCommonAdLoadFailed();
        AdManager.getInstance().reportOutOfStock(AdProvider.AppLovin);
    }

    public void startTimeout() {
        // Calling again before a result re-stamps the time and posts another check; e.g. requests
        // at 0 ms and 30 000 ms make the first check at 60 000 ms see only 30 000 ms elapsed and
        // do nothing.
        lastRequestTime = System.currentTimeMillis();
        handler.postDelayed(this.timeoutRunnable, 60 * 1000);
    }

    public void cancelTimeout() {
        handler.removeCallbacks(this.timeoutRunnable);
    }

    @Override
    public void onAdClicked(MaxAd ad) {
        AppLog.logDebug("Max onAdClicked");
    }

    @Override
    public void onAdDisplayFailed(com.applovin.mediation.MaxAd ad, MaxError error) {
        AppLog.logDebug("Max onAdDisplayFailed: " + error.getMessage());
    }

    @Override
    public void onAdDisplayed(MaxAd ad) {
        AppLog.logDebug("Max onAdDisplayed");
    }

    @Override
    public void onAdHidden(MaxAd ad) {
        AppLog.logDebug("Max onAdHidden");
        MaxRewardedAd rewardedAd = AdManager.getInstance().getMaxRewardedAd();
        // Readiness of the next ad only changes the log text; the watch and close are recorded
        // either way.
        boolean isReady = rewardedAd != null && rewardedAd.isReady();
        if (isReady)
            AppLog.logDebug("onAdHidden: next ads is ready");
        else
            AppLog.logDebug("onAdHidden");
        AdManager.getInstance().recordWatchedAd(AdProvider.AppLovin);
        AdManager.getInstance().notifyAdClose(AdProvider.AppLovin);
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
        String errMsg = "Max onAdLoadFailed adUnitId: " + adUnitId
            + " code: " + error.getCode() + " error: " + error.getMessage();
        AppLog.logWarning(errMsg);
        // Example: request at 0 ms, failure at 5 000 ms cancels the timer and reports the failure;
        // a failure at 70 000 ms is not reported again, because the timer already reported one at
        // 60 000 ms.
        if (!isTimedOut()) {
            cancelTimeout();
            fail(errMsg);
        }
        // Reset even when the failure was ignored, so any check still queued finds nothing
        // pending.
        this.lastRequestTime = -1;
    }

    @Override
    public void onAdLoaded(MaxAd ad) {
        AppLog.logDebug("Max onAdLoaded");
        // A load that arrives after the timeout was already reported as a failure, so its success
        // is not recorded.
        if (!isTimedOut()) {
            cancelTimeout();
            AdManager.getInstance().recordLoadSuccess(AdProvider.AppLovin);
            AdManager.getInstance().onCommonAdLoadSuccess();
        }
        this.lastRequestTime = -1;
    }

    @Override
    public void onRewardedVideoCompleted(MaxAd ad) {
        AppLog.logDebug("Max onRewardedVideoCompleted");
    }

    @Override
    public void onRewardedVideoStarted(MaxAd ad) {
        AppLog.logDebug("Max onRewardedVideoStarted");
    }

    @Override
    public void onUserRewarded(MaxAd ad, MaxReward reward) {
        AppLog.logDebug("Max onUserRewarded: " + reward.getAmount());
        AdManager.getInstance().notifyReward(AdProvider.AppLovin, true,
            reward.getLabel(), reward.getAmount());
    }
}
