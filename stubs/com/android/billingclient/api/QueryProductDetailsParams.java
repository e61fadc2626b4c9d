// Stand-in for Play Billing that answers unpaid.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> list;
    QueryProductDetailsParams(List<Product> l) { list = l; }
    public static Builder newBuilder() { return new Builder(); }
    public static final class Builder {
        private List<Product> list = List.of();
        public Builder setProductList(List<Product> l) { list = l; return this; }
        public QueryProductDetailsParams build() { return new QueryProductDetailsParams(list); }
    }
    public static final class Product {
        String id, type;
        public static Product newBuilder() { return new Product(); }
        public Product setProductId(String i) { id = i; return this; }
        public Product setProductType(String t) { type = t; return this; }
        public Product build() { return this; }
    }
}
