/*
 * Tests the payment sheet, a dialog fragment tagged welcome, and the subscription state it leaves
 * in Globals.subMode and Globals.unlimitedGames. In trial, a newcomer's first continue from
 * Settings opens it; the tests read its prices and labels, switch plans, launch a billing flow
 * that stays unpaid or is made to sell, and check its links, close button and the game's banner.
 * BillingClient.own and sellNextFlow set what billing reports and must come before the step that
 * queries it.
 */
package com.ixrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.ixrorix.globals.Globals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest {
    private final App app = new App();

    /** A newcomer's first round in trial opens with the payment sheet. */
    private void openPayment() {
        app.start();
        // A newcomer sees Settings first; in trial its continue must bring up the sheet.
        App.click(app.fragment().getView(), R.id.continue_button);
        assertTrue(app.payment().isVisible());
    }

    private String paymentText(int id) {
        return ((TextView) app.payment().getView().findViewById(id)).getText().toString();
    }

    private void clickPayment(int id) {
        App.click(app.payment().getView(), id);
    }

    @Test
    public void pricesShowWithWeekFirstAndSwitch() {
        openPayment();
        // Week is chosen before any tap: its title, the try-for-free label and the weekly
        // next-payment line show.
        assertEquals("$1.99", paymentText(R.id.week_price_text_view));
        assertEquals("$4.99", paymentText(R.id.month_price_text_view));
        assertEquals(app.activity.getString(R.string.week_sub_title), paymentText(R.id.title_text_view));
        assertEquals(app.activity.getString(R.string.try_for_free), paymentText(R.id.continue_button));
        assertEquals("Next payment: $1.99 for a week", paymentText(R.id.next_pay_text_view));

        // Month swaps the title and next-payment line and relabels the button as next; week then
        // restores the week title.
        clickPayment(R.id.month_relative_layout);
        assertEquals(app.activity.getString(R.string.month_sub_title), paymentText(R.id.title_text_view));
        assertEquals("Next payment: $4.99 for a month", paymentText(R.id.next_pay_text_view));
        assertEquals(app.activity.getString(R.string.next), paymentText(R.id.continue_button));

        clickPayment(R.id.week_relative_layout);
        assertEquals(app.activity.getString(R.string.week_sub_title), paymentText(R.id.title_text_view));
    }

    @Test
    public void nextInTrialLaunchesBillingThatStaysUnpaid() {
        openPayment();
        clickPayment(R.id.continue_button);
        // Without sellNextFlow the flow buys nothing, so the sheet stays and the trial state is
        // unchanged.
        assertTrue(app.payment().isVisible());
        assertEquals(Globals.SUB_MODE_TRIAL, Globals.subMode);
        assertFalse(Globals.unlimitedGames);
    }

    @Test
    public void purchaseIsAcknowledgedAndMakesThePlayerVip() {
        openPayment();
        // Armed before the tap so the launched flow sells: the sheet closes and the player becomes
        // bought with unlimited games.
        BillingClient.sellNextFlow();
        clickPayment(R.id.month_relative_layout);
        clickPayment(R.id.continue_button);
        assertEquals(null, app.payment());
        assertEquals(Globals.SUB_MODE_BOUGHT, Globals.subMode);
        assertTrue(Globals.unlimitedGames);

        List<Purchase> owned = new ArrayList<>();
        // A separate client lists owned subscriptions; the list is read right after the call, so
        // the reply is expected within it, and the monthly purchase must be acknowledged.
        BillingClient.newBuilder(app.activity).build().queryPurchasesAsync(BillingClient.SkuType.SUBS,
                (result, purchases) -> owned.addAll(purchases));
        assertEquals(Globals.SUB_MONTH_ID, owned.get(0).getSkus().get(0));
        assertTrue(owned.get(0).isAcknowledged());
    }

    @Test
    public void nextWhenBoughtSaysAlreadyVip() {
        BillingClient.own(Globals.SUB_WEEK_ID);
        app.startAfterRound(29);
        // A weekly owner reaches the results screen through the daily dialog, where the VIP icon
        // shows selected and next only toasts already VIP.
        App.click(App.dialog(), R.id.results_button);
        assertEquals(R.drawable.vip_selected, shadowOf(((ImageView) app.fragment().getView()
                .findViewById(R.id.vip_image_view)).getDrawable()).getCreatedFromResId());
        App.click(app.fragment().getView(), R.id.layoutVip);
        clickPayment(R.id.continue_button);
        assertEquals(app.activity.getString(R.string.already_vip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void termsAndPrivacyOpenTheBrowserAndCloseCloses() {
        openPayment();
        clickPayment(R.id.terms_of_uses_text_view);
        // Each link starts a VIEW intent with its page; started activities are read in order,
        // terms first.
        Intent terms = shadowOf(app.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        assertEquals("https://docs.example/terms", terms.getDataString());
        clickPayment(R.id.privacy_policy_text_view);
        assertEquals("https://docs.example/privacy", shadowOf(app.activity).getNextStartedActivity().getDataString());

        clickPayment(R.id.close_image_view);
        assertEquals(null, app.payment());
    }

    @Test
    public void trialShowsTheBannerWhoseLayerOpensPayment() {
        app.startPlaying();
        View game = app.fragment().getView();
        assertEquals(View.VISIBLE, game.findViewById(R.id.adView).getVisibility());
        assertEquals(View.VISIBLE, game.findViewById(R.id.hide_ad_layout).getVisibility());
        App.click(game, R.id.hide_ad_layout);
        // Tapping the layer over the trial banner opens the sheet while the pause dialog with its
        // stop button shows too.
        assertTrue(app.payment().isVisible());
        assertTrue(ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && dialog.findViewById(R.id.stop_button) != null));
    }

    @Test
    public void boughtShowsNoBanner() {
        BillingClient.own(Globals.SUB_MONTH_ID);
        app.startReturning();
        View game = app.fragment().getView();
        // A monthly owner sees neither banner nor layer.
        assertEquals(View.GONE, game.findViewById(R.id.adView).getVisibility());
        assertEquals(View.GONE, game.findViewById(R.id.hide_ad_layout).getVisibility());
        assertEquals(null, app.payment());
    }
}
