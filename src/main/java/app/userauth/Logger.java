/*
 * Routes log messages to logcat under a fixed or given tag, gated by ENABLED, while warnings and
 * errors also go to LogPusher whatever that flag says. The short-named methods log, debug, info,
 * warn and error forward to these.
 */
package app.userauth;

import android.util.Log;

import app.auth.AppAuth;
import logpush.LogPusher;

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
        // The warning is pushed even when ENABLED is false, so warnings reach LogPusher in every
        // build.
        LogPusher.add("W", msg);
        if (ENABLED) {
            Log.w("AndroidUserAuthLog", msg);
        }
    }

    public static void logError(String msg) {
        LogPusher.add("E", msg);
        if (ENABLED) {
            Log.e("AndroidUserAuthLog", msg);
        }
    }

    public static void logErrorTagged(String tag, String msg) {
        LogPusher.add("E", tag + ": " + msg);
        if (ENABLED) {
            Log.e(tag, msg);
        }
    }
    public static void log(String msg) {
        logDebug(msg);
    }

    public static void debug(String msg) {
        logDebug(msg);
    }

    /**
     * Unlike warn and error, info is never pushed.
     */
    public static void info(String msg) {
        if (ENABLED) {
            Log.i("AndroidUserAuthLog", msg);
        }
    }

    public static void warn(String msg) {
        logWarning(msg);
    }

    public static void error(String msg) {
        logError(msg);
    }

    /**
     * Read once when Logger is initialized, so later changes to AppAuth.logEnabled do not switch
     * logging on or off.
     */
    public static final boolean ENABLED = AppAuth.logEnabled;
}
