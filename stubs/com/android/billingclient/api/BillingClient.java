// Stand-in for Play Billing that answers unpaid: no purchases exist unless a test adds one.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class BillingClient {
    private static final List<Purchase> TEST = new ArrayList<>();
    private PurchasesUpdatedListener listener;
    private boolean ready;
    /** For tests only: adds a purchased, unacknowledged purchase of this product. */
    public static Purchase addTestPurchase(String productId) {
        Purchase p = new Purchase(productId, "test-token-" + TEST.size());
        TEST.add(p);
        return p;
    }
    /** For tests only: forgets all test purchases. */
    public static void clearTestPurchases() { TEST.clear(); }
    private static BillingResult ok() { return new BillingResult(0, ""); }
    public static BillingClient newBuilder(android.content.Context c) { return new BillingClient(); }
    public BillingClient setListener(PurchasesUpdatedListener l) { listener = l; return this; }
    public BillingClient enablePendingPurchases() { return this; }
    public BillingClient build() { return this; }
    public void startConnection(BillingClientStateListener l) { ready = true; l.onBillingSetupFinished(ok()); }
    public boolean isReady() { return ready; }
    public void endConnection() { ready = false; }
    public void queryPurchasesAsync(QueryPurchasesParams q, PurchasesResponseListener l) {
        l.onQueryPurchasesResponse(ok(), new ArrayList<>(TEST));
    }
    public void queryProductDetailsAsync(QueryProductDetailsParams q, ProductDetailsResponseListener l) {
        List<ProductDetails> d = new ArrayList<>();
        for (QueryProductDetailsParams.Product p : q.list) d.add(new ProductDetails(p.id, p.type));
        l.onProductDetailsResponse(ok(), d);
    }
    public BillingResult launchBillingFlow(android.app.Activity a, BillingFlowParams f) {
        if (!ready) return new BillingResult(-1, "not connected");
        String id = f.list.isEmpty() ? null : f.list.get(0).details.id;
        List<Purchase> bought = new ArrayList<>();
        for (Purchase p : TEST) if (p.product.equals(id)) bought.add(p);
        if (bought.isEmpty()) listener.onPurchasesUpdated(new BillingResult(1, "canceled"), null);
        else listener.onPurchasesUpdated(ok(), bought);
        return ok();
    }
    public void acknowledgePurchase(AcknowledgePurchaseParams a, AcknowledgePurchaseResponseListener l) {
        for (Purchase p : TEST) if (p.token.equals(a.token)) { p.acked = true; l.onAcknowledgePurchaseResponse(ok()); return; }
        l.onAcknowledgePurchaseResponse(new BillingResult(8, "not owned"));
    }
}
