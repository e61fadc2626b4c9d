// Stand-in for Play Billing that answers unpaid.
package com.android.billingclient.api;

public final class ProductDetails {
    final String id, type;
    ProductDetails(String i, String t) { id = i; type = t; }
}
