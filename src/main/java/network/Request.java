/*
 * A Volley request base whose url can change after construction. getUrl returns this class's own
 * field, so a setUrl call before sending changes the target.
 */
package network;

import com.android.volley.Response;

/** A Volley request whose url is set when it is queued (app.request2.RequestHelper). */
public abstract class Request<T> extends com.android.volley.Request<T> {
    private String url;

    public Request(int method, String url, Response.ErrorListener listener) {
        super(method, url, listener);
        this.url = url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public String getUrl() {
        return url;
    }
}
