// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): MobileAds.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    /** No mediation adapters here, so the finished status lists none. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        StandIn.post(() -> {
            if (listener != null) {
                listener.onInitializationComplete(new InitializationStatus() {
                    @Override
                    public Map<String, AdapterStatus> getAdapterStatusMap() {
                        // Unlike this, the real SDK's map has an entry for each adapter, with its
                        // state.
                        return Collections.emptyMap();
                    }
                });
            }
        });
    }
}
