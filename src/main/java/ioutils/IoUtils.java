/*
 * A single static helper for cleanup code that must close a stream without a checked exception
 * escaping.
 */
package ioutils;

import java.io.Closeable;
import java.io.IOException;

public final class IoUtils {

    /** Closes the stream, ignoring null and any error on close. */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
