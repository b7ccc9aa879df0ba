/*
 * Requests query-info signals from the Google Mobile Ads SDK for one placement, as interstitial or
 * rewarded. The result comes back asynchronously through a SignalQueryCallback that wraps a
 * ScarCallbackAdapter built from the slot, the shared store and the error listener. Requests
 * without a placement produce no signal, only an error report.
 */
package app.ads.query;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import scarcommon.AdSlot;
import scarsignals.QueryInfoStore;
import scarsignals.ScarCallbackAdapter;
import scarsignals.SignalErrorListener;
import scarsignals.SignalProvider;

public class ScarSignalProvider extends SignalProvider {
    /**
     * The same store instance is handed to every adapter this provider creates.
     */
    public QueryInfoStore<QueryInfo> queryInfoStore;

    public ScarSignalProvider(QueryInfoStore<QueryInfo> store) {
        queryInfoStore = store;
    }

    @Override
    public void getPlacementSignal(Context context, String placementId, boolean isInterstitialAd, AdSlot adSlot, SignalErrorListener handler) {
        AdRequest adRequest = new AdRequest.Builder().build();
        // true selects INTERSTITIAL; every other request is treated as REWARDED.
        QueryInfo.generate(context,
                isInterstitialAd ? AdFormat.INTERSTITIAL : AdFormat.REWARDED,
                adRequest,
                new SignalQueryCallback(placementId, new ScarCallbackAdapter<>(adSlot, queryInfoStore, handler)));
    }

    @Override
    public void getSignal(Context context, boolean isInterstitialAd, AdSlot adSlot, SignalErrorListener handler) {
        // Signal generation needs a placementId here, so this path only reports an error.
        reportSignalError("GMA v1920 - SCAR signal retrieval required a placementId", adSlot, handler);
    }
}
