/*
 * Bridges interstitial ad events to the app's callbacks. A single AdListener forwards each event
 * to adEventListener, and a successful load also goes to whichever AdLoadCallback was set last.
 */
package ads3;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import s5.InterstitialCallback;
import u5.AdLoadCallback;

public class InterstitialListener {

    public InterstitialCallback adEventListener;
    public AdLoadCallback loadListener;
    public InterstitialAd interstitialAd;

    public InterstitialListener(InterstitialAd interstitialAd, InterstitialCallback adEventListener) {
        this.interstitialAd = interstitialAd;
        this.adEventListener = adEventListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    /**
     * The listener is built during field initialization, so getAdListener hands out this one
     * object. It reads the callback fields when an event fires, so a later setLoadListener takes
     * effect for the next load.
     */
    public AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            adEventListener.onAdLoaded();
            if (loadListener != null) {
                loadListener.onAdLoaded();
            }
        }

        @Override
        public void onAdClosed() {
            adEventListener.onAdClosed();
        }

        @Override
        public void onAdClicked() {
            adEventListener.onAdClicked();
        }

        @Override
        public void onAdOpened() {
            adEventListener.onAdOpened();
        }
    };

    public void setLoadListener(AdLoadCallback loadListener) {
        this.loadListener = loadListener;
    }
}
