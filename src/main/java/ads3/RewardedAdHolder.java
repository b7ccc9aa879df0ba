/*
 * Holds a RewardedAd together with the two callback objects used by its load and show phases.
 * loadCallback passes a finished load to the AdLoadCallback given to setListener. rewardCallback
 * passes open, failure, close and reward events to rewardHandler. Both are exposed through getters
 * so the ad's load and show calls can use them.
 */
package ads3;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import s5.BannerCallback;
import u5.AdLoadCallback;

public class RewardedAdHolder {

    public RewardedAd rewardedAd;
    /**
     * Replaced by setListener and read when the load finishes, not when it starts.
     */
    public AdLoadCallback listener;
    public BannerCallback rewardHandler;

    public RewardedAdCallback rewardCallback = new RewardedAdCallback() {
        @Override
        public void onRewardedAdOpened() {
            rewardHandler.onAdOpened();
        }

        @Override
        public void onRewardedAdFailedToShow(int errorCode) {
            rewardHandler.onAdFailed();
        }

        @Override
        public void onRewardedAdClosed() {
            rewardHandler.onAdClosed();
        }

        @Override
        public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
            // Only the fact of a reward is forwarded; the RewardItem's type and amount are not.
            rewardHandler.onUserEarnedReward();
        }
    };

    public RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
        @Override
        public void onRewardedAdLoaded() {
            // Without a listener the load still completes, but no one is told.
            if (listener != null) {
                listener.onAdLoaded();
            }
        }

        @Override
        public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
        }
    };

    public RewardedAdHolder(RewardedAd rewardedAd, BannerCallback rewardHandler) {
        this.rewardedAd = rewardedAd;
        this.rewardHandler = rewardHandler;
    }

    public RewardedAdCallback getRewardCallback() {
        return rewardCallback;
    }

    public RewardedAdLoadCallback getLoadCallback() {
        return loadCallback;
    }

    public void setListener(AdLoadCallback listener) {
        this.listener = listener;
    }
}
