package com.ixrorix;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zbn;
import com.ixrorix.activity.MainActivity;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Drives the app as a player would: starts it, taps views, answers examples. */
class App {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    App() {
        // Purchase state outlives the activity, so it is reset for every test. A test that needs a
        // subscription calls own before starting.
        BillingClient.reset();
        // Play services keep the signed-in account process-wide (zbn is its sign-in store).
        zbn.zbc(RuntimeEnvironment.getApplication()).zbd();
        // Every media source reports a 100 ms duration and no preparation delay. Without a
        // provider, ShadowMediaPlayer rejects unknown data sources.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** Starts MainActivity the way Android does; a new start reads what the last one stored. */
    App start() {
        // setup() drives the activity from create to resume. idle() then runs whatever that start
        // posted to the main looper.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        return this;
    }

    /** A newcomer saves the default settings, then the app is started again. */
    App startReturning() {
        start();
        // Saving the default settings ends newcomer status. Clearing the dialogs shown so far lets
        // dialog() see only those of the next start.
        click(fragment().getView(), R.id.continue_button);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        start();
        // The payment sheet shows only in trial. An owned subscription starts without it.
        if (payment() != null) {
            click(payment().getView(), R.id.close_image_view);
        }
        return this;
    }

    /** A returning player's first round, past the start dialog. */
    App startPlaying() {
        startReturning();
        click(dialog(), R.id.continue_button);
        return this;
    }

    /** A returning player's second start, after a round with the given right answers. */
    App startAfterRound(int right) {
        startPlaying();
        playRound(right);
        // The round's result dialogs are closed so the new start's daily dialog is the newest one
        // showing.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            dialog.dismiss();
        }
        return start();
    }

    /** Neither mobile nor Wi-Fi is connected. */
    void offline() {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both types must be disconnected, because either connected one counts as online.
        for (int type : new int[] {ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            shadowOf(manager).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, NetworkInfo.State.DISCONNECTED));
        }
    }

    /** A player signed in with Google, as a finished sign-in leaves it. */
    static void signIn() {
        zbn.zbc(RuntimeEnvironment.getApplication()).zbe(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN,
                GoogleSignInAccount.fromAccount(new Account("player@example.com", "com.google")));
    }

    /** The alarm that is set to fire the given receiver, if any. */
    static ShadowAlarmManager.ScheduledAlarm alarmFor(Class<?> receiver) {
        AlarmManager manager = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(manager).getScheduledAlarms()) {
            // Alarms are matched by the class their pending intent targets, and the first match
            // wins.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName().equals(receiver.getName())) {
                return alarm;
            }
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    Fragment fragment() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.nav_main_frame);
    }

    /** The newest dialog still showing. */
    static Dialog dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Dismissed dialogs stay in ShadowDialog's list, so it is searched from the end for one
        // still showing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    DialogFragment payment() {
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("welcome");
    }

    static void click(View root, int id) {
        root.findViewById(id).performClick();
        // Idling after each tap lets posted UI work finish before anything is asserted.
        idle();
    }

    static void click(Dialog dialog, int id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    String text(int id) {
        return ((TextView) fragment().getView().findViewById(id)).getText().toString();
    }

    /** Taps the right answer of the current example, or a wrong one. */
    void answer(boolean right) {
        // This expects "a op b" separated by single spaces, e.g. "12 ÷ 4" gives 3. Division is
        // exact because examples divide whole, and "+" falls to the default.
        String[] example = text(R.id.current_example_text_view).split(" ");
        int a = Integer.parseInt(example[0]);
        int b = Integer.parseInt(example[2]);
        int result;
        switch (example[1]) {
            case "-": result = a - b; break;
            case "÷": result = a / b; break;
            case "x": result = a * b; break;
            default: result = a + b;
        }
        for (int id : new int[] {R.id.first_variant_button, R.id.second_variant_button,
                R.id.third_variant_button, R.id.fourth_variant_button}) {
            Button button = fragment().getView().findViewById(id);
            // Each example has four distinct answers, so exactly one button is right and three are
            // wrong. Either kind is always found.
            if ((Integer.parseInt(button.getText().toString()) == result) == right) {
                click(fragment().getView(), id);
                return;
            }
        }
        throw new AssertionError("no fitting answer for " + text(R.id.current_example_text_view));
    }

    /** Plays a whole round with the given number of right answers. */
    void playRound(int right) {
        // A round is 30 answers, matching the "1/30" progress. The first `right` of them are
        // right, so 29 means one miss at the end.
        for (int i = 0; i < 30; i++) {
            answer(i < right);
        }
    }
}
