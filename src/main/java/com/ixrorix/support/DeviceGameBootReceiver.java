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
 * DeviceGameBootReceiver class is used to store notification (push) time from game mode
 */

public class DeviceGameBootReceiver extends BroadcastReceiver {

    /**
     * This method is used to set repeated time for notifications
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Runs only for the boot broadcast, because alarms set through AlarmManager do not survive
        // a reboot.
        if (Objects.equals(intent.getAction(), Intent.ACTION_BOOT_COMPLETED)) {
            // Fires AlarmGameReceiver with request code 0, the same PendingIntent that the game
            // sets after a round, so this replaces that alarm.
            Intent alarmIntent = new Intent(context, AlarmGameReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, 0);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(context));

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());

            // Stored game time, defaulting to 7:15, is applied to today's date.
            calendar.set(Calendar.HOUR_OF_DAY, prefs.getInt(Globals.NOTIFICATION_GAME_HOUR, 7));
            calendar.set(Calendar.MINUTE, prefs.getInt(Globals.NOTIFICATION_GAME_MINUTE, 15));
            calendar.set(Calendar.SECOND, 1);

            // A time already past today starts tomorrow, so the alarm does not fire at boot.
            if (calendar.before(Calendar.getInstance())) {
                calendar.add(Calendar.DATE, 1);
            }

            if (manager != null) {
                // Repeats every day from the first trigger; RTC_WAKEUP wakes the device.
                manager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
            }
        }
    }
}
