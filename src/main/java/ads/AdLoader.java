/*
 * Turns stored query info plus the provider's ad string into an ad request and passes it to a
 * subclass's doLoad. If no query info was given, it instead reports a missing-query-info error
 * through the config. Subclasses decide how the built request is actually loaded and shown.
 */
package ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.AdInfo;
import com.google.android.gms.ads.query.QueryInfo;

import adsupport.AdConfig;
import adsupport.AdErrors;
import adtypes.AdInfoProvider;
import adtypes.AdLoadCallback;
import adtypes.AdRequestLoader;

public abstract class AdLoader implements AdRequestLoader {

    public Context context;
    public QueryInfo queryInfo;
    public AdInfoProvider infoProvider;
    public AdConfig adConfig;

    public AdLoader(Context context, AdInfoProvider infoProvider, QueryInfo queryInfo, AdConfig adConfig) {
        this.context = context;
        this.infoProvider = infoProvider;
        this.queryInfo = queryInfo;
        this.adConfig = adConfig;
    }

    public void load(AdLoadCallback loadCallback) {
        // Without query info no request is built, so doLoad is never reached and the caller's load
        // callback gets nothing.
        if(queryInfo != null){
            AdInfo adInfo = new AdInfo(queryInfo, infoProvider.getAdString());
            AdRequest adRequest = new AdRequest.Builder()
                    .setAdInfo(adInfo)
                    .build();
            doLoad(loadCallback, adRequest);
        } else {
            adConfig.handleError(AdErrors.missingQueryInfo(infoProvider));
        }
    }

    public abstract void doLoad(AdLoadCallback loadCallback, AdRequest adRequest);
}
