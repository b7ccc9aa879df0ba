// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): NativeAd, the ad's
// assets (here only the headline) as AdLoader hands them over.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract String getHeadline();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
