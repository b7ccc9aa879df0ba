// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, 12.x API): AppLovinSdkSettings.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkSettings {
    public AppLovinSdkSettings(Context context) {
    }
}
