/*
 * Checks a purchase with the app's server before it is accepted. The caller's callback gets true
 * only for a server reply whose data.status is "valid".
 */
package billing;

import android.text.TextUtils;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

import app.config.AppConfig;
import app.request.NetworkManager;
import app.userauth.Logger;
import billing2.ResultCallback;
import app.callback.ResponseCallback;

import org.json.JSONObject;

public class PurchaseVerifier implements billing2.PurchaseVerifier {

    @Override
    public void verifyPurchase(Purchase purchase, String sku, ResultCallback callback) {
        int quantity = purchase.getQuantity();
        // Without a given sku, it uses the purchase's first SKU, or "" if there is none.
        if(TextUtils.isEmpty(sku)){
            ArrayList<String> skus = purchase.getSkus();
            sku = (skus.size() > 0) ? skus.get(0) : "";
        }

        // The purchase signature is what gets sent as the receipt.
        sendReceiptToServer(sku, quantity, purchase.getSignature(), new ResponseCallback<String>(){
            @Override
            public void onFailure(String s) {
                Logger.logWarning("Invalid purchase: " + s);
                // A request failure counts as an invalid purchase, and the callback still gets
                // exactly one result.
                callback.onResult(false);
            }

            @Override
            public void onSuccess(String s) {
                if(isValidResponse(s)) {
                    callback.onResult(true);
                } else{
                    callback.onResult(false);
                    Logger.logWarning("Invalid purchase: " + s);
                }
            }
        });
    }

    public void sendReceiptToServer(String productId, int quantity, String signature, ResponseCallback<String> responseCallback){
        // The endpoint path is added to whatever base URL the app config holds.
        String url = AppConfig.getInstance().getBaseUrl() + "/iap-check";

        JSONObject jsonObject = new JSONObject();
        try{
            jsonObject.put("platform", "android");
            jsonObject.put("product_id", productId);
            jsonObject.put("quantity", quantity);
            jsonObject.put("receipt", signature);
            jsonObject.put("provider", "add-coins");
        }catch (Exception e){
            e.printStackTrace();
        }

        // Posts the JSON text; the reply string goes to the response callback, which decides
        // validity.
        NetworkManager.getInstance().request("POST", url, jsonObject.toString(), null, null, responseCallback);
    }

    /**
     * Parses {"data":{"status":...}} and compares status to "valid" ignoring case, so "VALID"
     * gives true. Bad JSON, a missing key or a null input gives false.
     */
    public final boolean isValidResponse(String responseData){
        boolean isValid = false;
        try {
            JSONObject jsonObject = new JSONObject(responseData);
            String status = jsonObject.getJSONObject("data").getString("status");
            isValid = "valid".equalsIgnoreCase(status);
        }catch (Exception e){
            e.printStackTrace();
        }

        return isValid;
    }
}
