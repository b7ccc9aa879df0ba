/*
 * Handles results from the purchase flow by reporting each completed purchase to purchase tracking
 * and then telling the app config that purchasing finished. For each purchase it settles on a
 * product id, looks it up among the billing manager's SKU details and the app's IAP models, and
 * fills in coins, price and currency. Any value it cannot find falls back to zero or an empty
 * string. Start and failure events are only logged.
 */
package billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.ArrayList;
import java.util.List;

import app.config.AppConfig;
import app.userauth.Logger;
import billing2.BillingManager;
import billing2.PurchaseBatch;
import billing2.PurchaseListener;

import stable.diffusion.aivata.android.model.IapModel;

/**
 * A PurchaseListener that tracks completed purchases.
 */
public class BillingListener implements PurchaseListener {
    /**
     * When set, this id is used for every purchase in a batch, in place of each purchase's own
     * SKUs.
     */
    public String sku;

    public BillingListener() {
    }

    public BillingListener(String sku) {
        this.sku = sku;
    }

    @Override
    public void onStart() {
        Logger.logDebug("MyBillingProcessListener onStart");
    }

    @Override
    public void onResult(PurchaseBatch result) {
        Logger.logDebug("MyBillingProcessListener onPurchaseComplete");

        recordPurchases(result);

        // Runs only after every completed purchase in the batch has been tracked.
        finishPurchase();
    }

    /**
     * Returns the first model whose product_id matches the sku, ignoring case. It returns null for
     * an empty sku, a null or empty list, or no match.
     */
    public final IapModel findModel(String sku, List<IapModel> iapModels){
        if(!TextUtils.isEmpty(sku) && iapModels != null && iapModels.size() > 0){
            for (IapModel m : iapModels){
                if(m.product_id.equalsIgnoreCase(sku))
                    return m;
            }
        }
        return null;
    }

    /**
     * Same matching rules as findModel, compared against s.getSku().
     */
    public final SkuDetails findSkuDetails(String sku, List<SkuDetails> skuDetailsList){
        if(!TextUtils.isEmpty(sku) && skuDetailsList != null && skuDetailsList.size() > 0){
            for (SkuDetails s : skuDetailsList){
                if(sku.equalsIgnoreCase(s.getSku()))
                    return s;
            }
        }
        return null;
    }

    public void recordPurchases(PurchaseBatch result){
        List<SkuDetails> skuDetailsList = BillingManager.getInstance().getSkuDetails();
        List<IapModel> iapModels = AppConfig.getInstance().getIapModels();

        List<Purchase> purchases = result.getCompleted();
        for (Purchase purchase : purchases) {
            int quantity = purchase.getQuantity();
            // Falls back to the purchase's first SKU, or "" if it has none. An empty id matches
            // nothing, so coins, price and currency all take their defaults.
            String productId = sku;
            if(productId == null) {
                ArrayList<String> skus = purchase.getSkus();
                productId = (skus.size() > 0) ? skus.get(0) : "";
            }
            SkuDetails skuDetails = findSkuDetails(productId, skuDetailsList);
            IapModel iapModel = findModel(productId, iapModels);
            String identity = AppConfig.getInstance().getUserId();
            int coins = iapModel != null ? iapModel.coins : 0;
            double price = iapModel != null ? iapModel.price : 0.0;
            String currency = skuDetails != null ? skuDetails.getPriceCurrencyCode() : "";

            // The int quantity widens to the tracker's double parameter, so 2 becomes 2.0.
            PurchaseTracker.trackPurchase(identity, coins, productId, price, currency, quantity);
        }
    }

    public void finishPurchase(){
        AppConfig.getInstance().onPurchaseCompleted();
    }

    @Override
    public void onFailure() {
        Logger.logDebug("MyBillingProcessListener onFailure");
    }
}
