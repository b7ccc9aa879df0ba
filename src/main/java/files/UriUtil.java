/*
 * Turns a Uri into a File only when it has no scheme or the file scheme and also has a path.
 * Content uris, other schemes, and uris without a path give null.
 */
package files;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.File;

/**
 * The file behind a file uri (or a plain path); null for other schemes.
 */
public final class UriUtil {

    public static File getFile(Uri uri) {
        String scheme = uri.getScheme();
        if ((scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        return null;
    }
}
