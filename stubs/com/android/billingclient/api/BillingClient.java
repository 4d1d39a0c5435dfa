/*
 * Stand-in for Play Billing (com.android.billingclient.api, version 4 API): the Play Store is
 * not here. The store is kept in
 * this process: it knows the two subscriptions subscription_month and subscription_week, each
 * with a price, and the purchases made. Connecting succeeds at once; a details query answers
 * the known products asked for, in the order asked; a billing flow answers unpaid (the player
 * cancels) and nothing is owned, unless a test itself calls sellNextFlow() or own(sku).
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {
    public @interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int DEVELOPER_ERROR = 5;
        int ITEM_NOT_OWNED = 8;
    }

    public @interface SkuType {
        String SUBS = "subs";
    }

    private static final Map<String, String> SUBSCRIPTION_PRICES = new LinkedHashMap<>();
    private static final List<Purchase> PURCHASES = new ArrayList<>();
    private static boolean sellNextFlow;

    static {
        SUBSCRIPTION_PRICES.put("subscription_month", "$4.99");
        SUBSCRIPTION_PRICES.put("subscription_week", "$1.99");
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** For tests only: the next billing flow ends in a purchase. */
    public static void sellNextFlow() {
        sellNextFlow = true;
    }

    /** For tests only: the player already owns the subscription. */
    public static void own(String sku) {
        Purchase purchase = new Purchase(sku, UUID.randomUUID().toString());
        purchase.acknowledged = true;
        PURCHASES.add(purchase);
    }

    /** For tests only: no purchases and no sale to come. */
    public static void reset() {
        PURCHASES.clear();
        sellNextFlow = false;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Calls back at once, before returning, while Play Billing connects to the Play Store and
     * calls back later.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> details = new ArrayList<>();
        if (SkuType.SUBS.equals(params.type)) {
            for (String sku : params.skus) {
                if (SUBSCRIPTION_PRICES.containsKey(sku)) {
                    details.add(new SkuDetails(sku, SUBSCRIPTION_PRICES.get(sku)));
                }
            }
        }
        responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
    }

    /**
     * The listener hears the outcome before this returns. In Play Billing it hears after the
     * purchase screen closes.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (params.skuDetails == null || !SUBSCRIPTION_PRICES.containsKey(params.skuDetails.getSku())) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR);
        }
        if (sellNextFlow) {
            sellNextFlow = false;
            Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString());
            PURCHASES.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), Collections.singletonList(purchase));
        } else {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null);
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : PURCHASES) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                purchase.acknowledged = true;
                code = BillingResponseCode.OK;
            }
        }
        responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        List<Purchase> owned = SkuType.SUBS.equals(skuType) ? new ArrayList<>(PURCHASES) : new ArrayList<>();
        responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), owned);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds without a listener or enablePendingPurchases(), while Play Billing's build()
         * throws then.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
