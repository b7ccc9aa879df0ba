// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, 12.x API): what MaxRewardedAd and
// MaxInterstitialAd share. A unit with an id is filled; an empty one gets "No Fill" (204). Every
// answer comes later on the main thread, as the SDK's callbacks do. A granted reward is first
// reported to the app's backend, as MAX's server-side reward callback does (the callback URL of the
// MAX dashboard: the local backend's /ad/reward).
package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

abstract class StandInAd {
    final Handler main = new Handler(Looper.getMainLooper());
    final String adUnitId;
    final MaxAd ad = new MaxAd() {
    };
    boolean ready;

    StandInAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    abstract MaxAdListener listener();

    public boolean isReady() {
        return ready;
    }

    /**
     * Fill depends only on a non-blank unit id, with no network request; the SDK asks AppLovin's
     * mediation servers.
     */
    public void loadAd() {
        main.post(() -> {
            MaxAdListener listener = listener();
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error(204, "No Fill"));
            } else {
                ready = true;
                if (listener != null) listener.onAdLoaded(ad);
            }
        });
    }

    /** False (after telling the listener) when no ad is loaded. */
    boolean startShow() {
        if (ready) {
            ready = false;
            return true;
        }
        MaxAdListener listener = listener();
        if (listener != null) listener.onAdDisplayFailed(ad, error(-23, "Ad not ready"));
        return false;
    }

    /** The S2S reward callback; without a backend (system property aivata.server) there is none. */
    void rewardCallback(String userId, String customData, String label, int amount) {
        String server = System.getProperty("aivata.server");
        if (server == null) {
            return;
        }
        try {
            String query = "ad_network=max&ad_unit=" + URLEncoder.encode(adUnitId, "UTF-8")
                    + "&custom_data=" + URLEncoder.encode(customData == null ? "" : customData, "UTF-8")
                    + "&reward_amount=" + amount + "&reward_item=" + URLEncoder.encode(label, "UTF-8")
                    + "&transaction_id=" + UUID.randomUUID() + "&user_id=" + URLEncoder.encode(userId, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "ad/reward?" + query).openConnection();
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // the reward stays unverified, as when the app's server is down
        }
    }

    static MaxError error(int code, String message) {
        return new MaxError() {
            public int getCode() { return code; }
            public String getMessage() { return message; }
            public int getMediatedNetworkErrorCode() { return 0; }
            public String getMediatedNetworkErrorMessage() { return ""; }
            public MaxAdWaterfallInfo getWaterfall() { return null; }
            public String getAdLoadFailureInfo() { return message; }
            public long getRequestLatencyMillis() { return 0; }
        };
    }
}
