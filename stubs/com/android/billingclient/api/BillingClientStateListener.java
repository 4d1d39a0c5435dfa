/*
 * Stand-in for Play Billing (com.android.billingclient.api, version 4 API): the Play Store is
 * not here. Told when the connection to the store is set up.
 */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
