package app.userauth;

import android.util.Log;

import app.auth.AppAuth;

public class Logger {
    public static void logDebug(String msg) {
        if (ENABLED) {
            Log.d("AndroidUserAuthLog", msg);
        }
    }
    public static void logDebugTagged(String tag, String msg) {
        if (ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void logWarning(String msg) {
        if (ENABLED) {
            Log.w("AndroidUserAuthLog", msg);
        }
    }

    public static void logError(String msg) {
        if (ENABLED) {
            Log.e("AndroidUserAuthLog", msg);
        }
    }

    public static void logErrorTagged(String tag, String msg) {
        if (ENABLED) {
            Log.e(tag, msg);
        }
    }
    public static final boolean ENABLED = AppAuth.logEnabled;
}
