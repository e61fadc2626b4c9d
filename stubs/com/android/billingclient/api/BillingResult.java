// Stand-in for Play Billing that answers unpaid.
package com.android.billingclient.api;

public final class BillingResult {
    private final int code; private final String msg;
    BillingResult(int c, String m) { code = c; msg = m; }
    public int getResponseCode() { return code; }
    public String getDebugMessage() { return msg; }
}
