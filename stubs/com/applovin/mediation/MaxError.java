// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, 12.x API): MaxError.
package com.applovin.mediation;

public interface MaxError {
    int getCode();

    String getMessage();

    int getMediatedNetworkErrorCode();

    String getMediatedNetworkErrorMessage();

    MaxAdWaterfallInfo getWaterfall();

    String getAdLoadFailureInfo();

    long getRequestLatencyMillis();
}
