/*
 * Maps app files to shareable content uris and reads back what a uri refers to. getFilePath and
 * queryMediaInfo both query the ContentResolver, close the cursor, and turn any failure or empty
 * result into null.
 */
package app.uri;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.androidx.media.MediaUriInfo;

import java.io.File;

/**
 * Uris for files the app shares, and the file or media-store facts behind a uri.
 */
public final class UriUtils {

    /** A content uri through the app's FileProvider (declared in the manifest). */
    public static Uri getFileUri(Context context, File file) {
        // The authority, package name plus .fileprovider, must match the manifest's provider;
        // getUriForFile throws IllegalArgumentException for a file outside its configured paths.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /** The local path of a file uri, or the DATA column of a content uri; null when neither is known. */
    public static String getFilePath(Context context, Uri uri) {
        if (uri == null) return null;
        // A uri with no scheme is treated as a bare path and returned as it is.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme()) || uri.getScheme() == null) {
            return uri.getPath();
        }
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** Name, size and folder of a media-store uri; null for uris the resolver cannot answer for. */
    public static MediaUriInfo queryMediaInfo(ContentResolver resolver, Uri uri) {
        if (uri == null || !ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) return null;
        // From Android 10 the folder comes from RELATIVE_PATH, such as Pictures/; before that,
        // from the full DATA path.
        String pathColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ? MediaStore.MediaColumns.RELATIVE_PATH : MediaStore.MediaColumns.DATA;
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.SIZE, pathColumn}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Index 2 is the column picked above; a null there becomes an empty string, so the
                // path handed on is never null.
                String path = cursor.getString(2);
                return new MediaUriInfo(cursor.getString(0), cursor.getLong(1), path == null ? "" : path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
