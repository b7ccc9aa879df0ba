package app.ads;

public class AdProviderBase {
    /**
     * Assumes the manager already holds state for this provider. The time is stamped before
     * logging so the log shows it.
     */
    public void markLoadTime(AdProvider provider) {
        ProviderState providerState = AdManager.getInstance().getProviderState(provider);
        long now = System.currentTimeMillis();
        providerState.initCompleteTime = now;
        AdManager.getInstance().logInitSdk(providerState);
    }
}
