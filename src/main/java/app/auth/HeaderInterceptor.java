/*
 * Sets the bundle id, app version, JSON content type, gzip encoding and user agent on every
 * request before passing it down the chain; header replaces any value a caller set under the same
 * name.
 */
package app.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderInterceptor implements Interceptor {

    public String bundleId;
    public String appVersion;
    public String userAgent;

    public HeaderInterceptor(String bundleId, String appVersion, String userAgent) {
        this.bundleId = bundleId;
        this.appVersion = appVersion;
        this.userAgent = userAgent;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = request.newBuilder()
                .header("X-Bundle-ID", this.bundleId)
                .header("X-App-Version", this.appVersion)
                .header("Content-Type", "application/json")
                .header("Accept-Encoding", "gzip")
                .header("User-Agent", this.userAgent);
        return chain.proceed(builder.build());
    }
}
