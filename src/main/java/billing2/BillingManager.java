/*
 * Wraps a single Play Billing client that connects, loads SKU details, starts purchases and
 * collects owned purchases. The constructor starts the connection. A successful setup marks the
 * manager connected, queries SKU details for both SKU types and refreshes existing purchases,
 * while failed setups and disconnects retry with a doubling delay on the main thread. Purchases
 * start through purchase or launchPurchaseFlow, which store the SKU and listener that
 * onPurchasesUpdated later hands to a new PurchaseProcessor along with the verifier. init must run
 * before getInstance, which PurchaseProcessor relies on for the consumable set.
 */
package billing2;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public final class BillingManager implements PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {
  /**
   * Published by the double-checked lock in init; volatile so other threads see a fully built
   * manager.
   */
  public static volatile BillingManager instance;
  public final BillingClient billingClient;
  public final List<String> inAppSkus;
  public final List<String> subsSkus;
  /**
   * Static and bound to the main looper, so delayed reconnects always run on the main thread
   * whichever thread scheduled them.
   */
  public final static Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Set true only by a successful setup and false on disconnect; launchPurchaseFlow and isReady
   * refuse to work while it is false.
   */
  public boolean connected = false;
  public final HashSet<String> consumableSkus = new HashSet<>();
  /**
   * Filled from onSkuDetailsResponse; purchase searches it, so while it is empty every purchase
   * call returns false.
   */
  public List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();
  /**
   * Milliseconds before the next reconnect; doubled by scheduleReconnect and reset to 1000 after a
   * successful setup.
   */
  public long retryDelay = 1000L;
  public PurchaseListener purchaseListener;
  public PurchaseVerifier purchaseVerifier;
  /**
   * Set together with pendingSku when a billing flow launches, and used by onPurchasesUpdated to
   * route that flow's outcome.
   */
  public PurchaseListener pendingListener;
  public String pendingSku;

  public BillingManager(Context context, List<String> inApps, List<String> subs, List<String> consumableSkus) {
    inAppSkus = inApps;
    subsSkus = subs;

    // Copied into the set, so later changes to the caller's list have no effect here.
    this.consumableSkus.addAll(consumableSkus);

    // purchase results are delivered to onPurchasesUpdated through the listener set here
    billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
    // The setup result arrives in onBillingSetupFinished; the manager is not connected until then.
    billingClient.startConnection(this);
  }

  public static BillingManager init(Context context, List<String> inApps, List<String> subs) {
    // Without an explicit set every in-app SKU counts as consumable, so PurchaseProcessor consumes
    // those purchases instead of acknowledging them.
    return BillingManager.init(context, inApps, subs, new ArrayList<>(inApps));
  }

  public static BillingManager init(Context context, List<String> inApps, List<String> subs, List<String> consumableSkus) {
    // Only the first call builds the manager; later calls return it and ignore their arguments.
    if (instance == null) {
      synchronized (BillingManager.class) {
        if (instance == null) {
          instance = new BillingManager(context, inApps, subs, consumableSkus);
        }
      }
    }

    return instance;
  }

  public static BillingManager getInstance() {
    if (BillingManager.instance == null) {
      throw new RuntimeException("Please init billing manager.");
    }

    return BillingManager.instance;
  }

  private void onPurchasesQueried(BillingResult billingResult, List purchases) {
    // Owned purchases go through the processor with a null pending SKU, so every purchased item is
    // handled and the batch goes to purchaseListener.
    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
      Log.e("BillingManage", "Problem getting purchases: " + billingResult.getDebugMessage());
    } else {
      (new PurchaseProcessor(this.billingClient)).processPurchases(purchases, null, this.purchaseVerifier, this.purchaseListener);
    }
  }

  private void onSubscriptionsQueried(BillingResult billingResult, List purchases) {
    if (billingResult.getResponseCode() != BillingResponseCode.OK) {
      Log.e("BillingManage", "Problem getting subscriptions: " + billingResult.getDebugMessage());
    } else {
      (new PurchaseProcessor(this.billingClient)).processPurchases(purchases, null, this.purchaseVerifier, this.purchaseListener);
    }
  }

  private void retryConnect() {
    billingClient.startConnection(this);
  }

  @Override
  public void onBillingSetupFinished(BillingResult billingResult) {
    int responseCode = billingResult.getResponseCode();
    Log.d("BillingManage", "onBillingSetupFinished: " + responseCode + " " + billingResult.getDebugMessage());
    if (responseCode != BillingResponseCode.OK) {
      scheduleReconnect();
    } else {
      // Resetting here means the next failure starts backing off from one second again.
      this.retryDelay = 1000L;
      this.connected = true;

      // Both run only after setup returned OK, since the client serves queries only once
      // connected.
      querySkuDetails();
      refreshPurchases();
    }
  }

  @Override
  public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetails) {
    int responseCode = billingResult.getResponseCode();
    String debugMessage = billingResult.getDebugMessage();
    switch (responseCode) {
      case BillingResponseCode.OK:
        Log.i("BillingManage", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        // Both the in-app and subscription queries report here; each non-empty OK response
        // replaces the list's contents rather than adding to them.
        if (skuDetails != null && !skuDetails.isEmpty()) {
          skuDetailsList.clear();
          skuDetailsList.addAll(skuDetails);
          Log.d("BillingManage", "remoteSkuDetailsList size: " + skuDetailsList.size());
        } else {
          Log.e("BillingManage", "onSkuDetailsResponse: " +
              "Found null or empty SkuDetails. " +
              "Check to see if the SKUs you requested are correctly published " +
              "in the Google Play Console.");
        }
        break;
      case BillingResponseCode.SERVICE_DISCONNECTED:
      case BillingResponseCode.SERVICE_UNAVAILABLE:
      case BillingResponseCode.BILLING_UNAVAILABLE:
      case BillingResponseCode.ITEM_UNAVAILABLE:
      case BillingResponseCode.DEVELOPER_ERROR:
      case BillingResponseCode.ERROR:
        Log.e("BillingManage", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        break;
      case BillingResponseCode.USER_CANCELED:
        Log.i("BillingManage", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        break;
      case BillingResponseCode.ITEM_ALREADY_OWNED:
      case BillingResponseCode.ITEM_NOT_OWNED:
      default:
        Log.wtf("BillingManage", "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
    }
  }

  // result of a purchase flow started with launchPurchaseFlow
  @Override
  public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
    // onStart fires for every outcome; only the OK branch with a purchase list returns early, and
    // every other path ends in onFailure.
    this.pendingListener.onStart();
    int responseCode = billingResult.getResponseCode();
    switch (responseCode) {
      case BillingClient.BillingResponseCode.OK:
        // Passing pendingSku means only purchases containing that SKU are processed; the rest of
        // the list is counted as skipped.
        if (purchases != null) {
          (new PurchaseProcessor(this.billingClient)).processPurchases(purchases, this.pendingSku, this.purchaseVerifier, this.pendingListener);
          return;
        }

        Log.d("BillingManage", "Null Purchase List Returned from OK response!");
        break;
      case BillingClient.BillingResponseCode.USER_CANCELED:
        Log.i("BillingManage", "onPurchasesUpdated: User canceled the purchase");
        break;
      case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
        Log.i("BillingManage", "onPurchasesUpdated: The user already owns this item");
        break;
      case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
        Log.e("BillingManage", "onPurchasesUpdated: Developer error means that Google Play " +
            "does not recognize the configuration. If you are just getting started, " +
            "make sure you have configured the application correctly in the " +
            "Google Play Console. The SKU product ID must match and the APK you " +
            "are using must be signed with release keys."
        );
        break;
      case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
        Log.i("BillingManage", "onPurchasesUpdated: item unavailable");
        break;
      default:
        Log.d("BillingManage", "BillingResult [" + billingResult.getResponseCode() + "]: " + billingResult.getDebugMessage());
    }

    this.pendingListener.onFailure();
  }

  public boolean launchPurchaseFlow(Activity activity, SkuDetails skuDetails, PurchaseListener listener) {
    if (!connected) {
      Log.e("BillingManage", "buy: Billing client is disconnected");
      return false;
    }

    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
    //go to onPurchasesUpdated
    BillingResult responseCode = billingClient.launchBillingFlow(activity, billingFlowParams);
    boolean success = responseCode.getResponseCode() == BillingResponseCode.OK;

    // SKU and listener are stored only when the flow launched, so a failed launch leaves the
    // previous ones in place.
    if (success) {
      pendingSku = skuDetails.getSku();
      this.pendingListener = listener;
    }
    return success;
  }

  public boolean purchase(Activity activity, String productID, PurchaseListener listener) {
    if (isReady()) {
      // The SKU match ignores case; an unknown product or a manager that is not ready returns
      // false without launching anything.
      for (SkuDetails details : skuDetailsList) {
        if (productID.equalsIgnoreCase(details.getSku())) {
          return launchPurchaseFlow(activity, details, listener);
        }
      }
    }
    return false;
  }

  public HashSet<String> getConsumableSkus() {
    return consumableSkus;
  }

  public List<SkuDetails> getSkuDetails() {
    return skuDetailsList;
  }

  public boolean isReady() {
    if (!connected) {
      return false;
    }
    // An empty details list triggers a new query and reports not ready, so callers try again after
    // details arrive.
    if (skuDetailsList.isEmpty()) {
      querySkuDetails();
      return false;
    }
    return true;
  }

  @Override
  public void onBillingServiceDisconnected() {
    connected = false;
    scheduleReconnect();
    Log.d("BillingManage", "onBillingServiceDisconnected");
  }

  // requests SKU details for the configured in-app and subscription SKUs
  public final void querySkuDetails() {
    // Each SKU type is queried only when its list is non-empty; both responses come back to
    // onSkuDetailsResponse.
    if (inAppSkus != null && !inAppSkus.isEmpty()) {
      billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(inAppSkus).build(), this);
    }

    if (subsSkus != null && !subsSkus.isEmpty()) {
      billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.SUBS).setSkusList(subsSkus).build(), this);
    }
  }

  public void refreshPurchases() {
    // Each query builds its own PurchaseProcessor and batch, so purchaseListener gets one onResult
    // for in-app items and another for subscriptions.
    billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
        (billingResult, purchaseList) -> onPurchasesQueried(billingResult, purchaseList));
    billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
        (billingResult, purchaseList) -> onSubscriptionsQueried(billingResult, purchaseList));
    Log.d("BillingManage", "Refreshing purchases started.");
  }

  public final void scheduleReconnect() {
    // The current delay is used first and then doubled up to 900000 ms, so retries wait 1000,
    // 2000, 4000 and so on up to 512000 ms, then 900000 ms for every later one.
    mainHandler.postDelayed(() -> retryConnect(), retryDelay);
    this.retryDelay = Math.min(this.retryDelay * 2L, 900000L);
  }

  public void setPurchaseVerifier(PurchaseVerifier purchaseVerifier) {
    this.purchaseVerifier = purchaseVerifier;
  }

  public void setPurchaseListener(PurchaseListener purchaseListener) {
    this.purchaseListener = purchaseListener;
  }
}
