/*
 * Builds OkHttp upload bodies from a file or a content Uri, labelling each with its MIME type and
 * falling back to image/jpeg when none can be found.
 */
package app.nft.util;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

import nft.client.UriRequestBody;
import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Request bodies for an image upload, typed by the image's MIME type.
 */
public final class ImageUploadBodies {

    public static RequestBody createFileUploadBody(Context context, File file) {
        // The type is guessed from the file's extension only.
        return RequestBody.create(file, mediaType(URLConnection.guessContentTypeFromName(file.getName())));
    }

    /** Streams the content Uri, so large images are not read into memory. */
    public static RequestBody createUploadBody(Context context, Uri uri) {
        return new UriRequestBody(mediaType(context.getContentResolver().getType(uri)), context.getContentResolver(), uri);
    }

    private static MediaType mediaType(String mimeType) {
        // A null type, e.g. from a name without a known extension, becomes image/jpeg.
        return MediaType.parse(mimeType == null ? "image/jpeg" : mimeType);
    }
}
