// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, 12.x API): MaxAdWaterfallInfo.
package com.applovin.mediation;

/**
 * Has no methods here, unlike the SDK's waterfall info.
 */
public interface MaxAdWaterfallInfo {
}
