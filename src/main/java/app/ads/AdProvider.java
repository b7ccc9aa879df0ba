/*
 * The four ad networks, used as keys into AdManager's per-provider state and reports.
 */
package app.ads;

public enum AdProvider {
    Admob,
    AppLovin,
    IronSource,
    Unity
}
