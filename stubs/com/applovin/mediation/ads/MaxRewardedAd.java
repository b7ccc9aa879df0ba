// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, 12.x API): MaxRewardedAd, one per ad unit.
// Showing the ad opens and closes it at once and grants the unit's reward (one "coins") on the
// way, in the SDK's callback order.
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
    private MaxRewardedAdListener listener;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, AppLovinSdk sdk, Activity activity) {
        MaxRewardedAd ad = INSTANCES.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId);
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
        main.post(() -> {
            if (!startShow() || listener == null) return;
            listener.onAdDisplayed(ad);
            listener.onRewardedVideoStarted(ad);
            listener.onRewardedVideoCompleted(ad);
            listener.onUserRewarded(ad, new MaxReward() {
                public String getLabel() { return "coins"; }
                public int getAmount() { return 1; }
            });
            listener.onAdHidden(ad);
        });
    }
}
