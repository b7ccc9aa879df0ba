// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, 12.x API): MaxInterstitialAd. Showing the
// ad opens and closes it at once, in the SDK's callback order.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxInterstitialAd extends StandInAd {
    private MaxAdListener listener;

    public MaxInterstitialAd(String adUnitId, AppLovinSdk sdk, Activity activity) {
        super(adUnitId);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    @Override
    MaxAdListener listener() {
        return listener;
    }

    /**
     * Displayed and hidden fire together here, never clicked; the SDK sends hidden when the user
     * closes the ad.
     */
    public void showAd() {
        main.post(() -> {
            if (!startShow() || listener == null) return;
            listener.onAdDisplayed(ad);
            listener.onAdHidden(ad);
        });
    }
}
