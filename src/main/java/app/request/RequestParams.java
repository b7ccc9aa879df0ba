package app.request;

import java.util.ArrayList;

/**
 * Mutable holder passed to NetworkManager.init. Only url is fixed at construction; the other
 * fields can be reassigned directly.
 */
public final class RequestParams {
    @Deprecated
    public String summary;
    public final String url;
    public String title;
    public String description;
    public boolean enabled;
    public ArrayList<String> headers = new ArrayList<>();

    public RequestParams(String url, String title, String description) {
        this.url = url;
        this.title = title;
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the field itself, so headers that callers add go into this instance.
     */
    public ArrayList<String> getHeaders() {
        return headers;
    }

    @Deprecated
    public String getSummary() {
        return summary;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public RequestParams setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    /**
     * Returns this same instance, ending a setEnabled chain without copying anything.
     */
    public RequestParams build() {
        return this;
    }

}
