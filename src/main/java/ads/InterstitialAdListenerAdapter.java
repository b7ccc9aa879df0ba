/*
 * Bridges interstitial ad events to an InterstitialCallback, and also tells an optional load
 * callback when loading succeeds. The loader registers this adapter's listener and sets the load
 * callback before each load.
 */
package ads;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;

import adsupport.InterstitialCallback;
import adtypes.AdLoadCallback;

public class InterstitialAdListenerAdapter {

    public InterstitialCallback interstitialCallback;
    public AdLoadCallback loadCallback;
    public InterstitialAd interstitialAd;

    public InterstitialAdListenerAdapter(InterstitialAd interstitialAd, InterstitialCallback interstitialCallback) {
        this.interstitialAd = interstitialAd;
        this.interstitialCallback = interstitialCallback;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * Built when the object is created, but it reads the callback fields only when an event fires,
     * so a load callback set later is still seen.
     */
    public AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            interstitialCallback.onAdLoaded();
            // The load callback stays null until setLoadCallback is called, so only success is
            // reported to it.
            if(loadCallback != null) {
                loadCallback.onAdLoaded();
            }
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            // Failures reach only the interstitial callback, as a numeric code plus the error's
            // text form.
            interstitialCallback.onAdFailedToLoad(loadAdError.getCode(), loadAdError.toString());
        }

        @Override
        public void onAdOpened() {
            interstitialCallback.onAdOpened();
        }

        @Override
        public void onAdClicked() {
            interstitialCallback.onAdClicked();
        }

        @Override
        public void onAdClosed() {
            interstitialCallback.onAdClosed();
        }
    };

    public void setLoadCallback(AdLoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }
}
