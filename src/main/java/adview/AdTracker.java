/*
 * Starts one native ad request per call and hands a successful load to the caller's listener.
 */
package adview;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;

import app.config.RemoteConfig;

/**
 * Native ad loader of the screens that show an ad while a task runs (TaskProgressDialog).
 */
public final class AdTracker {
    /**
     * Loads one native ad of the config's "ad.admob.native_unit_id"; the listener gets it when it
     * arrives. An empty unit id gets no ad.
     */
    public static void loadNativeAd(Context context, NativeAd.OnNativeAdLoadedListener listener) {
        // Only forNativeAd is registered, so a failed load never reaches the listener, and nothing
        // is kept between calls.
        AdLoader adLoader = new AdLoader.Builder(context, RemoteConfig.getInstance().getNativeAdUnitId())
                .forNativeAd(listener)
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
