/*
 * Forwards the SDK's query-info generation results to a SignalCallback, tagging each success with
 * the placement it was requested for.
 */
package app.ads.query;

import com.google.android.gms.ads.query.QueryInfo;
import com.google.android.gms.ads.query.QueryInfoGenerationCallback;

import scarsignals.SignalCallback;

public class SignalQueryCallback extends QueryInfoGenerationCallback {

    public String placementId;
    public SignalCallback callback;

    public SignalQueryCallback(String placementId, SignalCallback callback) {
        this.placementId = placementId;
        this.callback = callback;
    }

    @Override
    public void onSuccess(QueryInfo queryInfo) {
        // Passes both the query string and the whole QueryInfo object.
        callback.onSuccess(placementId, queryInfo.getQuery(), queryInfo);
    }

    @Override
    public void onFailure(String error) {
        // The placementId is not passed on failure.
        callback.onFailure(error);
    }
}
