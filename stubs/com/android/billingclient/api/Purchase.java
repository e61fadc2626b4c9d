// Stand-in for Play Billing that answers unpaid; only BillingClient.addTestPurchase makes one.
package com.android.billingclient.api;

public final class Purchase {
    final String product, token; boolean acked;
    Purchase(String p, String t) { product = p; token = t; }
    public java.util.List<String> getProducts() { return java.util.List.of(product); }
    public int getPurchaseState() { return 1; }
    public String getPurchaseToken() { return token; }
    public boolean isAcknowledged() { return acked; }
}
