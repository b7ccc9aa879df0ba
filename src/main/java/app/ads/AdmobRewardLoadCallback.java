/*
 * Admob rewarded-ad load callback with one automatic retry: a first failure asks AdManager to
 * retry, while a failure on the retry's callback records the error, signals a common load failure
 * and reports Admob out of stock. A successful load reports common success before handing the ad
 * to AdManager.
 */
package app.ads;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardLoadCallback extends RewardedAdLoadCallback {
    /**
     * True for the callback of the retry request; it decides whether a failure retries again or
     * gives up.
     */
    public boolean isRetry;

    public final long createdAt;

    public AdmobRewardLoadCallback(boolean isRetry) {
        this.createdAt = System.currentTimeMillis();
        this.isRetry = isRetry;
    }

    public void handleLoadFailure(String errMsg) {
        AppLog.logError(errMsg);
        AdManager manager = AdManager.getInstance();
        // A failure on the retry ends the chain: no further retry is requested.
        if (isRetry) {
            manager.recordLoadFailure(AdProvider.Admob, errMsg);
            manager.onCommonAdLoadFailed();
            manager.reportOutOfStock(AdProvider.Admob);
        } else {
            manager.retryLoadAdmobReward();
        }
    }

    @Override
    public void onAdLoaded(RewardedAd rewardedAd) {
        super.onAdLoaded(rewardedAd);
        AdManager manager = AdManager.getInstance();
        manager.onCommonAdLoadSuccess();
        manager.onAdmobRewardLoaded(rewardedAd);
    }

    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        super.onAdFailedToLoad(loadAdError);
        String error = loadAdError.getCode() + " msg: " + loadAdError.getMessage();
        String errMsg;
        if (isRetry) {
            errMsg = "Admob retry failed code: " + error;
        } else {
            errMsg = "Admob load failed code: " + error + " auto try again";
        }
        handleLoadFailure(errMsg);
    }
}
