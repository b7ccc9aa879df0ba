// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, 12.x API): MaxRewardedAd, one per ad unit.
// Showing the ad grants the unit's reward (one "coins"), reported to the app's server first, then
// opens the ad; the reward and the close come in a later main-thread turn, after the work queued
// while it showed, in the SDK's callback order.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends StandInAd {
    private static final Map<String, MaxRewardedAd> INSTANCES = new HashMap<>();
    private final AppLovinSdk sdk;
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId, AppLovinSdk sdk) {
        super(adUnitId);
        this.sdk = sdk;
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, sdk);
            INSTANCES.put(adUnitId, ad);
        }
        return ad;
    }

    public static void updateActivity(Activity activity) {
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    MaxAdListener listener() {
        return listener;
    }

    public void showAd(String placement, String customData) {
        if (!startShow()) return;
        // Every show earns one "coins" here, watched or not; the SDK rewards only a finished view,
        // with the reward set for the unit.
        MaxReward reward = new MaxReward() {
            public String getLabel() { return "coins"; }
            public int getAmount() { return 1; }
        };
        // The ad plays while the reward is verified with the app's server.
        new Thread(() -> {
            rewardCallback(sdk.getUserIdentifier(), customData, reward.getLabel(), reward.getAmount());
            main.post(() -> {
                if (listener == null) return;
                listener.onAdDisplayed(ad);
                listener.onRewardedVideoStarted(ad);
                main.post(() -> {
                    listener.onRewardedVideoCompleted(ad);
                    listener.onUserRewarded(ad, reward);
                    listener.onAdHidden(ad);
                });
            });
        }).start();
    }
}
