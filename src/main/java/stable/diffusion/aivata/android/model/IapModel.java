/*
 * A data holder with public mutable fields and no logic. Until filled, coins and price are 0 and
 * the strings are null.
 */
package stable.diffusion.aivata.android.model;

/** One coin product of the remote config: its store id, coins, price and promotion label. */
public class IapModel {
    public String product_id;
    public int coins;
    public double price;
    /** "Lowest Price", "Best Buy" or empty. */
    public String promotion;
}
