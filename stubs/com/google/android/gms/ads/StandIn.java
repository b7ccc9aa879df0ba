// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the part of the ad
// service that answers requests. An ad unit id that is set gets an ad; an empty one gets a
// "no fill" error. Every answer comes later on the main thread, as the SDK's callbacks do.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public final class StandIn {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable r) {
        MAIN.post(r);
    }

    /** Null when the unit can be filled, else the error the load callback gets. */
    public static LoadAdError checkUnit(String adUnitId) {
        if (adUnitId == null || adUnitId.trim().isEmpty()) {
            return new LoadAdError(3, "No fill.", "com.google.android.gms.ads");
        }
        return null;
    }
}
