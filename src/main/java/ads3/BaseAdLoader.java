/*
 * Base for ad loaders. loadAd wraps the stored QueryInfo and the provider's ad string in an
 * AdInfo, builds an AdRequest from it and passes that to the subclass's doLoad. Subclasses decide
 * only how the request is loaded and shown.
 */
package ads3;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.query.AdInfo;
import com.google.android.gms.ads.query.QueryInfo;

import s5.AdConfig;
import s5.AdErrors;
import u5.AdInfoProvider;
import u5.AdLoadCallback;
import u5.AdRequestLoader;

public abstract class BaseAdLoader implements AdRequestLoader {

    public Context context;
    public AdInfoProvider provider;
    public QueryInfo queryInfo;
    public AdConfig errorHandler;

    public BaseAdLoader(Context context, AdInfoProvider provider, QueryInfo queryInfo, AdConfig errorHandler) {
        this.context = context;
        this.provider = provider;
        this.queryInfo = queryInfo;
        this.errorHandler = errorHandler;
    }

    public void loadAd(AdLoadCallback loadCallback) {
        if (queryInfo != null) {
            AdInfo adInfo = new AdInfo(queryInfo, provider.getAdString());
            AdRequest adRequest = new AdRequest.Builder().setAdInfo(adInfo).build();

            doLoad(loadCallback, adRequest);
        } else {
            errorHandler.handleError(AdErrors.missingQueryInfo(provider));
        }
    }

    public abstract void doLoad(AdLoadCallback loadCallback, AdRequest adRequest);
}
