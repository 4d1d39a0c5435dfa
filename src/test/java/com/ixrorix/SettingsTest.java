/*
 * Exercises the settings screen a newcomer sees first: the check box rules for operations and
 * levels, the time picker label, and what Continue does, namely storing a SettingsDbModel,
 * clearing the newcomer flag, writing the reminder hour, minute and year to default preferences,
 * arming the settings alarm, enabling its boot receiver and opening the game. Later tests reopen
 * settings from the end-of-round dialog and check that saved values come back and where Back
 * leads.
 */
package com.ixrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import com.ixrorix.db.LocalDb;
import com.ixrorix.db.models.SettingsDbModel;
import com.ixrorix.fragment.GameProcessFragment;
import com.ixrorix.fragment.SettingsFragment;
import com.ixrorix.globals.Globals;
import com.ixrorix.support.AlarmSettingsReceiver;
import com.ixrorix.support.DeviceSettingsBootReceiver;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final App app = new App().start();

    /**
     * Looks the box up in whatever fragment is current at the call, so it keeps working after
     * navigation replaces the screen.
     */
    private CheckBox box(int id) {
        return app.fragment().getView().findViewById(id);
    }

    /**
     * Opens the picker from the time label, confirms the chosen time and idles the looper so the
     * work queued by the confirm has run before the caller reads the label; the cast fails if
     * another dialog is on top.
     */
    private void pickTime(int hour, int minute) {
        App.click(app.fragment().getView(), R.id.time_training_text_view);
        TimePickerDialog picker = (TimePickerDialog) App.dialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    @Test
    public void oneOperationAtLeastAndExactlyOneLevelStayChecked() {
        // Addition starts as the only checked operation, so clicking it must leave it checked
        // rather than leave no operation.
        box(R.id.addition_check_box).performClick();
        assertTrue(box(R.id.addition_check_box).isChecked());

        // Levels act as one choice: checking hard clears easy and medium.
        box(R.id.hard_mode_check_box).performClick();
        assertTrue(box(R.id.hard_mode_check_box).isChecked());
        assertFalse(box(R.id.easy_mode_check_box).isChecked());
        assertFalse(box(R.id.medium_mode_check_box).isChecked());

        // Clicking the level already checked keeps it checked, so exactly one level stays set.
        box(R.id.hard_mode_check_box).performClick();
        assertTrue(box(R.id.hard_mode_check_box).isChecked());
    }

    @Test
    public void timePickerSetsZeroPaddedLabel() {
        // A single-digit hour and minute are each padded to two digits.
        pickTime(7, 5);
        assertEquals("07:05", app.text(R.id.time_training_text_view));
    }

    @Test
    public void continueStoresSettingsArmsReminderAndOpensGame() {
        // Division joins the addition checked by default, which is why both are expected in
        // storage.
        box(R.id.division_check_box).performClick();
        box(R.id.medium_mode_check_box).performClick();
        pickTime(7, 5);
        App.click(app.fragment().getView(), R.id.continue_button);

        SettingsDbModel settings = LocalDb.realm.where(SettingsDbModel.class).findFirst();
        assertTrue(settings.isAddition() && settings.isDivision());
        assertFalse(settings.isSubtraction() || settings.isMultiplication());
        assertEquals(SettingsDbModel.MEDIUM_LEVEL, settings.getLevelOfDifficulty());
        assertEquals("07:05", settings.getTimeTraining());
        assertFalse(Globals.userDb.isNewcomer());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app.activity);
        assertEquals(7, prefs.getInt(Globals.NOTIFICATION_SETTINGS_HOUR, -1));
        assertEquals(5, prefs.getInt(Globals.NOTIFICATION_SETTINGS_MINUTE, -1));
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), prefs.getInt(Globals.NOTIFICATION_SETTINGS_YEAR, -1));

        // The trigger time is turned back into a local Calendar to compare hour and minute; it
        // must also lie in the future, so when 07:05 has already passed today the trigger falls on
        // a later day.
        ShadowAlarmManager.ScheduledAlarm alarm = App.alarmFor(AlarmSettingsReceiver.class);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, at.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.activity.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app.activity, DeviceSettingsBootReceiver.class)));
        assertTrue(app.fragment() instanceof GameProcessFragment);
    }

    @Test
    public void savedSettingsAreShownAgainAndBackOpensTheGame() {
        box(R.id.multiplication_check_box).performClick();
        box(R.id.hard_mode_check_box).performClick();
        pickTime(21, 30);
        // After Continue the payment screen shows; closing it and continuing from the next dialog
        // leads to a round whose end dialog offers settings_button.
        App.click(app.fragment().getView(), R.id.continue_button);
        App.click(app.payment().getView(), R.id.close_image_view);
        App.click(App.dialog(), R.id.continue_button);
        app.playRound(29);
        App.click(App.dialog(), R.id.settings_button);

        assertTrue(app.fragment() instanceof SettingsFragment);
        assertTrue(box(R.id.multiplication_check_box).isChecked());
        assertTrue(box(R.id.hard_mode_check_box).isChecked());
        assertFalse(box(R.id.easy_mode_check_box).isChecked());
        assertEquals("21:30", app.text(R.id.time_training_text_view));

        // Back from settings opened after a round returns to the game; idling lets the fragment
        // change run.
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        App.idle();
        assertTrue(app.fragment() instanceof GameProcessFragment);

        // Continue keeps the level shown, untouched.
        App.click(App.dialog(), R.id.settings_button);
        App.click(app.fragment().getView(), R.id.continue_button);
        assertEquals(SettingsDbModel.HARD_LEVEL, LocalDb.realm.where(SettingsDbModel.class).findFirst().getLevelOfDifficulty());
    }

    @Test
    public void backOnFirstOpenLeavesSettings() {
        // On the first open there is no earlier screen, so Back leaves no fragment at all.
        app.activity.getOnBackPressedDispatcher().onBackPressed();
        App.idle();
        assertEquals(null, app.fragment());
    }
}
