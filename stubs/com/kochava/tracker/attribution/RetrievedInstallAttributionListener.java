// Stand-in for the Kochava tracker SDK (com.kochava.tracker:tracker): RetrievedInstallAttributionListener.
package com.kochava.tracker.attribution;

public interface RetrievedInstallAttributionListener {
    void onRetrievedInstallAttribution(InstallAttributionApi installAttribution);
}
