package billing2;

import com.android.billingclient.api.Purchase;

/**
 * Per-purchase check whose callback decides between a completed purchase and a failure.
 */
public interface PurchaseVerifier {
  void verifyPurchase(Purchase purchase, String sku, ResultCallback callback);
}
