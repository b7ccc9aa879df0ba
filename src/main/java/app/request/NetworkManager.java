/*
 * Holds one process-wide AppAuth, created from a Context and configured with RequestParams, and
 * forwards auth and HTTP work to it and to ApiClient. send starts auth with a callback only once
 * setup has run; request rejects an empty url through the listener's onError and otherwise
 * delegates.
 */
package app.request;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Map;

import app.auth.ApiClient;
import app.auth.AppAuth;

import app.userauth.Logger;

import app.callback.AuthCallback;
import app.callback.ResponseCallback;

/**
 * Process-wide singleton. auth stays null until init or initialize runs, and the token and id
 * getters dereference it without a check.
 */
public final class NetworkManager {

    /**
     * The nested holder creates the instance when the holder class is first initialized, which the
     * JVM does once, on first access.
     */
    public static final class SingletonHolder {
        public static final NetworkManager instance = new NetworkManager();

        public static NetworkManager getInstance() {
            return instance;
        }
    }

    public static NetworkManager getInstance() {
        return SingletonHolder.getInstance();
    }

    public AppAuth auth; public Context context;

    public static void init(Context context, RequestParams args) {
        getInstance().initialize(context, args);
    }
    public NetworkManager() {
    }

    public void send(AuthCallback callback) {

        if (auth != null) {
            auth.initialize(callback);
        } else {
            Logger.logWarning("please init this before call");
        }
    }

    public String getAccessToken() {
        return auth.getAccessToken();
    }

    public String getUserId() {
        return auth.getUserId();
    }

    public String getBaseUrl() {
        return auth.getBaseUrl();
    }

    /**
     * A new AppAuth is built, and the context stored, when auth is still null or the given context
     * is null; a later call with a non-null context keeps the existing auth and context and only
     * reapplies the config.
     */
    public final void initialize(Context context, RequestParams config) {
        if (context == null || auth == null) {
            this.context = context;
            auth = new AppAuth(context);
        }
        auth.configure(config);
    }

    /**
     * An empty or null url returns before ApiClient is reached; a null listener makes that case
     * silent apart from the log.
     */
    public void request(String method, String url, String body, Map<String, String> headers, ArrayList<String> params, final ResponseCallback<String> listener) {
        if (TextUtils.isEmpty(url)) {
            Log.e("lucky", "Empty Url Error");
            if (listener != null) {
                listener.onError("Empty Url Error");
            }
            return;
        }
        ApiClient.getInstance().sendRequestWithParams(method, url, body, params, headers, listener);
    }

}
