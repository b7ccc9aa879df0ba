/*
 * Sends signed, authorized HTTP calls through one shared OkHttp client and recovers from expired
 * access tokens. executeRequest builds the URL, body, signature and headers, then enqueues the
 * call with a RetryCallback, and a 403 on any non-PATCH request comes back into handleResponse.
 * There, a TokenExpired answer parks the request in pendingRequests, the first such request
 * triggers refreshToken, and the queue is re-sent or failed when the refresh ends. ensureClient
 * must run before any call is enqueued, since enqueueCall uses client directly.
 */
package app.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonArray;

import app.request.NetworkManager;

import app.userauth.AuthRequests;
import app.userauth.Base58;
import app.userauth.JsonUtils;
import app.userauth.Logger;

import app.callback.ResponseCallback;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiClient {

    /**
     * Posts callbacks to the main thread; it is built from the main looper, so it works when
     * called from any thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Requests waiting for a token refresh. A copy-on-write list lets the drain loops remove items
     * while iterating a snapshot.
     */
    public final CopyOnWriteArrayList<ApiRequest> pendingRequests = new CopyOnWriteArrayList<>();
    /**
     * Set true once a refresh succeeds and reset when a new refresh starts; a failed refresh fails
     * the queue only while this is still false.
     */
    public volatile boolean refreshed = false;
    public static ApiClient getInstance() {
        return ApiClient.Holder.getInstance();
    }
    /**
     * The instance is created when Holder is first loaded, which the JVM does once and
     * thread-safely on the first getInstance call.
     */
    public static final class Holder {
        public static final ApiClient INSTANCE = new ApiClient();
        public static ApiClient getInstance() {
            return INSTANCE;
        }
    }
    /**
     * Told the new token and its exp claim after each successful refresh; AppAuth.configure sets
     * it.
     */
    public TokenChangeListener tokenListener;
    public OkHttpClient client;

    public void ensureClient(String bundleId, String appVersion, String userAgent, boolean logEnabled) {
        initClient(bundleId, appVersion, userAgent, logEnabled);
    }
    public final void initClient(String bundleId, String appVersion, String userAgent, boolean logEnabled) {
        // Builds the client only once, so later calls with other bundle id, version or agent
        // values keep the first client and its headers.
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .addInterceptor(new HeaderInterceptor(bundleId, appVersion, userAgent))
                    .addInterceptor(new AuthInterceptor())
                    .addInterceptor(new ApiInterceptor());

            // The logging interceptor is added last, so it logs each request after the three
            // interceptors before it have changed it.
            if (logEnabled) {
                HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
                logInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
                builder.addInterceptor(logInterceptor);
            }
            client = builder.build();
        }
    }
    public final String buildUrlWithData(String url, ArrayList<String> data) {
        JsonArray array = new JsonArray();
        for (String v : data) array.add(v);
        String base58EncodedData = Base58.encode(array.toString().getBytes());

        HttpUrl.Builder urlBuilder = HttpUrl.parse(url).newBuilder();
        urlBuilder.addPathSegment(base58EncodedData);
        return urlBuilder.toString();
    }

    public void sendRequest(String method, String endpoint, String body, final ResponseCallback<String> callback) {
        executeRequest(new ApiRequest(method, endpoint, body, null, null, callback));
    }
    public void sendRequestWithParams(String method, String endpoint, String body, ArrayList<String> params, Map<String, String> headers, final ResponseCallback<String> callback) {
        executeRequest(new ApiRequest(method, endpoint, body, params, headers, callback));
    }

    /**
     * Sends one call exactly as given, with no signing or token handling; the client must already
     * exist.
     */
    public void enqueueCall(String method, String endpoint, RequestBody requestBody, Headers headers, Callback callback) {
        Request request = new Request.Builder().url(endpoint).method(method, requestBody).headers(headers).build();
        client.newCall(request).enqueue(callback);
    }

    public final void executeRequest(final ApiRequest request) {
        String userId = NetworkManager.getInstance().getUserId();
        String endpoint = request.url;

        // Only GET requests carry params, and only in the path; for other methods params are
        // ignored.
        if ("GET".equalsIgnoreCase(request.method) && request.params != null && request.params.size() > 0) {
            endpoint = buildUrlWithData(request.url, request.params);
        }

        // GET has no body, so the signature is computed over a null body; other methods get a body
        // built from the user id and the text.
        RequestBody requestBody = "GET".equalsIgnoreCase(request.method) ? null : AuthRequests.buildRequestBody(userId, request.body, false);
        String signature = AuthRequests.getApiSignature(userId, requestBody);

        Headers.Builder builder = new Headers.Builder();
        builder.add("x-api-signature", signature);
        // Caller headers are added after these with add, so a caller header with the same name is
        // sent as a second value rather than replacing this one.
        builder.add("authorization", NetworkManager.getInstance().getAccessToken());

        if (request.headers != null) {
            for (String name : request.headers.keySet()) {
                String value = request.headers.get(name);
                if (value != null) {
                    builder.add(name, value);
                }
            }
        }

        // Every response except a 403 on a non-PATCH call goes straight to the request callback
        // inside RetryCallback; only those 403s reach handleResponse.
        enqueueCall(request.method, endpoint, requestBody, builder.build(), new RetryCallback(request, userId) {
            @Override
            public void onRetryRequired(ApiRequest request, String body) {
                handleResponse(request, body);
            }
        });
    }
    /**
     * Synchronized so that two expired responses cannot both see an empty queue and start two
     * refreshes. A 403 whose message is not TokenExpired is passed to the callback as a failure on
     * the main thread.
     */
    public final synchronized void handleResponse(final ApiRequest request, final String body) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if ("TokenExpired".equals(JsonUtils.getStringOrEmpty(jsonObject, "message"))) {
            // The first expired request starts the refresh, later ones wait in the queue
            if (this.pendingRequests.size() == 0) {
                this.pendingRequests.add(request);
                Logger.logWarning("callBackCheckRefreshToken: refreshToken start.");
                this.refreshed = false;
                // The refresh goes to the base URL from NetworkManager. Its own PATCH response is
                // never re-queued, because RetryCallback does not hand PATCH 403s back here.
                refreshToken(NetworkManager.getInstance().getBaseUrl(), new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String response) {
                        refreshed = true;
                        // Each queued request is sent again; executeRequest reads the access token
                        // anew, so the re-sent calls carry whatever token NetworkManager now
                        // returns.
                        while (pendingRequests.size() > 0) {
                            for (ApiRequest item : pendingRequests) {
                                executeRequest(item);
                                pendingRequests.remove(item);
                            }
                        }
                    }
                    @Override
                    public void onFailure(String errorMessage) {
                        if (!refreshed) {
                            while (pendingRequests.size() > 0) {
                                for (ApiRequest item : pendingRequests) {
                                    // After a failed refresh, retryable requests are sent again
                                    // and the others get the failure; every request leaves the queue.
                                    if (item.isRetryable()) {
                                        item.retry();
                                        executeRequest(item);
                                    } else if (item.callback != null) {
                                        item.callback.onFailure(errorMessage);
                                    }
                                    pendingRequests.remove(item);
                                }
                            }
                        }
                    }
                });
            } else {
                Logger.logWarning("callBackCheckRefreshToken: refreshToken is updating.");
                pendingRequests.add(request);
                // When the refresh has already succeeded, the queue is drained here instead of
                // waiting for a callback that has already run.
                if (refreshed) {
                    while (pendingRequests.size() > 0) {
                        for (ApiRequest item : pendingRequests) {
                            executeRequest(item);
                            pendingRequests.remove(item);
                        }
                    }
                }
            }
        } else if (request.callback != null) {
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    request.callback.onFailure(body);
                }
            });
        }
    }
    /**
     * Asks the server for a new token by sending the current one in a PATCH body. On success the
     * exp claim and the token go to tokenListener before the caller's onSuccess, which runs even
     * if parsing the reply failed.
     */
    public final void refreshToken(String endpoint, ResponseCallback<String> callback) {
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("access_token", NetworkManager.getInstance().getAccessToken());
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        String body = AuthRequests.buildRegisterPayload(NetworkManager.getInstance().getUserId(), dataJson);
        executeRequest(new ApiRequest("PATCH", endpoint, body, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject responseJson = new JSONObject(response);
                    JSONObject data = responseJson.getJSONObject("data");
                    String token = data.getString("access_token");
                    // The expiry is read from the payload part of the JWT, in either Base64 alphabet
                    String payload = token.substring(token.indexOf(".") + 1);
                    payload = payload.substring(0, payload.indexOf("."));
                    String payloadJson = new String(Base64.decode(payload.replace('-', '+').replace('_', '/'), Base64.NO_WRAP), StandardCharsets.UTF_8);
                    JSONObject claims = new JSONObject(payloadJson);
                    // getString also returns a numeric exp as text, so the listener always
                    // receives a string.
                    String exp = claims.getString("exp");
                    if (tokenListener != null) {
                        tokenListener.onTokenChanged(exp, token);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(response);
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.logDebug(errorMessage);
                callback.onFailure(errorMessage);
            }
        }));
    }

    public void runOnMain(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }
    public void setOnTokenChangeListener(TokenChangeListener tokenListener) {
        this.tokenListener = tokenListener;
    }
}
