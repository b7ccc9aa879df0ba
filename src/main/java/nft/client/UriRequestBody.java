/*
 * Streams the bytes behind a content Uri as an OkHttp request body without loading them into
 * memory first.
 */
package nft.client;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

public class UriRequestBody extends RequestBody {
    public final MediaType contentType;
    public final ContentResolver resolver;
    public final Uri uri;

    public UriRequestBody(MediaType contentType, ContentResolver resolver, Uri uri) {
        if (uri == null) throw new NullPointerException("uri == null");
        this.contentType = contentType;
        this.resolver = resolver;
        this.uri = uri;
    }

    @Override
    public MediaType contentType() {
        return contentType;
    }

    @Override
    public long contentLength() throws IOException {
        // Returning -1 marks the length as unknown, so OkHttp sends the body without a
        // Content-Length header.
        return -1;
    }

    @Override
    public void writeTo(BufferedSink outputStream) throws IOException {
        // Each write reopens the Uri stream, and try-with-resources closes it, so the body can be
        // written again on a retry.
        try (Source source = Okio.source(resolver.openInputStream(uri))) {
            outputStream.writeAll(source);
        }
    }
}
