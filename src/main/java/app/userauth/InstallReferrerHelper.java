/*
 * Reads the Play Store install referrer and wraps calls to the Kochava tracker.
 * fetchInstallReferrer connects to the referrer service and, when setup finishes, hands the
 * callback one of two things. It is either the referrer details serialized as JSON, or a message
 * starting with FEATURE_NOT_SUPPORTED, SERVICE_UNAVAILABLE or "Api Exception", the forms
 * AuthRequests.buildAuthRequest tells apart. It then ends the connection. The Kochava helpers
 * catch every Throwable, so a missing or unstarted tracker gives an empty or false result instead
 * of a crash.
 */
package app.userauth;

import android.content.Context;
import android.os.RemoteException;

import callback.InstallReferrerCallback;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;
import com.github.bean.AppInstallReferrer;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.kochava.tracker.Tracker;

public class InstallReferrerHelper {
    /**
     * The result arrives asynchronously through the callback, once per setup-finished event; a
     * disconnect alone delivers no result.
     */
    public static void fetchInstallReferrer(Context context, InstallReferrerCallback callback) {
        try {
            InstallReferrerClient referrerClient =
                    InstallReferrerClient.newBuilder(context).build();
            // startConnection returns at once, and the listener below receives the outcome later.
            referrerClient.startConnection(
                    new InstallReferrerStateListener() {
                        @Override
                        public void onInstallReferrerSetupFinished(int responseCode) {
                            switch (responseCode) {
                                case InstallReferrerClient.InstallReferrerResponse.OK:
                                    // Connection established.
                                    ReferrerDetails response = null;
                                    try {
                                        // getInstallReferrer is only valid while connected, which
                                        // is why it is read inside this callback.
                                        response = referrerClient.getInstallReferrer();
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                        callback.onResult("Api Exception : " + e.getMessage());
                                        // This break leaves the switch, so the connection is still
                                        // closed below.
                                        break;
                                    }

                                    // The fields are copied into AppInstallReferrer so that Gson
                                    // serializes them under these snake_case field names.
                                    AppInstallReferrer data = new AppInstallReferrer();
                                    data.install_referrer = response.getInstallReferrer();
                                    data.referrer_click_timestamp_seconds =
                                            response.getReferrerClickTimestampSeconds();
                                    data.install_begin_timestamp_seconds =
                                            response.getInstallBeginTimestampSeconds();
                                    data.referrer_click_timestamp_server_seconds =
                                            response.getReferrerClickTimestampServerSeconds();
                                    data.install_begin_timestamp_server_seconds =
                                            response.getInstallBeginTimestampServerSeconds();
                                    data.install_version = response.getInstallVersion();
                                    data.google_play_instant =
                                            response.getGooglePlayInstantParam();
                                    Gson gson = new GsonBuilder().create();
                                    String strData = gson.toJson(data);
                                    if (strData == null) {
                                        strData = "";
                                    }
                                    callback.onResult(strData);
                                    // logDebugTagged writes only when logging is enabled.
                                    Logger.logDebugTagged("InstallReferrer----->", strData);
                                    break;
                                case InstallReferrerClient.InstallReferrerResponse
                                        .FEATURE_NOT_SUPPORTED:
                                    // API not available on the current Play Store app.
                                    callback.onResult(
                                            "FEATURE_NOT_SUPPORTED : API not available on the current"
                                                    + " Play Store app.");
                                    break;
                                case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                                    // Connection couldn't be established.
                                    callback.onResult(
                                            "SERVICE_UNAVAILABLE : Connection couldn't be"
                                                    + " established.");
                                    break;
                                // Any other response code is reported with its number, so the
                                // caller still gets exactly one result.
                                default:
                                    // Developer error, service disconnected and any other code.
                                    callback.onResult("Api Exception : response code " + responseCode);
                                    break;
                            }
                            // The referrer has been read or refused: the service is no longer needed.
                            referrerClient.endConnection();
                        }

                        @Override
                        public void onInstallReferrerServiceDisconnected() {
                            // The disconnect is only logged: no result is delivered and no
                            // reconnect is attempted here.
                            Logger.logDebug("onInstallReferrerServiceDisconnected");
                        }
                    });
        } catch (Exception e) {
            // Covers failures while building or starting the client, reported in the same "Api
            // Exception" form.
            callback.onResult("Api Exception : " + e.getMessage());
        }
    }

    /**
     * Returns the tracker's install attribution as JSON text, or "" when the SDK is absent or
     * throws.
     */
    public static String getKochavaAttribution() {
        String kochavaAttribution = "";
        try {
            kochavaAttribution = Tracker.getInstance().getInstallAttribution().toJson().toString();
        } catch (Throwable e){
            Logger.logErrorTagged("Error", "kochava  NoClassDefFoundError getKochavaAttribution()");
        }
        return kochavaAttribution;

    }

    public static String getKochavaDeviceId() {
        String kochavaDeviceId = "";
        try {
            kochavaDeviceId = Tracker.getInstance().getDeviceId();
        } catch (Throwable e){
            Logger.logErrorTagged("Error", "kochava  NoClassDefFoundError getKochavaDeviceId");
            kochavaDeviceId = null;
        }
        // A null from the tracker or from the error path becomes "", so callers and JSON fields
        // never see null.
        if (kochavaDeviceId == null) {
            kochavaDeviceId = "";
        }
        return kochavaDeviceId;
    }

    /**
     * Returns false both when the tracker has not started and when it cannot be reached.
     */
    public static boolean isKochavaStarted() {
        boolean isKochavaStarted = false;
        try {
            isKochavaStarted = Tracker.getInstance().isStarted();
        } catch (Throwable e){
            Logger.logErrorTagged("Error", "kochava  NoClassDefFoundError isKochavaConfigured");
        }
        return isKochavaStarted;
    }

    /**
     * Links the given user id to the tracker under the identity key "user_id"; failures are only
     * logged.
     */
    public static void setKochavaIdentityLink(String userId) {
        try {
            Tracker.getInstance().registerIdentityLink("user_id", userId);
        } catch (Throwable e){
            Logger.logErrorTagged("Error", "kochava  NoClassDefFoundError setKochavaIdentityLink");
        }

    }
}
