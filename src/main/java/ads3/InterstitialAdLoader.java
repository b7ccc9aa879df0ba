/*
 * Loads and shows a single interstitial ad. The constructor creates the ad with the provider's
 * unit id and wraps it in an InterstitialListener. doLoad wires that listener and the caller's
 * load callback before starting the load, and show displays the ad only once it reports loaded.
 */
package ads3;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.query.QueryInfo;

import s5.AdConfig;
import s5.AdErrors;
import s5.InterstitialCallback;
import u5.AdInfoProvider;
import u5.AdLoadCallback;

public class InterstitialAdLoader extends BaseAdLoader {

    public InterstitialAd interstitialAd;
    public InterstitialListener listener;

    public InterstitialAdLoader(Context context, QueryInfo queryInfo, AdInfoProvider provider, AdConfig errorHandler, InterstitialCallback eventListener) {
        super(context, provider, queryInfo, errorHandler);
        this.interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(provider.getAdUnitId());
        listener = new InterstitialListener(interstitialAd, eventListener);
    }

    @Override
    public void show(Activity activity) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            errorHandler.handleError(AdErrors.adNotLoaded(provider));
        }
    }

    @Override
    public void doLoad(AdLoadCallback loadCallback, AdRequest adRequest) {
        interstitialAd.setAdListener(listener.getAdListener());
        // This is set before loadAd so that a fast load still reaches the new callback.
        listener.setLoadListener(loadCallback);
        interstitialAd.loadAd(adRequest);
    }
}
