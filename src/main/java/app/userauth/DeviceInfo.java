/*
 * Static getters; getLanguage reads the default Locale on each call, so a language change shows up
 * at the next call.
 */
package app.userauth;

import java.util.Locale;

/** Device language for the registration, and the version tag of the request signature. */
public final class DeviceInfo {

    /** Version of the x-api-signature scheme, signed with every request. */
    public static final String VERSION_TAG = "v1";

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getVersionTag() {
        return VERSION_TAG;
    }
}
