/*
 * Logging wrappers under the tag "cash_ad" that print only while debugEnabled is true.
 */
package app.ads;

import android.util.Log;

public final class AppLog {
    private static final String TAG = "cash_ad";
    /**
     * A static boolean starts false, so nothing is logged until it is set.
     */
    public static boolean debugEnabled;

    public static void logDebug(String msg) {
        if (debugEnabled)
            Log.d(TAG, msg);
    }

    public static void logError(String msg) {
        if (debugEnabled)
            Log.e(TAG, msg);
    }

    public static void logWarning(String msg) {
        if (debugEnabled)
            Log.w(TAG, msg);
    }
}
