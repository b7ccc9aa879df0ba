/*
 * Builds ContentValues for inserting a media file into MediaStore: names, MIME type, timestamps
 * and a file location whose form depends on the API level. createImageValues starts from these
 * generic values and adds the image's width, height and orientation.
 */
package logging;

import android.content.ContentValues;
import android.os.Build;
import android.provider.MediaStore;

import media.MimeTypes;

public final class MediaValues {

    public static ContentValues createMediaValues(
            String relativePath,
            String fileName,
            String mimeType,
            long sizeBytes
    ) {
        // DATE_ADDED is stored in whole seconds by integer division, so 12,345 ms becomes 12,
        // while DATE_TAKEN below is stored in milliseconds.
        long timestamp = System.currentTimeMillis() / 1000;

        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.TITLE, fileName);
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.DATE_ADDED, timestamp);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        // Zero or negative sizes are left out rather than stored.
        if (sizeBytes > 0) {
            values.put(MediaStore.MediaColumns.SIZE, sizeBytes);
        }

        // =========================
        // API 29+
        // =========================
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
        }

        // =========================
        // API < 29 (legacy)
        // =========================
        else {
            // On older API levels DATE_TAKEN is set only for MIME types that MimeTypes classes as
            // image or video.
            if (MimeTypes.isImage(mimeType) || MimeTypes.isVideo(mimeType)) {
                values.put(MediaStore.MediaColumns.DATE_TAKEN, System.currentTimeMillis());
            }
        }

        // =========================
        // Path handling
        // =========================
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            // On API 29 and up the row is inserted as pending, which hides it from other apps
            // until the caller clears IS_PENDING after writing the file.
            values.put(MediaStore.MediaColumns.IS_PENDING, true);
        } else {
            // Before API 29 the location goes into the DATA column as a path built from the
            // relative path and the file name.
            String absolutePath = StoragePaths.buildPath(relativePath, fileName);
            values.put(MediaStore.MediaColumns.DATA, absolutePath);
        }

        return values;
    }


    public static ContentValues createImageValues(
            String relativePath,
            String fileName,
            String mimeType,
            int width,
            int height,
            int orientation,
            long sizeBytes
    ) {
        ContentValues values = createMediaValues(
                relativePath,
                fileName,
                mimeType,
                sizeBytes
        );
        values.put(MediaStore.Images.ImageColumns.WIDTH, width);
        values.put(MediaStore.Images.ImageColumns.HEIGHT, height);
        values.put(MediaStore.Images.ImageColumns.ORIENTATION, orientation);
        return values;
    }
}
