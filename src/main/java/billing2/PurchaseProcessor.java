/*
 * Settles a list of purchases for one batch. Each purchase is checked for state and signature and
 * filtered by the pending SKU. It is then consumed or acknowledged and passed to the verifier
 * before being recorded in the PurchaseBatch. The batch is held in result, which the asynchronous
 * verifier callbacks write to, so processPurchases must run before verifyAndGrant and one instance
 * serves one run. Consume and acknowledge results are only logged or read, and granting does not
 * wait for them.
 */
package billing2;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import security.SignatureVerifier;

public class PurchaseProcessor {
  public final BillingClient billingClient;
  public PurchaseBatch result;

  public PurchaseProcessor(BillingClient billingClient) {
    this.billingClient = billingClient;
  }

  @Deprecated
  public final Set<Purchase> processed = new HashSet<>();

  public static void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
    if (billingResult.getResponseCode() == BillingResponseCode.OK) {
      Log.d("ProcessHandler", "Consumption successful. Delivering entitlement.");
    } else {
      Log.e("ProcessHandler", "Error while consuming: " + billingResult.getDebugMessage());
    }
  }

  public final void consume(Purchase purchase) {
    billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
        (billingResult, purchaseToken) -> onConsumeResponse(billingResult, purchaseToken));
  }

  public final void acknowledge(Purchase purchase) {
    billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
        billingResult -> PurchaseProcessor.this.ignoreResult(billingResult));
  }

  public static void ignoreResult(BillingResult billingResult) {
    billingResult.getResponseCode();
  }

  // true when the purchase only contains SKUs from the manager's consumable set
  public final boolean isConsumable(Purchase purchase) {
    // The consumable set lives on the manager, so this requires BillingManager.init to have run.
    BillingManager billingManager = BillingManager.getInstance();
    if (billingManager == null) {
      return false;
    }

    HashSet<String> consumableSkus = billingManager.getConsumableSkus();
    // A consumable SKU followed by a non-consumable one logs and returns false; a purchase whose
    // only SKU is consumable returns true.
    boolean containsConsumableSku = false;
    for (String sku1 : purchase.getSkus()) {
      if (consumableSkus.contains(sku1)) {
        containsConsumableSku = true;
      } else if (containsConsumableSku) {
        Log.e("ProcessHandler", "Purchase cannot contain a mixture of consumable"
            + "and non-consumable items: "
            + purchase.getSkus().toString());
        return false;
      }
    }
    return containsConsumableSku;
  }

  public final void verifyAndGrant(final Purchase purchase, String sku, PurchaseVerifier purchaseVerifier) {
    // Without a verifier the purchase counts as completed immediately.
    if (purchaseVerifier == null) {
      result.addCompleted(purchase);
      return;
    }

    // The batch completes only after this callback has run for each verified purchase.
    purchaseVerifier.verifyPurchase(purchase, sku, new ResultCallback() {
      @Override
      public void onResult(boolean success) {
        if (success) {
          PurchaseProcessor.this.result.addCompleted(purchase);
        } else {
          PurchaseProcessor.this.result.addFailure(purchase, new Throwable("backend verifyPurchase failed."));
        }
      }
    });
  }

  public final boolean containsSku(Purchase purchase, String sku) {
    List<String> skus = purchase.getSkus();

    return skus.contains(sku);
  }

  public void processPurchases(List<Purchase> purchaseList, String pendingSku, final PurchaseVerifier purchaseVerifier, PurchaseListener listener) {
    result = new PurchaseBatch(listener);

    // Every purchase ends in exactly one list, so the count set here completes the batch; three
    // purchases with one pending and two granted notify after the second grant.
    if (purchaseList != null && purchaseList.size() != 0) {
      result.setExpectedCount(purchaseList.size());
      for (final Purchase purchase : purchaseList) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
          Log.e("ProcessHandler", "purchaseState is not PURCHASED: " + purchase.getPurchaseState());
          result.addSkipped(purchase);
        } else if (!SignatureVerifier.isValid(purchase)) {
          Log.e("ProcessHandler", "Invalid signature on purchase. Check to make sure your public key is correct.");
          result.addFailure(purchase, new Throwable("Invalid signature on purchase."));
        } else if (pendingSku == null || containsSku(purchase, pendingSku)) {

          // Consumables are consumed rather than acknowledged, and non-consumables that are
          // already acknowledged are skipped so they are not granted again.
          if (isConsumable(purchase)) {
            consume(purchase);
            verifyAndGrant(purchase, pendingSku, purchaseVerifier);
          } else if (!purchase.isAcknowledged()) {
            acknowledge(purchase);
            verifyAndGrant(purchase, pendingSku, purchaseVerifier);
          } else {
            result.addSkipped(purchase);
          }
        } else {
          result.addSkipped(purchase);
        }
      }
    } else {
      Log.d("ProcessHandler", "Empty purchase list.");
      // This delivers an empty batch, since expectedCount stays 0 and the batch is already
      // complete.
      result.notifyListener();
    }
  }
}
