/*
 * Passes the ad units from the remote config and the stored user id to the shared AdManager. It
 * must run after the config has been set, because it reads the units at call time.
 */
package v8;

import android.app.Activity;

import app.ads.AdManager;
import app.config.RemoteConfig;
import app.userauth.AuthRequests;

/**
 * Called by SplashActivity once the remote config is loaded: hands the ad units from the config
 * (fallback order Admob, AppLovin) and the signed-in user id to AdManager.
 */
public final class AdTracker {
    public static final AdTracker tracker = new AdTracker();

    public void init(Activity activity) {
        AdManager.getInstance().setAdUnits(RemoteConfig.getInstance().getAdProviders());
        AdManager.getInstance().setAuthUserId(AuthRequests.getUserId(activity));
    }
}
