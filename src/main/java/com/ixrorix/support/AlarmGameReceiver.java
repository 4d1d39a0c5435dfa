/*
 * Posts the daily game-mode reminder when its alarm broadcast arrives, then stores under
 * nextNotifyTime a time one day ahead in the default shared preferences. The text is built from
 * the hour and minute stored under the game keys of Globals, so those values must be saved before
 * the alarm fires. Tapping the notification opens MainActivity, reusing an instance already at the
 * top of the stack. Id 2 makes each new post replace the previous game reminder.
 */
package com.ixrorix.support;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.ixrorix.R;
import com.ixrorix.activity.MainActivity;
import com.ixrorix.globals.Globals;

import java.util.Calendar;
import java.util.Objects;

/**
 * AlarmGameReceiver class is used to play notification (push) time from game mode
 */

public class AlarmGameReceiver extends BroadcastReceiver {

    /**
     * This method is used to setup notification (push) message - it displays each 24 hours
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(context));
        SharedPreferences.Editor prefsEditor = prefs.edit();

        // Same id and name as in AlarmSettingsReceiver, so both reminders post to one shared
        // channel.
        final String channelId = "default";
        final String CHANNEL_DESCRIPTION = "Daily Notification";

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent fullscreenIntent = new Intent(context, MainActivity.class);
        fullscreenIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(
                context, 0, fullscreenIntent, 0);

        // Channels exist only from Android O. On older versions the builder ignores the channel id
        // and uses the priority instead. Creating a channel that already exists does not reset its
        // importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel(channelId, CHANNEL_DESCRIPTION, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);

            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }

        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_head_brain);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        builder.setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.icon_push_512)
                .setTicker("{Time to watch some cool stuff!}")
                .setContentTitle(context.getResources().getString(R.string.notification_title))
                .setContentIntent(fullScreenPendingIntent)
                .setLargeIcon(icon)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setColor((Color.parseColor("#F5A96F")));

        String push_time;

        // Pads single-digit minutes with a zero. For example, hour 7 and minute 5 give "7:05 …",
        // and minute 30 gives "7:30 …". Hours are not padded, and missing keys read as 0, which
        // gives "0:00 …".
        if (prefs.getInt(Globals.NOTIFICATION_GAME_MINUTE, 0) < 10) {
            push_time = prefs.getInt(Globals.NOTIFICATION_GAME_HOUR, 0) + ":0" + prefs.getInt(Globals.NOTIFICATION_GAME_MINUTE, 0) + " " + context.getResources().getString(R.string.notification_content);
        } else {
            push_time = prefs.getInt(Globals.NOTIFICATION_GAME_HOUR, 0) + ":" + prefs.getInt(Globals.NOTIFICATION_GAME_MINUTE, 0) + " " + context.getResources().getString(R.string.notification_content);
        }

        builder.setContentText(push_time);
        int messageId = 2;

        // With a null manager nothing is posted and nextNotifyTime is left unchanged.
        if (manager != null) {
            manager.notify(messageId, builder.build());

            // The stored time is counted from the moment of posting, not from the chosen hour and
            // minute, so a late alarm shifts it by the same delay.
            Calendar nextNotificationTime = Calendar.getInstance();
            nextNotificationTime.add(Calendar.DATE, 1);

            // Records one day after now.
            prefsEditor.putLong("nextNotifyTime", nextNotificationTime.getTimeInMillis());
            prefsEditor.apply();
        }
    }
}
