/*
 * Posts the daily reminder scheduled from settings when its alarm broadcast arrives, then stores
 * under nextNotifyTime a time one day ahead. The hour and minute in the text come from the
 * settings keys of Globals. AlarmGameReceiver writes the same nextNotifyTime key, so whichever
 * reminder fires last sets it. Id 1 keeps this notification separate from the game reminder, which
 * uses id 2, while a repeat post replaces the earlier settings reminder.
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
 * AlarmSettingsReceiver class is used to play notification (push) time from settings
 */

public class AlarmSettingsReceiver extends BroadcastReceiver {

    /**
     * This method is used to setup notification (push) message - it displays each 24 hours
     */
    @SuppressLint("WrongConstant")
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Objects.requireNonNull(context));
        SharedPreferences.Editor prefsEditor = prefs.edit();

        final String channelId = "default";
        final String CHANNEL_DESCRIPTION = "Daily Notification";

        // getSystemService may return null, and each use of manager below is guarded for that
        // case.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent fullscreenIntent = new Intent(context, MainActivity.class);
        fullscreenIntent.setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 and no flags: the same PendingIntent for MainActivity is reused on every
        // broadcast.
        PendingIntent fullScreenPendingIntent = PendingIntent.getActivity(
                context, 0, fullscreenIntent, 0);

        // The channel is needed from Android O onward for the notification to show. Recreating it
        // on every broadcast is harmless because an existing channel keeps its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, CHANNEL_DESCRIPTION, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(CHANNEL_DESCRIPTION);

            if (manager != null) {
                manager.createNotificationChannel(notificationChannel);
            }
        }
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.ic_head_brain);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);

        // Auto-cancel removes the notification when it is tapped. Default sound, vibration and
        // lights apply on devices below Android O, where the channel does not control them.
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

        // Adds a leading zero to minutes 0 to 9. For example, hour 21 and minute 7 give "21:07 …".
        // Missing keys default to 0 and give "0:00 …".
        if (prefs.getInt(Globals.NOTIFICATION_SETTINGS_MINUTE, 0) < 10) {
            push_time = prefs.getInt(Globals.NOTIFICATION_SETTINGS_HOUR, 0) + ":0" + prefs.getInt(Globals.NOTIFICATION_SETTINGS_MINUTE, 0) + " " + context.getResources().getString(R.string.notification_content);
        } else {
            push_time = prefs.getInt(Globals.NOTIFICATION_SETTINGS_HOUR, 0) + ":" + prefs.getInt(Globals.NOTIFICATION_SETTINGS_MINUTE, 0) + " " + context.getResources().getString(R.string.notification_content);
        }
        builder.setContentText(push_time);

        int messageId = 1;

        if (manager != null) {
            manager.notify(messageId, builder.build());

            // The time is taken from now plus one calendar day, so it keeps the wall-clock time
            // across a daylight-saving change.
            Calendar nextNotificationTime = Calendar.getInstance();
            nextNotificationTime.add(Calendar.DATE, 1);

            prefsEditor.putLong("nextNotifyTime", nextNotificationTime.getTimeInMillis());
            prefsEditor.apply();
        }
    }
}
