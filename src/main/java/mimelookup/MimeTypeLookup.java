/*
 * Prefixes a dummy name so that URLConnection's name map can match the extension; an unknown
 * extension gives null.
 */
package mimelookup;

import java.net.URLConnection;

/**
 * Mime type of a file extension for Android 9 and below, from the platform's file name map.
 */
public final class MimeTypeLookup {

    public static String getMimeTypeFromExtension(String extension) {
        return URLConnection.guessContentTypeFromName("file." + extension);
    }
}
