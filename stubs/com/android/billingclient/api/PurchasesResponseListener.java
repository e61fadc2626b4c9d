// Stand-in for Play Billing that answers unpaid.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult r, java.util.List<Purchase> l);
}
