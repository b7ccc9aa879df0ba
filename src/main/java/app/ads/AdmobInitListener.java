/*
 * Admob init callback: after the init time is stamped, it builds one line per adapter in the
 * status map, giving its name, state, latency and description, and writes them all in a single
 * debug message.
 */
package app.ads;

import java.util.Iterator;
import java.util.Map;

public class AdmobInitListener extends AdProviderBase
    implements com.google.android.gms.ads.initialization.OnInitializationCompleteListener {
    @Override
    public void onInitializationComplete(com.google.android.gms.ads.initialization.InitializationStatus initializationStatus) {
        // The init completion time is stamped before the adapter report is built.
        markInitComplete(AdProvider.Admob);
        StringBuilder sb = new StringBuilder();
        Map<String, com.google.android.gms.ads.initialization.AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
        String adapterClass;
        com.google.android.gms.ads.initialization.AdapterStatus adapterStatus;
        // Keys are walked and each status looked up, so report order follows the map's key set.
        for (Iterator<String> it = statusMap.keySet().iterator(); it.hasNext(); ) {
            adapterClass = it.next();
            adapterStatus = statusMap.get(adapterClass);
            // An adapter whose status is null is left out of the report.
            if (adapterStatus != null) {
                com.google.android.gms.ads.initialization.AdapterStatus.State status = adapterStatus.getInitializationState();
                sb.append(adapterClass).append(" = ").append("State: ").append(status)
                    .append(" Latency: ").append(adapterStatus.getLatency())
                    .append(" description: ").append(adapterStatus.getDescription()).append("\n");
            }
        }
        AppLog.logDebug("Admob SDK is initialized, start loading ads: " + sb.toString());
    }
}
