package com.ixrorix.support;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixrorix.globals.Globals;

import java.util.Calendar;
import java.util.Objects;

/**
 * DeviceSettingsBootReceiver class is used to store notification (push) time from settings
 */

public class DeviceSettingsBootReceiver extends BroadcastReceiver {
    /**
     * This method is used to set repeated time for notifications
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Acts only on the boot broadcast, since AlarmManager alarms are cleared by a reboot.
        if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            Intent alarmIntent = new Intent(context, AlarmSettingsReceiver.class);
            // Request code 0 for AlarmSettingsReceiver, the same PendingIntent that the settings
            // screen sets, so scheduling here replaces that alarm.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(context));

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // Uses the saved settings time, or 7:15 when none is saved, on today's date.
            calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt(Globals.NOTIFICATION_SETTINGS_HOUR, 7));
            calendar.set(Calendar.MINUTE, prefs.getInt(Globals.NOTIFICATION_SETTINGS_MINUTE, 15));
            calendar.set(Calendar.SECOND, 1);

            // A time already past today moves to the same time tomorrow, so the alarm does not fire
            // at boot.
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DATE, 1);
            }

            if (manager != null) {
                // Daily repeating wake-up alarm starting at the computed time.
                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        }
    }
}
