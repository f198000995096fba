/* Stand-in for the Play Billing Library (com.android.billingclient), whose service is not on these machines. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
