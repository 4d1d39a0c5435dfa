/*
 * Starts the app: initialises Realm and shares its default instance through LocalDb.realm, loads
 * or creates the single user row and publishes it as Globals.userDb, starts a subscription check,
 * and on a fresh start picks the first fragment from the user's newcomer flag. The order matters:
 * the database must be open before the user query, and Globals.userDb must be set before the
 * fragment choice reads it. The subscription check sets Globals.subMode and Globals.unlimitedGames
 * to trial at once and may raise them later from a billing callback.
 */
package com.ixrorix.activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.ixrorix.R;
import com.ixrorix.db.LocalDb;
import com.ixrorix.db.models.UserDbModel;
import com.ixrorix.fragment.GameProcessFragment;
import com.ixrorix.fragment.SettingsFragment;
import com.ixrorix.globals.Globals;

import io.realm.Realm;

import java.util.List;

/**
 * The start: opens the local database, loads the user, asks billing for an owned subscription
 * and shows Settings to a newcomer, the game to everyone else.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Realm.init has to come before getDefaultInstance; the instance is kept in the static
        // LocalDb.realm and used for the queries below.
        Realm.init(this);
        LocalDb.realm = Realm.getDefaultInstance();

        // Only one user row is kept; it is created as a newcomer on the first start.
        UserDbModel user = LocalDb.realm.where(UserDbModel.class).findFirst();
        if (user == null) {
            // Realm accepts createObject only inside a write transaction.
            LocalDb.realm.beginTransaction();
            user = LocalDb.realm.createObject(UserDbModel.class);
            LocalDb.realm.commitTransaction();
        }
        Globals.userDb = user;

        // Billing answers asynchronously, so the subscription globals may still hold the trial
        // values when the fragment below is created.
        checkSubscription();

        // A recreated activity gets its fragment back from the fragment manager, so a fragment is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            if (Globals.userDb.isNewcomer()) {
                Globals.initializeFragment(new SettingsFragment(true), this);
            } else {
                Globals.initializeFragment(new GameProcessFragment(), this);
            }
        }
    }

    /**
     * Trial until billing reports an owned weekly or monthly subscription.
     */
    private void checkSubscription() {
        // Set first so that a failed setup, a disconnect or an empty purchase list all leave the
        // player in trial.
        Globals.subMode = Globals.SUB_MODE_TRIAL;
        Globals.unlimitedGames = false;

        final BillingClient billingClient = BillingClient.newBuilder(this)
                .setListener(new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                    }
                })
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                        // One purchased weekly or monthly subscription suffices; nothing in the
                        // loop sets trial back, and purchases in any state other than PURCHASED do
                        // not count.
                        for (Purchase purchase : purchases) {
                            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                                    && (purchase.getSkus().contains(Globals.SUB_WEEK_ID)
                                    || purchase.getSkus().contains(Globals.SUB_MONTH_ID))) {
                                Globals.subMode = Globals.SUB_MODE_BOUGHT;
                                Globals.unlimitedGames = true;
                            }
                        }
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }
}
