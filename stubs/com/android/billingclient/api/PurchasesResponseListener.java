/*
 * Stand-in for Play Billing (com.android.billingclient.api, version 4 API): the Play Store is
 * not here. Told the purchases the player owns.
 */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
