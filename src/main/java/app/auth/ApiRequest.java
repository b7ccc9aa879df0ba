/*
 * Immutable description of one call, plus a mutable retry counter that the sender bumps before it
 * resends.
 */
package app.auth;

import java.util.ArrayList;
import java.util.Map;

import app.callback.ResponseCallback;

/**
 * One API call as ApiClient sends it, kept so that it can be sent again after a token refresh.
 * It may be retried once after a failed refresh.
 */
public class ApiRequest {
    public final String method;
    public final String url;
    public final String body;
    public final ArrayList<String> params;
    public final Map<String, String> headers;
    public final ResponseCallback<String> callback;
    /**
     * Starts at zero, and isRetryable holds only while it is zero, so a single retry call ends
     * retrying.
     */
    public int retries;

    public ApiRequest(String method, String url, String body, ArrayList<String> params, Map<String, String> headers, ResponseCallback<String> callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.params = params;
        this.headers = headers;
        this.callback = callback;
    }

    /**
     * Short form for calls without query params or extra headers; those two fields stay null, so
     * readers must check them.
     */
    public ApiRequest(String method, String url, String body, ResponseCallback<String> callback) {
        this(method, url, body, null, null, callback);
    }

    public boolean isRetryable() {
        return retries < 1;
    }

    public void retry() {
        retries++;
    }
}
