/*
 * Stand-in for Play Billing (com.android.billingclient.api, version 4 API): the Play Store is
 * not here. The answer code of a
 * store call.
 */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
