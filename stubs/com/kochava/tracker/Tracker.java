// Stand-in for the Kochava tracker SDK (com.kochava.tracker:tracker): Tracker.
package com.kochava.tracker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kochava.tracker.attribution.InstallAttributionApi;
import com.kochava.tracker.attribution.RetrievedInstallAttributionListener;
import com.kochava.tracker.log.LogLevel;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Starts with an app GUID, gives the install a device id kept in the app's preferences, holds the
 * identity links, and answers the install attribution: no ad network exists here, so the install
 * is retrieved as not attributed.
 */
public final class Tracker {
    private static final Tracker INSTANCE = new Tracker();

    private LogLevel logLevel = LogLevel.INFO;
    private String appGuid;
    private String deviceId;
    private final InstallAttributionApi attribution = new InstallAttributionApi();
    private RetrievedInstallAttributionListener attributionListener;
    final Map<String, String> identityLinks = new HashMap<>();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void setLogLevel(LogLevel logLevel) {
        this.logLevel = logLevel;
    }

    public void retrieveInstallAttribution(RetrievedInstallAttributionListener listener) {
        attributionListener = listener;
        if (isStarted()) {
            deliverAttribution();
        }
    }

    public synchronized void startWithAppGuid(Context context, String appGuid) {
        if (isStarted() || TextUtils.isEmpty(appGuid)) {
            return;
        }
        android.content.SharedPreferences prefs = context.getSharedPreferences("kochava_tracker", Context.MODE_PRIVATE);
        deviceId = prefs.getString("device_id", null);
        if (deviceId == null) {
            deviceId = "KA" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", deviceId).apply();
        }
        this.appGuid = appGuid;
        log("started with app guid " + appGuid);
        if (attributionListener != null) {
            deliverAttribution();
        }
    }

    private void deliverAttribution() {
        final RetrievedInstallAttributionListener listener = attributionListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            attribution.retrieved = true;
            listener.onRetrievedInstallAttribution(attribution);
        });
    }

    public InstallAttributionApi getInstallAttribution() {
        return attribution;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isStarted() {
        return appGuid != null;
    }

    public void registerIdentityLink(String name, String value) {
        // Links are only kept in memory and logged; nothing is sent, unlike the Kochava SDK, which
        // reports them to its servers.
        identityLinks.put(name, value);
        log("identity link " + name + "=" + value);
    }

    void log(String message) {
        if (logLevel != LogLevel.NONE) {
            Log.i("KochavaTracker", message);
        }
    }
}
