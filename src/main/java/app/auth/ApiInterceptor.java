/*
 * OkHttp interceptor that acts after the request has gone out and swaps a gzip-encoded response
 * body for a streaming decompressed one.
 */
package app.auth;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.GzipSource;
import okio.Okio;

/**
 * The app asks for gzip itself (HeaderInterceptor), so OkHttp leaves gzip answers packed: this
 * unpacks them before the body is read.
 */
public class ApiInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        ResponseBody body = response.body();
        // Responses with no body or another encoding pass through untouched; the header check
        // ignores case.
        if (body == null || !"gzip".equalsIgnoreCase(response.header("Content-Encoding"))) {
            return response;
        }
        // Length -1 marks the unpacked size as unknown; both headers are removed so later readers
        // neither unpack twice nor trust the packed size.
        ResponseBody unpacked = ResponseBody.create(Okio.buffer(new GzipSource(body.source())), body.contentType(), -1L);
        return response.newBuilder()
                .removeHeader("Content-Encoding")
                .removeHeader("Content-Length")
                .body(unpacked)
                .build();
    }
}
