// Stand-in for Play Billing that answers unpaid; newBuilder() returns the params to fill in.
package com.android.billingclient.api;

public final class QueryPurchasesParams {
    String type;
    public static QueryPurchasesParams newBuilder() { return new QueryPurchasesParams(); }
    public QueryPurchasesParams setProductType(String t) { type = t; return this; }
    public QueryPurchasesParams build() { return this; }
}
