package app.request;

import java.util.ArrayList;

/**
 * Mutable holder passed to NetworkManager.init. Only appGuid is fixed at construction; the other
 * fields can be reassigned directly.
 */
public final class RequestParams {
    @Deprecated
    public String legacyId;
    public final String appGuid;
    public String baseUrl;
    public String configUrl;
    public boolean logEnabled;
    public ArrayList<String> simCountryCodes = new ArrayList<>();

    public RequestParams(String appGuid, String baseUrl, String configUrl) {
        this.appGuid = appGuid;
        this.baseUrl = baseUrl;
        this.configUrl = configUrl;
    }

    public String getAppGuid() {
        return appGuid;
    }

    /**
     * Returns the field itself, so codes that callers add go into this instance.
     */
    public ArrayList<String> getSimCountryCodes() {
        return simCountryCodes;
    }

    @Deprecated
    public String getLegacyId() {
        return legacyId;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getConfigUrl() {
        return configUrl;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public RequestParams setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
        return this;
    }

    /**
     * Returns this same instance, ending a setLogEnabled chain without copying anything.
     */
    public RequestParams build() {
        return this;
    }

}
