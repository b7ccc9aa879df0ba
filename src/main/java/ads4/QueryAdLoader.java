/*
 * Loads banner and interstitial ads per placement, each through a loader built with the query info
 * stored for that placement id. The constructor hands the same query info store to the ad pool, so
 * both read one set of entries. Each load runs on the ad task runner, and only a successful load
 * records the loader in loadedAds under its placement id.
 */
package ads4;

import android.content.Context;

import adpool.AdPool;

import com.google.android.gms.ads.query.QueryInfo;

import ads.InterstitialAdLoader;
import ads.InterstitialAdLoader2;

import adcore.AdConfig;
import adcore.BannerCallback;
import adcore.BaseAdAdapter;
import adcore.AdTaskRunner;
import adcore.InterstitialCallback;

import admodel.AdInfoProvider;
import admodel.AdLoadCallback;

import adstore.QueryInfoStore;

public class QueryAdLoader  extends BaseAdAdapter {
    /**
     * Keyed by placement id. It is read once, when a loader is built, so an entry stored after the
     * load call does not reach that loader.
     */
    public QueryInfoStore<QueryInfo> queryInfoStore = new QueryInfoStore<>();

    public QueryAdLoader(AdConfig adConfig) {
        super(adConfig);
        adPool = new AdPool(queryInfoStore);
    }

    @Override
    public void loadBannerAd(Context context, AdInfoProvider adInfoProvider, BannerCallback callback) {
        // The loader is built on the calling thread with the query info stored at this moment;
        // only the load itself moves to the task runner.
        final InterstitialAdLoader2 loader = new InterstitialAdLoader2(context,
                queryInfoStore.get(adInfoProvider.getPlacementId()),
                adInfoProvider,
                adConfig,
                callback
        );
        AdTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        loadedAds.put(adInfoProvider.getPlacementId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void loadInterstitialAd(Context context, AdInfoProvider adInfoProvider, InterstitialCallback callback) {
        final InterstitialAdLoader loader = new InterstitialAdLoader(context,
                queryInfoStore.get(adInfoProvider.getPlacementId()),
                adInfoProvider,
                adConfig,
                callback
        );
        AdTaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        loadedAds.put(adInfoProvider.getPlacementId(), loader);
                    }
                });
            }
        });
    }
}
