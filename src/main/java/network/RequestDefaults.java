/*
 * A constants holder with one public base url; nothing here builds or checks urls.
 */
package network;

/** Where RequestHelper sends a request that names no url: the local backend (see app.ui.ServerUrls). */
public final class RequestDefaults {
    public static final String DEFAULT_URL = "http://127.0.0.1:8686/";
}
