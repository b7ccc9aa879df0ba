/*
 * Produces bidding signals for interstitial or rewarded ads through the Google Mobile Ads
 * QueryInfo API. generateSignalForFormat picks a signal name from the format and delegates to
 * generateSignal. generateSignal builds the request from the AdUnitConfig and starts asynchronous
 * query generation, whose result reaches the listener through ScarSignalCallback and
 * ScarCallbackAdapter.
 */
package elralin;

import android.content.Context;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.QueryInfo;

import adconfig.AdUnitConfig;
import ads.AdSlot;
import signals.ScarCallbackAdapter;
import signals.SignalErrorListener;
import signals.SignalProvider;

public class ScarBiddingSignal extends SignalProvider {
        public AdUnitConfig requestProvider;

        public ScarBiddingSignal(AdUnitConfig requestProvider) {
                super();
                this.requestProvider = requestProvider;
        }

        @Override
        public void generateSignal(Context context, String signalType, boolean isInterstitial,
                                   AdSlot adSlot, SignalErrorListener listener) {
                AdRequest adRequest = requestProvider.buildAdRequest();

                // Any request that is not interstitial is treated as rewarded; no other ad formats
                // are produced here.
                AdFormat adFormat = isInterstitial ? AdFormat.INTERSTITIAL : AdFormat.REWARDED;

                ScarSignalCallback signalCallback =
                                new ScarSignalCallback(signalType, new ScarCallbackAdapter<>(adSlot, listener));
                // Returns at once; success or failure arrives later on the callback.
                QueryInfo.generate(context, adFormat, adRequest, signalCallback);
        }

        @Override
        public void generateSignalForFormat(Context context, boolean isInterstitial,
                                            AdSlot adSlot, SignalErrorListener listener) {
                String signalName =
                                isInterstitial ? "gmaScarBiddingInterstitialSignal" : "gmaScarBiddingRewardedSignal";
                generateSignal(context, signalName, isInterstitial, adSlot, listener);
        }

}
