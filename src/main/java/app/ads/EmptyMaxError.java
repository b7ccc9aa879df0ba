/*
 * MaxError whose getters all return fixed values: code and mediated network code 999, empty
 * strings for every message and failure info, a null waterfall and zero request latency, so
 * callers reading the waterfall get null.
 */
package app.ads;

import com.applovin.mediation.MaxAdWaterfallInfo;
import com.applovin.mediation.MaxError;

public class EmptyMaxError implements MaxError {
    @Override
    public String getAdLoadFailureInfo() {
        return "";
    }

    @Override
    public int getCode() {
        return 999;
    }

    @Override
    public int getMediatedNetworkErrorCode() {
        return 999;
    }

    @Override
    public String getMediatedNetworkErrorMessage() {
        return "";
    }

    @Override
    public String getMessage() {
        return "";
    }

    @Override
    public MaxAdWaterfallInfo getWaterfall() {
        return null;
    }

    @Override
    public long getRequestLatencyMillis() {
        return 0;
    }
}
