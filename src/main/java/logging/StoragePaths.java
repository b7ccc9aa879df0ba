/*
 * Resolves a media-store relative path and a file name to one absolute path string.
 */
package logging;

import android.os.Environment;

import java.io.File;

/**
 * Absolute paths in shared storage, for the media store before Android 10.
 */
public final class StoragePaths {
    /** relativePath is under the shared storage root unless it is already absolute. */
    public static String buildPath(String relativePath, String fileName) {
        // For example, Pictures/AiVata and a.png give <shared storage root>/Pictures/AiVata/a.png.
        File folder = relativePath.startsWith(File.separator)
                ? new File(relativePath) : new File(Environment.getExternalStorageDirectory(), relativePath);
        return new File(folder, fileName).getAbsolutePath();
    }
}
