/*
 * Creates an interstitial ad for the provider's ad unit and loads it through the base class. It
 * shows the ad only once it has loaded. Events go through an adapter that forwards them to the
 * given callback.
 */
package ads;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.query.QueryInfo;

import adsupport.AdConfig;
import adsupport.AdErrors;
import adsupport.InterstitialCallback;
import adtypes.AdInfoProvider;
import adtypes.AdLoadCallback;

public class InterstitialAdLoader extends AdLoader {

    public InterstitialAd interstitialAd;
    public InterstitialAdListenerAdapter adapter;

    public InterstitialAdLoader(Context context, QueryInfo queryInfo, AdInfoProvider infoProvider, AdConfig adConfig, InterstitialCallback interstitialCallback) {
        super(context, infoProvider, queryInfo, adConfig);
        // Uses the context that the super constructor has already stored.
        interstitialAd = new InterstitialAd(this.context);
        interstitialAd.setAdUnitId(this.infoProvider.getAdUnitId());
        adapter = new InterstitialAdListenerAdapter(interstitialAd, interstitialCallback);
    }

    @Override
    public void show(Activity activity) {
        // The activity argument is unused, and showing before loading finishes reports a
        // not-loaded error.
        if(interstitialAd.isLoaded()){
            interstitialAd.show();
        } else {
            adConfig.handleError(AdErrors.notLoaded(infoProvider));
        }
    }

    @Override
    public void doLoad(AdLoadCallback loadCallback, AdRequest adRequest) {
        // The listener and load callback are attached before loadAd, so the first load event
        // already reaches the adapter.
        interstitialAd.setAdListener(adapter.getAdListener());
        adapter.setLoadCallback(loadCallback);
        interstitialAd.loadAd(adRequest);
    }
}
