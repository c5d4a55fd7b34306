/* Stand-in for Google Play billing: a store that answers unpaid unless test code put a purchase in. */
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
