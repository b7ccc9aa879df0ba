/*
 * Registers the device with the server and keeps its access token. initialize waits for an
 * advertising id and an install referrer, or for a 10-second timer; authenticate then posts a
 * signed auth request whose TokenCallback saves the returned token, and a failed post is tried
 * once more through registerDevice. configure must run first: it sets baseUrl, which serves as the
 * request URL, creates the shared ApiClient and hooks token refreshes into the stored register
 * data. Tracker attribution is sent to the server once, after a token exists.
 */
package app.auth;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.github.bean.AppInfo;
import com.kochava.tracker.Tracker;
import com.kochava.tracker.attribution.InstallAttributionApi;
import com.kochava.tracker.attribution.RetrievedInstallAttributionListener;
import com.kochava.tracker.log.LogLevel;

import app.request.RequestParams;

import app.userauth.AppDetails;
import app.userauth.AuthRequests;
import app.userauth.DeviceIds;
import app.userauth.InstallReferrerHelper;
import app.userauth.JsonUtils;
import app.userauth.Logger;
import app.userauth.SecurePrefs;

import app.callback.AuthCallback;
import app.callback.ResponseCallback;

import java.util.ArrayList;

import okhttp3.Headers;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAuth {

    public final Context context;
    public final AppInfo appInfo;
    /**
     * True from the first authenticate call until the TokenCallback of postAuthRequest completes;
     * it keeps the timer and the id callbacks from posting twice.
     */
    public boolean authenticating;

    /**
     * Cached copy of the stored register data. The token and user id are read from it, and
     * reloadAuthData and the token listener rewrite it.
     */
    public JSONObject authData;

    public String advertisingId = null;
    public String installReferrer = null;

    public CountDownTimer timeoutTimer;

    /**
     * Random id for one auth attempt; it keys the request signature, and TokenCallback stores it
     * as user_id.
     */
    public String requestId = "";

    /**
     * Static, so a later configure call changes the log level for every instance.
     */
    public static boolean logEnabled;

    public String baseUrl;
    public String configUrl;
    public String appGuid;
    @Deprecated
    public String legacyId;

    public ArrayList<String> simCountryCodes;

    /**
     * Reads storage only while the cache is empty, so a cached object hides later writes until
     * reloadAuthData runs.
     */
    public final void loadAuthDataIfNeeded() {
        if (authData == null && context != null) {
            authData = AuthRequests.getRegisterData(context);
        }
    }

    public final void reloadAuthData() {
        if (context != null) {
            authData = AuthRequests.getRegisterData(context);
        }
    }

    /**
     * Starts the tracker when an app GUID is set. Auth runs only when isAuthNeeded holds, after
     * both ids arrive or after 10 seconds. If auth is not needed, the stored user id is reported
     * with isNew false.
     */
    public void initialize(AuthCallback callback) {
        if (InstallReferrerHelper.isKochavaStarted()) {
            Logger.logWarning("------------------------- Kochava warning --------------------------.");
            Logger.logWarning("Kochava has already been initialized, this will cause conflicts.");
            Logger.logWarning("Kochava will initialize here, please do not repeat the initialization.");
        }
        if (!TextUtils.isEmpty(appGuid)) {
            startTracker(appGuid, context);
        }
        String userId = AuthRequests.getUserId(context);
        // This is checked after the tracker may have been started above, and it holds only when no
        // user id is stored and the tracker has started.
        if (isAuthNeeded(userId)) {

            // Clears ids from an earlier run so startAuthIfReady waits for this run's values, and
            // draws a fresh request id.
            advertisingId = null;
            installReferrer = null;
            requestId = DeviceIds.generateRandomId();

            // Read once and shared by both id callbacks and the timer, so all paths send the same
            // value.
            final String kochavaDeviceId = InstallReferrerHelper.getKochavaDeviceId();

            DeviceIds.getAdvertisingIdAsync(context, advId -> onAdvertisingIdReceived(kochavaDeviceId, callback, advId));
            InstallReferrerHelper.fetchInstallReferrer(context, referrer -> onInstallReferrerReceived(kochavaDeviceId, callback, referrer));

            // After 10 seconds authenticate with whatever ids have arrived
            timeoutTimer = new CountDownTimer(10000, 1000) {
                public void onTick(long millisUntilFinished) {

                }

                public void onFinish() {
                    // Either id may still be null here. If startAuthIfReady already ran, the
                    // authenticating flag in authenticate stops a second post.
                    authenticate(installReferrer, kochavaDeviceId, advertisingId, callback);
                }
            };
            timeoutTimer.start();
        } else {
            if (callback != null) {
                callback.onComplete(userId, false);
            }
            Logger.logDebugTagged("AppAuth", "Auth already init");
        }
    }

    private void onAdvertisingIdReceived(String kochavaDeviceId, AuthCallback callback, String advId) {
        this.advertisingId = advId;
        Logger.logDebugTagged("AppAuth", "advertisingId: " + this.advertisingId);
        startAuthIfReady(kochavaDeviceId, callback);
    }

    private void onInstallReferrerReceived(String kochavaDeviceId, AuthCallback callback, String referrer) {
        this.installReferrer = referrer;
        Logger.logDebugTagged("AppAuth", "installReferrer: " + this.installReferrer);
        startAuthIfReady(kochavaDeviceId, callback);
    }

    public final void startAuthIfReady(final String kochavaDeviceId, AuthCallback callback) {
        // A source that delivers null never satisfies this check, which leaves the timer to start
        // auth.
        if (this.advertisingId != null && this.installReferrer != null) {

            // The timer is cancelled so it does not call authenticate again after both ids have
            // arrived.
            if (timeoutTimer != null) {
                timeoutTimer.cancel();
            }

            authenticate(this.installReferrer, kochavaDeviceId, this.advertisingId, callback);
        }
    }

    /**
     * Adds the Bearer prefix when it is missing: stored "abc" gives "Bearer abc", stored "Bearer
     * abc" is returned as is, and missing data or an empty token gives an empty string.
     */
    public String getAccessToken() {
        loadAuthDataIfNeeded();
        if (authData != null) {
            final String accessToken = JsonUtils.getStringOrEmpty(authData, "access_token");
            if (!TextUtils.isEmpty(accessToken)) {
                if (!accessToken.startsWith("Bearer ")) {
                    return "Bearer " + accessToken;
                }
                return accessToken;
            }
        }
        Logger.logError("getAccessToken(): token is empty.");
        return "";
    }
    public String getBaseUrl() {
        return baseUrl;
    }
    public String getUserId() {
        loadAuthDataIfNeeded();
        if (authData != null) {
            return JsonUtils.getStringOrEmpty(authData, "user_id");
        }
        return "";
    }

    /**
     * The package name serves as bundle id. Register data is read here, so loadAuthDataIfNeeded
     * only rereads when this read found nothing.
     */
    public AppAuth(Context context) {
        this.context = context;

        final String appVersion = AppDetails.getAppVersion(context);
        final String userAgent = AppDetails.getUserAgent();
        this.appInfo = new AppInfo(context.getPackageName(), appVersion, userAgent);
        authData = AuthRequests.getRegisterData(context);
    }

    /**
     * appGuid, logEnabled and simCountryCodes are set first. An empty base or config url then returns
     * early, leaving legacyId, baseUrl, configUrl, the HTTP client and the token listener unset.
     */
    public void configure(RequestParams requestParams) {
        this.appGuid = requestParams.getAppGuid();
        logEnabled = requestParams.isLogEnabled();
        simCountryCodes = requestParams.getSimCountryCodes();
        String baseUrl = requestParams.getBaseUrl();
        String configUrl = requestParams.getConfigUrl();
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(configUrl)) {
            Logger.logError("url is empty");
            return;
        }
        this.legacyId = requestParams.getLegacyId();
        this.baseUrl = baseUrl;
        this.configUrl = configUrl;

        // The client is built only once, so later configure calls keep the first bundle id,
        // version, agent and log setting for HTTP.
        ApiClient.getInstance().ensureClient(appInfo.getBundleId(), appInfo.getAppVersion(), appInfo.getDeviceUserAgent(), AppAuth.logEnabled);
        // Refreshed tokens are merged into the stored register data so getAccessToken sees them.
        // With no stored data, the change is not saved.
        ApiClient.getInstance().setOnTokenChangeListener((expiration, token) -> {
            loadAuthDataIfNeeded();
            if (authData != null) {
                try {
                    authData.put("expiration", expiration);
                    authData.put("access_token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AuthRequests.saveRegisterData(this.context, authData.toString());
            }
        });
    }

    /**
     * One-shot: a second call does nothing until the TokenCallback in postAuthRequest clears
     * authenticating in onComplete.
     */
    public final void authenticate(String installReferrer, String kochavaDeviceId, String advertisingId, AuthCallback callback) {
        if (authenticating) return;
        authenticating = true;
        // The ids, any of which may be null after the timeout, are stored in appInfo before the
        // request body is built from it.
        appInfo.init(installReferrer, kochavaDeviceId, advertisingId);
        postAuthRequest(callback);
    }

    public final void postAuthRequest(AuthCallback callback) {
        String userId = AuthRequests.getUserId(this.context);
        // Checked again because a user id may have been saved since initialize ran; if one has,
        // nothing is sent.
        if (isAuthNeeded(userId)) {
            RequestBody requestBody = AuthRequests.buildAuthRequest(this.context, this.requestId, appInfo, simCountryCodes, false);
            // The signature is keyed on requestId, the same id that TokenCallback later stores as
            // user_id.
            String signature = AuthRequests.getApiSignature(requestId, requestBody);

            Headers headers = new Headers.Builder().add("x-api-signature", signature).build();
            // The value from getBaseUrl() serves as the request URL.
            ApiClient.getInstance().enqueueCall("POST", getBaseUrl(), requestBody, headers, new TokenCallback(this.requestId, context, new AuthCallback() {
                @Override
                public void onComplete(String userId, boolean isNew) {
                    if (callback != null) {
                        callback.onComplete(userId, isNew);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    // A failed auth is tried once more with a new request id. registerDevice
                    // passes the caller's callback straight on, so a second failure ends there.
                    registerDevice(callback);
                }
            }) {
                @Override
                public void onRegistered() {
                    // TokenCallback has just saved new register data, so the cache is reread to
                    // expose the new token.
                    reloadAuthData();
                }

                @Override
                public void onComplete() {
                    authenticating = false;
                }

                @Override
                public void onAttributionReady(String kochavaAttribution) {
                    sendKochavaAttribution(context, kochavaAttribution);
                }
            });
        }
    }

    /**
     * True only when no user id is stored and the tracker has started; without a started tracker,
     * auth is never attempted.
     */
    public final boolean isAuthNeeded(String userId) {
        return TextUtils.isEmpty(userId) && InstallReferrerHelper.isKochavaStarted();
    }

    /**
     * Same request as postAuthRequest, but with a new request id, the caller's callback passed
     * straight through, and authenticating left untouched.
     */
    public final void registerDevice(AuthCallback callback) {
        String userId = AuthRequests.getUserId(this.context);
        if (isAuthNeeded(userId)) {
            this.requestId = DeviceIds.generateRandomId();
            RequestBody requestBody = AuthRequests.buildAuthRequest(this.context, this.requestId, appInfo, simCountryCodes, false);
            String signature = AuthRequests.getApiSignature(requestId, requestBody);

            Headers headers = new Headers.Builder().add("x-api-signature", signature).build();
            ApiClient.getInstance().enqueueCall("POST", getBaseUrl(), requestBody, headers, new TokenCallback(this.requestId, context, callback) {
                @Override
                public void onRegistered() {
                    reloadAuthData();
                }

                @Override
                public void onComplete() {

                }

                @Override
                public void onAttributionReady(String kochavaAttribution) {
                    sendKochavaAttribution(context, kochavaAttribution);
                }
            });
        }
    }

    /**
     * Wraps the attribution JSON under kochava_attribution_data and PUTs it, signed, to the base
     * URL through ApiClient; text that is not JSON leaves the extra object empty. On success the
     * attribution currently held by InstallReferrerHelper is saved encrypted, which marks it as
     * sent for startTracker.
     */
    public final void sendKochavaAttribution(Context context, String kochavaAttribution) {

        JSONObject extraJson = new JSONObject();
        try {
            extraJson.put("kochava_attribution_data", new JSONObject(kochavaAttribution));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String body = AuthRequests.buildRegisterPayload(getUserId(), extraJson);
        ApiClient.getInstance().sendRequest("PUT", getBaseUrl(), body, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String response) {
                SecurePrefs.putEncrypted(context, "attribution_encryption", InstallReferrerHelper.getKochavaAttribution());
            }

            @Override
            public void onFailure(String errorMessage) {
                Logger.logDebug("sendKochavaAttribution fail---\u300b" + errorMessage);
            }
        });
    }

    /**
     * Registers the attribution listener before starting the tracker. Attribution is sent only
     * once an access token exists, since the server call needs one.
     */
    public final void startTracker(String appGuid, Context context) {
        Tracker.getInstance().setLogLevel(logEnabled ? LogLevel.INFO : LogLevel.NONE);
        Tracker.getInstance().retrieveInstallAttribution(new RetrievedInstallAttributionListener() {
            @Override
            public void onRetrievedInstallAttribution(InstallAttributionApi installAttributionApi) {
                String accessToken = getAccessToken();
                String kochavaAttribution = installAttributionApi.toJson().toString();
                if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(kochavaAttribution)) {
                    sendKochavaAttribution(context, kochavaAttribution);
                }
            }
        });

        Tracker.getInstance().startWithAppGuid(context, appGuid);
        String accessToken = getAccessToken();

        String kochavaAttributionLocal = InstallReferrerHelper.getKochavaAttribution();
        String kochavaEncryptionLocal = SecurePrefs.getEncrypted(context, "attribution_encryption", "");
        // Send a stored attribution only if it has not been sent yet
        if (!TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(kochavaAttributionLocal) && TextUtils.isEmpty(kochavaEncryptionLocal)) {
            sendKochavaAttribution(context, kochavaAttributionLocal);
        }
    }
}
