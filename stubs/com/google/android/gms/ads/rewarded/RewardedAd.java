// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): RewardedAd. A unit
// with an id is filled; showing the ad grants the unit's reward (one "coins"), reported to the
// app's server first when verification options are set, then opens the ad; the reward and the
// close come in a later main-thread turn, after the work queued while it showed, in the SDK's
// callback order.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandIn;

public class RewardedAd {
    private final String adUnitId;
    private FullScreenContentCallback callback;
    private ServerSideVerificationOptions ssvOptions;

    RewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        StandIn.post(() -> {
            LoadAdError error = StandIn.checkUnit(adUnitId);
            if (error != null) {
                loadCallback.onAdFailedToLoad(error);
            } else {
                loadCallback.onAdLoaded(new RewardedAd(adUnitId));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setServerSideVerificationOptions(ServerSideVerificationOptions options) {
        this.ssvOptions = options;
    }

    /**
     * The same ad can be shown again and again here, while a Google Mobile Ads rewarded ad is for
     * one use, and a second show reports onAdFailedToShowFullScreenContent.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        RewardItem reward = new RewardItem() {
            @Override
            public String getType() {
                // The reward is fixed here, whereas the SDK takes its type and amount from the ad
                // unit's settings.
                return "coins";
            }

            @Override
            public int getAmount() {
                return 1;
            }
        };
        // The ad plays while the reward is verified with the app's server.
        new Thread(() -> {
            if (ssvOptions != null) {
                StandIn.rewardCallback(adUnitId, ssvOptions.userId, ssvOptions.customData, reward.getType(), reward.getAmount());
            }
            StandIn.post(() -> {
                if (callback != null) {
                    callback.onAdShowedFullScreenContent();
                    callback.onAdImpression();
                }
                StandIn.post(() -> {
                    listener.onUserEarnedReward(reward);
                    if (callback != null) {
                        callback.onAdDismissedFullScreenContent();
                    }
                });
            });
        }).start();
    }
}
