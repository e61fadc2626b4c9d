// Stand-in for Play Billing that answers unpaid.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult r, java.util.List<Purchase> l);
}
