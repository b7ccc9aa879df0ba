/*
 * Mutable per-provider counters and timestamps whose public fields are written directly by their
 * owner, with no locking or checks of their own.
 */
package app.ads;

/**
 * Load and init bookkeeping of one ad provider; AdManager keeps one per AdProvider.
 */
public class ProviderState {
    public final AdProvider provider;
    public long startInitTime;
    public long initCompleteTime;
    public long startLoadTime;
    public long completeLoadTime;
    public long firstLoadTime;
    public boolean loading;
    public int successCount;
    public int pendingCount;
    public int watchedCount;
    public int requestCount;

    public ProviderState(AdProvider provider) {
        this.provider = provider;
    }

    /**
     * Same test as AdManager's: the init callback has stamped a completion after the start.
     */
    public boolean isInitSuccess() {
        // Uses a subtraction rather than a flag because both stamps start at zero, so an init that
        // is unstarted or unfinished gives zero or less; e.g. start 1000 and complete 0 give
        // -1000, false.
        return initCompleteTime - startInitTime > 0;
    }
}
