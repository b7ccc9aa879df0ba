/*
 * Shared base for SDK init listeners: stamps the provider's init completion time on its AdManager
 * state, then logs that state.
 */
package app.ads;

public class AdProviderBase {
    public void markInitComplete(AdProvider provider) {
        ProviderState providerState = AdManager.getInstance().getProviderState(provider);
        providerState.initCompleteTime = System.currentTimeMillis();
        AdManager.getInstance().logInitSdk(providerState);
    }
}
