// Stand-in for Google Play Billing (com.android.billingclient:billing, v4 API): ConsumeResponseListener.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
