/*
 * Full-screen subscription dialog that offers a monthly and a weekly plan through the Play Billing
 * client. Building the view connects the client; when setup reports OK, both subscription products
 * are queried, the prices are shown and the plan tiles and continue button get their click
 * handlers. The chosen plan is kept in subChose, which the continue button reads to pick the
 * product to buy. Purchase results return through the listener handed to the client, and a
 * completed purchase sets the global subscription flags and closes the dialog.
 */
package com.ixrorix.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixrorix.R;
import com.ixrorix.globals.Globals;

import java.util.ArrayList;
import java.util.List;

public class PaymentDialogFragment extends DialogFragment {
    private RelativeLayout rlWeek;
    private RelativeLayout rlMonth;

    private Button btNext;

    private ConstraintLayout layoutPrivatePolicy;

    private TextView tvTitle;
    private TextView tvWeekPrice;
    private TextView tvMonthPrice;
    private TextView tvNextPay;

    /**
     * Gets the products from the details response and stays empty until that response arrives.
     */
    private List<SkuDetails> skuDList;

    /**
     * Index of the chosen plan: 0 for the month tile and 1 for the week tile. The continue button
     * buys the product at this index, and the week plan becomes the selection once the prices
     * load.
     */
    private int subChose = 0;

    /**
     * Formatted price strings from the product details, used in the next-payment line; they stay
     * null until the details query succeeds.
     */
    private String monthPrice;
    private String weekPrice;

    /**
     * Built in showSkus and then used for the details query, the billing flow and acknowledgement,
     * so none of those calls can run before showSkus.
     */
    private BillingClient billingClient;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_payment, container, false);

        this.btNext = root.findViewById(R.id.continue_button);
        this.rlWeek = root.findViewById(R.id.week_relative_layout);
        this.rlMonth = root.findViewById(R.id.month_relative_layout);

        ImageView close = root.findViewById(R.id.close_image_view);

        this.layoutPrivatePolicy = root.findViewById(R.id.layout_private_policy);

        this.tvTitle = root.findViewById(R.id.title_text_view);
        this.tvWeekPrice = root.findViewById(R.id.week_price_text_view);
        this.tvMonthPrice = root.findViewById(R.id.month_price_text_view);
        this.tvNextPay = root.findViewById(R.id.next_pay_text_view);

        // Created before the billing query starts so that the async response has a list to add to.
        this.skuDList = new ArrayList<>();

        TextView tvTerms = layoutPrivatePolicy.findViewById(R.id.terms_of_uses_text_view);
        TextView tvPrivacyPolicy = layoutPrivatePolicy.findViewById(R.id.privacy_policy_text_view);

        // Prices, labels and the tile and continue handlers are set only once the details response
        // arrives, so until then tapping continue does nothing.
        this.showSkus();

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePaymentDialog();
            }
        });

        tvTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("https://docs.example/terms");
            }
        });

        tvPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openUrl("https://docs.example/privacy");
            }
        });

        return root;
    }

    /**
     * Both failure paths end in a long toast rather than an exception: one when the address fails
     * the URL check, the other when no app on the device handles ACTION_VIEW for it.
     */
    private void openUrl(String url) {
        try {
            // check if url is normal or not
            if (URLUtil.isValidUrl(url)) {
                // if url is normal then open it in the browser
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(viewIntent);
            } else {
                // else show the message that invalid URL
                Toast.makeText(getContext(), getResources().getString(R.string.link_not_work),
                        Toast.LENGTH_LONG).show();
            }
        } catch (ActivityNotFoundException ane) {
            // if no browser show the message that you don't have any browser app in your phone
            Toast.makeText(getContext(), getResources().getString(R.string.no_browser), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Creates the billing client with the purchase listener and starts its connection. The details
     * query runs only from the setup callback and only on an OK code, so a failed or dropped
     * connection leaves the price views as the layout set them.
     */
    private void showSkus() {
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                // Every purchase in an OK result goes through handlePurchase; a null list, a user
                // cancel or any other code changes nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (billingResult.getResponseCode()
                        == BillingClient.BillingResponseCode.USER_CANCELED) {
                } else {
                }
            }
        };

        // The library needs enablePendingPurchases before build; pending purchases that reach the
        // listener are then skipped by handlePurchase because their state is not PURCHASED.
        billingClient = BillingClient.newBuilder(getActivity())
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        // Start the setup process. This is to establish a service connection to Google Play.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetails();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    /**
     * Only a purchase in the PURCHASED state unlocks anything; a pending one returns here and
     * waits for a later update.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }
        // Play refunds purchases that stay unacknowledged, so a new one is acknowledged with its
        // token; the flags below are set right away without waiting for that answer.
        if (!purchase.isAcknowledged()) {
            AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();
            billingClient.acknowledgePurchase(acknowledgeParams, new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                }
            });
        }
        // makeSub checks these globals, so once subMode is no longer SUB_MODE_TRIAL, another tap
        // on continue shows the already-subscribed toast instead of opening a new billing flow.
        Globals.subMode = Globals.SUB_MODE_BOUGHT;
        Globals.unlimitedGames = true;
        closePaymentDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title full-screen theme makes the dialog cover the whole screen instead of
        // floating.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

    }

    /**
     * Asks for both subscription ids in one request. The response is used by position: entry 0
     * supplies the month price and entry 1 the week price. A list with fewer than two entries
     * throws IndexOutOfBoundsException, which the catch turns into a load-failure toast.
     */
    public void querySkuDetails() {
        List<String> skuList = new ArrayList<>();
        skuList.add(Globals.SUB_MONTH_ID);
        skuList.add(Globals.SUB_WEEK_ID);

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        try {
                            skuDList.addAll(skuDetailsList);
                            monthPrice = skuDetailsList.get(0).getPrice();
                            weekPrice = skuDetailsList.get(1).getPrice();
                            tvMonthPrice.setText(monthPrice);
                            tvWeekPrice.setText(weekPrice);
                            // fillWeekSubData on the next line overwrites this label with the
                            // free-trial text, because the week plan is the one selected first.
                            btNext.setText(getResources().getString(R.string.next));
                            fillWeekSubData();
                            rlMonth.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fillMonthSubData();
                                }
                            });
                            rlWeek.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    fillWeekSubData();
                                }
                            });
                            btNext.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Each index matches a price already shown, entry 0 on the
                                    // month tile and entry 1 on the week tile. For example,
                                    // tapping the week tile sets subChose to 1, so continue buys
                                    // skuDetailsList.get(1). This is the list captured from this
                                    // very response.
                                    switch (subChose) {
                                        case 0:
                                            makeSub(skuDetailsList.get(0));
                                            break;
                                        case 1:
                                            makeSub(skuDetailsList.get(1));
                                            break;
                                    }
                                }
                            });
                        } catch (IndexOutOfBoundsException e) {
                            e.printStackTrace();
                            Toast.makeText(getContext(), getResources().
                                    getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Opens the Play purchase screen only while the user is still in trial mode; the result comes
     * back later through the listener set in showSkus, not here.
     */
    private void makeSub(SkuDetails skuDetails) {
        if (Globals.subMode == Globals.SUB_MODE_TRIAL) {
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build();
            billingClient.launchBillingFlow(getActivity(), billingFlowParams);
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.already_vip),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * dismissAllowingStateLoss can run from billing callbacks even after the activity has saved
     * its state, where a plain dismiss would throw IllegalStateException.
     */
    private void closePaymentDialog() {
        dismissAllowingStateLoss();
    }

    /**
     * Selects the month plan: sets subChose to 0, swaps the tile backgrounds and builds the
     * next-payment line as the next_pay text, the month price and the for_month text joined by
     * spaces, for example a price of 4.99 sits between those two strings.
     */
    private void fillMonthSubData() {
        subChose = 0;
        tvTitle.setText(getResources().getString(R.string.month_sub_title));
        rlMonth.setBackground(getResources().getDrawable(R.drawable.ic_selected_price));
        rlWeek.setBackground(getResources().getDrawable(R.drawable.ic_gray_price));
        tvNextPay.setText(getResources().getString(R.string.next_pay) + " " + monthPrice
                + " " + getResources().getString(R.string.for_month));
        btNext.setText(getResources().getString(R.string.next));
    }

    /**
     * Week version of fillMonthSubData that also sets the free-trial button label. It first runs
     * from the async details response, so the catch is for the IllegalStateException that
     * getResources throws once the fragment is detached.
     */
    private void fillWeekSubData() {
        try {
            subChose = 1;
            tvTitle.setText(getResources().getString(R.string.week_sub_title));
            rlWeek.setBackground(getResources().getDrawable(R.drawable.ic_selected_price));
            rlMonth.setBackground(getResources().getDrawable(R.drawable.ic_gray_price));
            tvNextPay.setText(getResources().getString(R.string.next_pay) + " " + weekPrice
                    + " " + getResources().getString(R.string.for_week));
            btNext.setText(getResources().getString(R.string.try_for_free));
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Toast.makeText(getContext(), getResources().getString(R.string.failed_to_load), Toast.LENGTH_SHORT).show();
        }
    }
}
