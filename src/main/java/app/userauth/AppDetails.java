/*
 * Reads the installed version name from the PackageManager and the http.agent system property,
 * each falling back to an empty string so callers never receive null.
 */
package app.userauth;

import android.content.Context;
import android.content.pm.PackageManager;

/** The app's version name and the device's HTTP user agent, sent with every call. */
public final class AppDetails {

    public static String getAppVersion(Context context) {
        try {
            // Flags 0 asks for the basic PackageInfo only.
            String versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getUserAgent() {
        String agent = System.getProperty("http.agent");
        return agent == null ? "" : agent;
    }
}
