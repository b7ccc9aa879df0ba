/*
 * Wraps a rewarded ad with two adapters: one for load results and one for display events. Both
 * forward to a single BannerCallback. A caller passes the load adapter when loading and the
 * display adapter when showing. It may also set an AdLoadCallback that is told of successful
 * loads.
 */
package ads;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import adsupport.BannerCallback;
import adtypes.AdLoadCallback;

public class RewardedAdHolder {

    public BannerCallback rewardedCallback;
    public AdLoadCallback loadCallback;
    public RewardedAd rewardedAd;

    public RewardedAdHolder(RewardedAd rewardedAd, BannerCallback rewardedCallback) {
        this.rewardedAd = rewardedAd;
        this.rewardedCallback = rewardedCallback;
    }

    /**
     * Load success goes to both the rewarded callback and, if set, the load callback; a load
     * failure goes only to the rewarded callback.
     */
    public RewardedAdLoadCallback rewardedLoadCallbackAdapter = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            rewardedCallback.onAdLoaded();
            if(loadCallback != null){
                loadCallback.onAdLoaded();
            }
        }

        @Override
        public void onRewardedAdFailedToLoad(int errorCode) {
            // The message is built from the code alone, so code 3 gives "3 failed to load".
            rewardedCallback.onAdFailedToLoad(errorCode, errorCode + " failed to load");
        }
    };

    public RewardedAdCallback rewardedCallbackAdapter = new RewardedAdCallback() {
        @Override
        public void onUserEarnedReward(final RewardItem rewardItem) {
            // Forwards the reward's amount and type, taken from the earned item.
            rewardedCallback.onUserEarnedReward(rewardItem.getAmount(), rewardItem.getType());
        }

        @Override
        public void onRewardedAdClosed() {
            rewardedCallback.onAdClosed();
        }

        @Override
        public void onRewardedAdOpened() {
            rewardedCallback.onAdOpened();
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            // Here the message is just the code as text, so code 3 gives "3".
            rewardedCallback.onAdFailedToShow(errorCode, String.valueOf(errorCode));
        }
    };

    public RewardedAdCallback getRewardedCallbackAdapter() {
        return rewardedCallbackAdapter;
    }

    public RewardedAdLoadCallback getRewardedLoadCallbackAdapter() {
        return rewardedLoadCallbackAdapter;
    }

    public void setLoadCallback(AdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }
}
