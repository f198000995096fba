/* Stand-in for the Play Billing Library (com.android.billingclient), whose service is not on these machines. */
package com.android.billingclient.api;

public interface BillingConfigResponseListener {
    void onBillingConfigResponse(BillingResult billingResult, BillingConfig billingConfig);
}
