// Stand-in for Google Play Billing's result: the store can't be had here.
package com.android.billingclient.api;

public class BillingResult {
    final int code;

    BillingResult(int code) {
        this.code = code;
    }

    public int getResponseCode() {
        return code;
    }
}
