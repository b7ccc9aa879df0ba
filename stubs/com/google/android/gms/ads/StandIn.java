// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the part of the ad
// service that answers requests. An ad unit id that is set gets an ad; an empty one gets a
// "no fill" error. Every answer comes later on the main thread, as the SDK's callbacks do. A
// granted reward is first reported to the app's backend, as AdMob's server-side verification
// callback does (the callback URL of the AdMob dashboard: the local backend's /ad/reward).
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Null when the unit can be filled, else the error the load callback gets. */
    public static LoadAdError checkUnit(String adUnitId) {
        // Fill depends only on a non-blank id, with no request made.
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
        }
        return null;
    }

    /** The SSV callback; without a backend (system property aivata.server) there is none. */
    public static void rewardCallback(String adUnitId, String userId, String customData, String item, int amount) {
        String server = System.getProperty("aivata.server");
        if (server == null) {
            return;
        }
        try {
            String query = "ad_network=admob&ad_unit=" + URLEncoder.encode(adUnitId, "UTF-8")
                    + "&custom_data=" + URLEncoder.encode(customData, "UTF-8")
                    + "&reward_amount=" + amount + "&reward_item=" + URLEncoder.encode(item, "UTF-8")
                    + "&timestamp=" + System.currentTimeMillis() + "&transaction_id=" + UUID.randomUUID()
                    + "&user_id=" + URLEncoder.encode(userId, "UTF-8");
            // The device sends this itself and ignores the answer; AdMob's callback comes from
            // Google's servers and also carries signature and key_id, which this query lacks.
            HttpURLConnection connection = (HttpURLConnection) new URL(server + "ad/reward?" + query).openConnection();
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            // the reward stays unverified, as when the app's server is down
        }
    }
}
