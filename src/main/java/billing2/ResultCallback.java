/*
 * A single-method callback carrying one boolean outcome to its caller.
 */
package billing2;

/**
 * Answer of a PurchaseVerifier: true when the server accepted the purchase.
 */
public interface ResultCallback {
    void onResult(boolean success);
}
