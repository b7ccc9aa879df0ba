package app.ads;

import com.applovin.sdk.AppLovinSdkConfiguration;

public class AppLovinInitListener extends AdProviderBase
    implements com.applovin.sdk.AppLovinSdk.SdkInitializationListener {
    @Override
    public void onSdkInitialized(AppLovinSdkConfiguration config) {
        // Only stamps the init completion time; the configuration is not read.
        AppLog.logDebug("AppLovin SDK is initialized, start loading ads");
        markInitComplete(AdProvider.AppLovin);
    }
}
