// Stand-in for Play Billing that answers unpaid; newBuilder() returns the params to fill in.
package com.android.billingclient.api;

public final class AcknowledgePurchaseParams {
    String token;
    public static AcknowledgePurchaseParams newBuilder() { return new AcknowledgePurchaseParams(); }
    public AcknowledgePurchaseParams setPurchaseToken(String t) { token = t; return this; }
    public AcknowledgePurchaseParams build() { return this; }
}
