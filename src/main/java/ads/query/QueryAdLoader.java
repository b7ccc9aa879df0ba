/*
 * Loads banner and interstitial ads for an ad unit using the query info that a shared store holds
 * for that unit's id. Each load builds a format-specific loader with that query info, the ad
 * config and the caller's callback, then runs the loader's `loadAd` through `AdTaskRunner`. The
 * loader is recorded in `loadedAds`, keyed by ad unit id, only once its load succeeds. The signal
 * provider set in the constructor is given the same store instance, so it and the loaders work
 * from one shared set of query info.
 */
package ads.query;

import android.content.Context;

import com.google.android.gms.ads.query.QueryInfo;

import app.ads.query.ScarSignalProvider;

import ads3.BannerAdLoader;
import ads3.InterstitialAdLoader;

import adcore.AdConfig;
import adcore.AdTaskRunner;
import adcore.BannerCallback;
import adcore.BaseAdAdapter;
import adcore.InterstitialCallback;

import adrequest.AdInfoProvider;
import adrequest.AdLoadCallback;

import querystore.QueryInfoStore;

public class QueryAdLoader extends BaseAdAdapter {
    public QueryInfoStore<QueryInfo> queryInfoStore = new QueryInfoStore<>();

    public QueryAdLoader(AdConfig adConfig) {
        super(adConfig);
        // The provider gets this adapter's own store instance rather than a new one, so both sides
        // see the same entries.
        signalProvider = new ScarSignalProvider(queryInfoStore);
    }

    @Override
    public void loadBannerAd(Context context, AdInfoProvider adInfo, BannerCallback callback) {
        // The store lookup runs on the calling thread when the load is requested, not later inside
        // the task.
        final BannerAdLoader loader = new BannerAdLoader(context, queryInfoStore.get(adInfo.getAdUnitId()), adInfo, adConfig, callback);
        AdTaskRunner.execute(new Runnable() {
            @Override
            public void run(){
                loader.loadAd(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // The loader is registered only from the success callback, so a load that
                        // never succeeds leaves `loadedAds` unchanged.
                        QueryAdLoader.this.loadedAds.put(adInfo.getAdUnitId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void loadInterstitialAd(Context context, AdInfoProvider adInfo, InterstitialCallback callback) {
        final InterstitialAdLoader loader = new InterstitialAdLoader(context, queryInfoStore.get(adInfo.getAdUnitId()), adInfo, adConfig, callback);
        AdTaskRunner.execute(new Runnable() {
            @Override
            public void run(){
                loader.loadAd(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        QueryAdLoader.this.loadedAds.put(adInfo.getAdUnitId(), loader);
                    }
                });
            }
        });
    }
}
