/*
 * Three final fields come from the constructor; the other three stay null until init runs, and
 * their getters return null before then.
 */
package com.github.bean;

/** What the registration tells about the app and the install: fixed at start, ids filled in later. */
public class AppInfo {
    private final String bundleId;
    private final String appVersion;
    private final String deviceUserAgent;
    private String installReferrer;
    private String kochavaDeviceId;
    private String advertisingId;

    /**
     * No null checks: whatever strings the caller passes are kept as they are.
     */
    public AppInfo(String bundleId, String appVersion, String deviceUserAgent) {
        this.bundleId = bundleId;
        this.appVersion = appVersion;
        this.deviceUserAgent = deviceUserAgent;
    }

    /**
     * init sets all three together on every call, so a second call replaces earlier values, nulls
     * included.
     */
    public void init(String installReferrer, String kochavaDeviceId, String advertisingId) {
        this.installReferrer = installReferrer;
        this.kochavaDeviceId = kochavaDeviceId;
        this.advertisingId = advertisingId;
    }

    public String getBundleId() {
        return bundleId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceUserAgent() {
        return deviceUserAgent;
    }

    public String getInstallReferrer() {
        return installReferrer;
    }

    public String getKochavaDeviceId() {
        return kochavaDeviceId;
    }

    public String getAdvertisingId() {
        return advertisingId;
    }
}
