/*
 * Routes a decrypted response for one ApiRequest. A 403 on a non-PATCH request goes to
 * onRetryRequired; every other response reaches the request's callback on the main thread, with
 * 200 as success and any other code as failure.
 */
package app.auth;

import java.io.IOException;
import java.net.HttpURLConnection;

import app.userauth.Logger;

import okhttp3.Call;

public abstract class RetryCallback extends DecryptingCallback {
    public final ApiRequest request;

    public RetryCallback(ApiRequest request, String userId) {
        super(userId);
        this.request = request;
    }

    @Override
    public void onResult(final String result, int code) {
        boolean isPatch = "PATCH".equalsIgnoreCase(request.method);
        // A 403 on anything but the token refresh itself is handed over for a token check
        if (code == HttpURLConnection.HTTP_FORBIDDEN && !isPatch) {
            onRetryRequired(request, result);
        } else {
            // request.callback is called without a null check here and in onFailure, so every
            // request sent with this callback needs one.
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    if (code == HttpURLConnection.HTTP_OK) {
                        request.callback.onSuccess(result);
                    } else if (code == HttpURLConnection.HTTP_FORBIDDEN) {
                        request.callback.onFailure(result);
                        Logger.logDebug(result);
                    } else {
                        request.callback.onFailure(result);
                    }
                }
            });
        }
    }
    public abstract void onRetryRequired(ApiRequest request, String result);


    @Override
    public void onFailure(Call call, final IOException e) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                Logger.logDebug(String.valueOf(e.getMessage()));
                request.callback.onFailure(e.getMessage());
            }
        });
    }
}
