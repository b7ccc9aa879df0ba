// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, 12.x API): AppLovinSdkConfiguration.
package com.applovin.sdk;

/**
 * No methods here; the SDK's configuration reports, for example, the country code.
 */
public interface AppLovinSdkConfiguration {
}
