// Stand-in for Play Billing that answers unpaid.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult r, java.util.List<ProductDetails> l);
}
