/*
 * Adapts one ad unit id to the BaseAdAdapter contract: the id is wrapped into an AdUnitConfig that
 * each loader and the bidding signal share. Banner and interstitial requests follow the same path:
 * build a loader, run its load through AdTaskRunner, and on success record the loader in loadedAds
 * under the request's id.
 */
package ads2;

import android.content.Context;

import adloader.BannerAdLoader;
import adloader.InterstitialAdLoader;

import elralin.ScarBiddingSignal;

import java.util.Map;

import adcore.AdConfig;
import adcore.AdTaskRunner;
import adcore.BannerCallback;
import adcore.BaseAdAdapter;
import adcore.InterstitialCallback;

import adunit.AdUnit;

import adconfig.AdUnitConfig;

import adcallback.AdInfoProvider;
import adcallback.AdLoadCallback;

public class AdProvider extends BaseAdAdapter {

    public AdUnitConfig adConfig;


    public AdProvider(AdConfig adcfg, String unitId) {
        super(adcfg);

        adConfig = new AdUnitConfig(new AdUnit(unitId));
        // signalProvider is inherited and reuses the same config, so bidding signals describe the
        // same unit as the loaders.
        this.signalProvider = new ScarBiddingSignal(adConfig);

    }

    @Override
    public void loadBannerAd(Context context, AdInfoProvider infoProvider, BannerCallback callback) {
        BannerAdLoader loader = new BannerAdLoader(context, adConfig, infoProvider, eventHandler, callback);
        AdTaskRunner.run(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        // The loader is recorded only from onAdLoaded, keyed by the id
                        // infoProvider gives.
                        AdProvider.this.loadedAds.put(infoProvider.getId(), loader);
                    }
                });
            }
        });
    }

    @Override
    public void loadInterstitialAd(Context context, AdInfoProvider infoProvider, InterstitialCallback callback) {
        InterstitialAdLoader loader = new InterstitialAdLoader(context, adConfig, infoProvider, eventHandler, callback);
        AdTaskRunner.run(new Runnable() {
            @Override
            public void run() {
                loader.load(new AdLoadCallback() {
                    @Override
                    public void onAdLoaded() {
                        AdProvider.this.loadedAds.put(infoProvider.getId(), loader);
                    }
                });
            }
        });
    }
}
