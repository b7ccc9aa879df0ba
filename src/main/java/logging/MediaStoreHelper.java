/*
 * Reads a whole file into memory and hands the bytes to MediaInserter, together with media values
 * built for the given folder and name. MediaInserter returns the new entry's Uri.
 */
package logging;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import media.Directory;
import media.storage.MediaInserter;

/**
 * Copies an image file into the device's shared pictures through the media store.
 */
public final class MediaStoreHelper {
    /** For example PICTURE and "AiVata" give "Pictures/AiVata". */
    public static String getRelativePath(Directory directory, String subFolder) {
        return directory.getDirectoryName() + File.separator + subFolder;
    }

    /** The new media-store Uri; null when the file is missing or cannot be read or stored. */
    public static Uri insertImage(ContentResolver resolver, File file, String relativePath, String fileName) {
        if (file == null || !file.isFile()) {
            return null;
        }
        // The buffer is sized from the file length up front. If fewer bytes can be read, readFully
        // throws and the method returns null.
        byte[] data = new byte[(int) file.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            in.readFully(data);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // The mime type is always image/png, whatever the file holds.
        return MediaInserter.insertImage(resolver,
                MediaValues.createMediaValues(relativePath, fileName, "image/png", data.length), data);
    }
}
