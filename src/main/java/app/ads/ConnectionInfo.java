/*
 * Immutable holder for one network type name, built once by ConnectionInfoReader and only read
 * afterwards through getType.
 */
package app.ads;

/**
 * The device's current network, as ConnectionInfoReader found it.
 */
public class ConnectionInfo {
    private final String type;

    public ConnectionInfo(String type) {
        this.type = type;
    }

    /**
     * The network's type name, e.g. "WIFI" or "MOBILE"; "NONE" when there is no connection.
     */
    public String getType() {
        return type;
    }
}
