/*
 * Asks the system ConnectivityManager for the active network and wraps its type name, or NONE, in
 * a ConnectionInfo.
 */
package app.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectionInfoReader {
    /**
     * Needs ACCESS_NETWORK_STATE; without it the system throws SecurityException.
     */
    public static ConnectionInfo getConnectionInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A network that exists but is not connected, such as one still connecting, also maps to
        // NONE, so callers see only two cases.
        return new ConnectionInfo(info != null && info.isConnected() ? info.getTypeName() : "NONE");
    }
}
