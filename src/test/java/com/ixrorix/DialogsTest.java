/*
 * Robolectric tests of the dialogs around a round, driven through App, which starts MainActivity,
 * taps views and answers examples. Subscriptions are granted with BillingClient.own before the
 * start; otherwise the player is in trial. Time is moved by idling the main looper for a span,
 * which also advances SystemClock, and the round's chronometer is read against
 * SystemClock.elapsedRealtime.
 */
package com.ixrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.Chronometer;

import com.android.billingclient.api.BillingClient;
import com.ixrorix.fragment.ResultsAnswersFragment;
import com.ixrorix.fragment.ResultsMainFragment;
import com.ixrorix.fragment.SettingsFragment;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private App app = new App();

    /** Whole seconds on the round's timer. */
    private long elapsed() {
        Chronometer chronometer = app.fragment().getView().findViewById(R.id.timer_chronometer);
        // Integer division floors to whole seconds, so 5,999 ms counts as 5.
        return (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
    }

    private static void waitSeconds(int seconds) {
        // Runs everything due in the span, delayed posts included, while the clock moves forward
        // by it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void startContinueRunsTheTimerAndPauseHoldsIt() {
        app.startPlaying();
        waitSeconds(5);
        App.click(app.fragment().getView(), R.id.pause_button);
        assertNotNull(App.dialog().findViewById(R.id.stop_button));
        waitSeconds(3);
        App.click(App.dialog(), R.id.continue_button);
        // Three of the eight seconds passed while paused, so the timer must read 5, not 8, and no
        // dialog may stay open.
        assertEquals(5, elapsed());
        assertEquals(null, App.dialog());
    }

    @Test
    public void pauseStopStartsOver() {
        app.startPlaying();
        app.answer(true);
        app.answer(true);
        App.click(app.fragment().getView(), R.id.pause_button);
        App.click(App.dialog(), R.id.stop_button);
        // Two right answers had moved progress; after stop it is back at the first example, and
        // the start dialog offers continue but no results.
        assertEquals("1/30", app.text(R.id.progress_text_view));
        Dialog start = App.dialog();
        assertNotNull(start.findViewById(R.id.continue_button));
        assertEquals(null, start.findViewById(R.id.results_button));
    }

    @Test
    public void dailyDialogLeadsToVipResultsOrSettings() {
        // After one finished round a trial player's next start shows the daily dialog, whose
        // continue brings the VIP dialog instead of a round.
        app.startAfterRound(29);
        App.click(App.dialog(), R.id.continue_button);
        assertNotNull(App.dialog().findViewById(R.id.vip_button));
        // Back from the background, the timer stays stopped behind the VIP dialog.
        app.controller.pause().stop().start().resume();
        waitSeconds(4);
        App.click(app.fragment().getView(), R.id.pause_button);
        App.click(App.dialog(), R.id.continue_button);
        // Four seconds passed behind the VIP dialog after a background and foreground cycle, yet
        // the timer reads 0.
        assertEquals(0, elapsed());

        // Each start builds a new activity, so the daily dialog returns for testing its other two
        // buttons.
        app.start();
        App.click(App.dialog(), R.id.results_button);
        assertTrue(app.fragment() instanceof ResultsMainFragment);

        app.start();
        App.click(App.dialog(), R.id.settings_button);
        assertTrue(app.fragment() instanceof SettingsFragment);
    }

    @Test
    public void dailyContinueStartsTheRoundWhenUnlimited() {
        // With a monthly subscription owned, the same daily continue starts the round at once, so
        // the timer counts both seconds.
        BillingClient.own("subscription_month");
        app.startAfterRound(29);
        App.click(App.dialog(), R.id.continue_button);
        assertEquals(null, App.dialog());
        waitSeconds(2);
        App.click(app.fragment().getView(), R.id.pause_button);
        App.click(App.dialog(), R.id.continue_button);
        assertEquals(2, elapsed());
    }

    @Test
    public void oneMoreIsLimitedAndSubscribingOpensPaymentOnline() {
        app.startPlaying();
        app.playRound(29);
        Dialog target = App.dialog();
        // In trial, one more closes the target dialog and shows the VIP dialog, whose VIP button
        // opens the payment sheet.
        App.click(target, R.id.one_more_button);
        assertFalse(target.isShowing());
        App.click(App.dialog(), R.id.vip_button);
        assertTrue(app.payment().isVisible());
    }

    @Test
    public void targetAnswersButtonOpensTheRoundsAnswers() {
        app.startPlaying();
        app.playRound(29);
        App.click(App.dialog(), R.id.continue_button);
        assertTrue(app.fragment() instanceof ResultsAnswersFragment);
    }

    @Test
    public void oneMoreStartsANewRoundWhenUnlimited() {
        BillingClient.own("subscription_week");
        app.startPlaying();
        app.playRound(29);
        // Unlike a stopped round, a new round started from one more has a start dialog with a
        // results button.
        App.click(App.dialog(), R.id.one_more_button);
        assertEquals("1/30", app.text(R.id.progress_text_view));
        assertNotNull(App.dialog().findViewById(R.id.results_button));
    }

    @Test
    public void levelUpChangeOpensSettingsAndLeaveShowsTheTarget() {
        BillingClient.own("subscription_week");
        app.startPlaying();
        app.playRound(30);
        // A round with all 30 right brings the level-up dialog: leave shows the target dialog, and
        // change level opens Settings.
        App.click(App.dialog(), R.id.leave_current_level_button);
        assertNotNull(App.dialog().findViewById(R.id.one_more_button));
        App.click(App.dialog(), R.id.one_more_button);
        App.click(App.dialog(), R.id.continue_button);
        app.playRound(30);
        App.click(App.dialog(), R.id.change_level_button);
        assertTrue(app.fragment() instanceof SettingsFragment);
    }

    @Test
    public void rewardedAdStartsANewRound() {
        app.startAfterRound(29);
        App.click(App.dialog(), R.id.continue_button);
        app.answer(true);
        Dialog vip = App.dialog();
        // One answer in the limited round brings the VIP dialog; its continue closes it, leaves no
        // dialog open, and restarts progress at 1/30.
        App.click(vip, R.id.continue_button);
        assertFalse(vip.isShowing());
        assertEquals(null, App.dialog());
        assertEquals("1/30", app.text(R.id.progress_text_view));
    }

    @Test
    public void subscribingOfflineOffersRetryAndBack() {
        app.startAfterRound(29);
        App.click(App.dialog(), R.id.continue_button);
        // offline() reads the activity's connectivity service, so it has to follow the start;
        // retry while still offline closes the loading dialog and shows a new one, and back closes
        // that without opening payment.
        app.offline();
        App.click(App.dialog(), R.id.vip_button);
        Dialog loading = App.dialog();
        assertNotNull(loading.findViewById(R.id.retry_button));
        App.click(loading, R.id.retry_button);
        assertFalse(loading.isShowing());
        Dialog again = App.dialog();
        assertNotNull(again.findViewById(R.id.retry_button));
        App.click(again, R.id.back_button);
        assertFalse(again.isShowing());
        assertEquals(null, app.payment());
    }
}
