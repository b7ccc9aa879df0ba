// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, 12.x API): MaxAd.
package com.applovin.mediation;

/**
 * Empty here; the SDK's MaxAd reports unit id, format, network and revenue.
 */
public interface MaxAd {
}
