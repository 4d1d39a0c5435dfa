/*
 * Tests the reminder receivers through the app's default SharedPreferences and Robolectric's
 * shadow AlarmManager. The instance initializer stores a settings time of 7:05 and a game time of
 * 19:40 before each test. fire sends a broadcast to one receiver, idles the main looper so it is
 * handled, and reads the notification posted under the given id. Boot receivers are called
 * directly, so their action check and the alarm each arms can be tested apart.
 */
package com.ixrorix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixrorix.activity.MainActivity;
import com.ixrorix.support.AlarmGameReceiver;
import com.ixrorix.support.AlarmSettingsReceiver;
import com.ixrorix.support.DeviceGameBootReceiver;
import com.ixrorix.support.DeviceSettingsBootReceiver;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    /**
     * One day in milliseconds, the repeat interval every reminder alarm must have and the upper
     * bound for its first trigger.
     */
    private static final long DAY = AlarmManager.INTERVAL_DAY;
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    {
        // apply updates the in-memory values at once, so receivers see them within the same test.
        prefs.edit().putInt("settings_hour", 7).putInt("settings_minute", 5)
                .putInt("game_hour", 19).putInt("game_minute", 40).apply();
    }

    private Notification fire(Class<? extends BroadcastReceiver> receiver, int id) {
        context.sendBroadcast(new Intent(context, receiver));
        // The broadcast is delivered on the main looper; without idling, no notification would be
        // posted yet.
        App.idle();
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void alarmsPostTheirNotificationWithThePaddedTime() {
        String content = " " + context.getString(R.string.notification_content);
        Notification settings = fire(AlarmSettingsReceiver.class, 1);
        // Minutes are padded to two digits and hours are not: 7 and 5 give 7:05.
        assertEquals("7:05" + content, settings.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(context.getString(R.string.notification_title),
                settings.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Tapping the notification opens MainActivity.
        assertEquals(new ComponentName(context, MainActivity.class),
                shadowOf(settings.contentIntent).getSavedIntent().getComponent());

        Notification game = fire(AlarmGameReceiver.class, 2);
        assertEquals("19:40" + content, game.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The game receiver also stores the next notify time one day ahead; the window of a minute
        // below a day leaves room for the test's own running time.
        long untilNext = prefs.getLong("nextNotifyTime", 0) - System.currentTimeMillis();
        assertTrue(untilNext > DAY - 60_000 && untilNext <= DAY);
    }

    private void assertArmedAt(Class<?> receiver, Calendar time) {
        ShadowAlarmManager.ScheduledAlarm alarm = App.alarmFor(receiver);
        // Only hour and minute are compared, because the date depends on whether the time has
        // already passed today.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(time.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(time.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        long untilFirst = alarm.triggerAtTime - System.currentTimeMillis();
        assertTrue(untilFirst > 0 && untilFirst <= DAY);
        assertEquals(DAY, alarm.interval);
    }

    @Test
    public void bootReceiversRearmTheirOwnRemindersOnBootOnly() {
        // Screen-on stands for any action other than boot completed, and must arm nothing.
        new DeviceGameBootReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        new DeviceSettingsBootReceiver().onReceive(context, new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(0, alarms.getScheduledAlarms().size());

        // The game time is still ahead, the settings time has passed: each is armed at its next
        // occurrence, within a day.
        Calendar ahead = Calendar.getInstance();
        // Two minutes either way keeps both times clear of the current minute while the test runs.
        ahead.add(Calendar.MINUTE, 2);
        Calendar passed = Calendar.getInstance();
        passed.add(Calendar.MINUTE, -2);
        prefs.edit().putInt("game_hour", ahead.get(Calendar.HOUR_OF_DAY)).putInt("game_minute", ahead.get(Calendar.MINUTE))
                .putInt("settings_hour", passed.get(Calendar.HOUR_OF_DAY))
                .putInt("settings_minute", passed.get(Calendar.MINUTE)).apply();
        new DeviceGameBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertArmedAt(AlarmGameReceiver.class, ahead);
        // The game boot receiver arms no settings alarm.
        assertEquals(null, App.alarmFor(AlarmSettingsReceiver.class));

        new DeviceSettingsBootReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertArmedAt(AlarmSettingsReceiver.class, passed);
    }
}
