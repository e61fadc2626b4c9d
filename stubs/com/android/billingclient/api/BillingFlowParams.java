// Stand-in for Play Billing that answers unpaid; newBuilder() returns the params to fill in.
package com.android.billingclient.api;

import java.util.List;

public final class BillingFlowParams {
    List<ProductDetailsParams> list = List.of();
    public static BillingFlowParams newBuilder() { return new BillingFlowParams(); }
    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> l) { list = l; return this; }
    public BillingFlowParams build() { return this; }
    public static final class ProductDetailsParams {
        ProductDetails details;
        public static ProductDetailsParams newBuilder() { return new ProductDetailsParams(); }
        public ProductDetailsParams setProductDetails(ProductDetails d) { details = d; return this; }
        public ProductDetailsParams build() { return this; }
    }
}
