/*
 * Immutable record of one provider's SDK key and ad unit IDs, with a toString that prints every
 * field for logging.
 */
package app.ads;

public final class AdUnitModel {
    public final AdProvider provider;
    public final String sdkKey;
    public final String rewardUnitId;
    public final String bannerUnitId;
    public final String interstitialUnitId;

    public AdUnitModel(
        AdProvider _provider,
        String _sdkKey,
        String _rewardUnitId,
        String _interstitialUnitId) {
        this.provider = _provider;
        this.sdkKey = _sdkKey;
        this.rewardUnitId = _rewardUnitId;
        // The constructor takes no banner ID, so bannerUnitId is always the empty string for every
        // instance.
        this.bannerUnitId = "";
        this.interstitialUnitId = _interstitialUnitId;
    }

    @Override
    public String toString() {
        return "AdUnitModel{" +
            "provider=" + provider +
            ", sdkKey='" + sdkKey + '\'' +
            ", rewardUnitId='" + rewardUnitId + '\'' +
            ", bannerUnitId='" + bannerUnitId + '\'' +
            ", interstitialUnitId='" + interstitialUnitId + '\'' +
            '}';
    }
}
