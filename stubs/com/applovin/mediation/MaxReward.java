// Stand-in for AppLovin MAX (com.applovin:applovin-sdk, 12.x API): MaxReward.
package com.applovin.mediation;

public interface MaxReward {
    String getLabel();

    int getAmount();
}
