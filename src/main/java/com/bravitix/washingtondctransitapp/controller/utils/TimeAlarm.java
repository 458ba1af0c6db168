/*
 * Each alarm it receives posts the same fixed notification, titled with the app name and showing
 * the reminder text. The intent's contents are not read.
 */
package com.bravitix.washingtondctransitapp.controller.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.bravitix.washingtondctransitapp.R;

/**
 * Receives the reminder alarms that JsonPost.SendNotification sets and posts a notification.
 */
public class TimeAlarm extends BroadcastReceiver {
    static final String CHANNEL = "reminders";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // From Android 8, a notification needs a channel. Creating a channel whose id already
        // exists does not add a second one, so creating it on every alarm is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.reminders), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(R.drawable.bus_white)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.reminder_text))
                .setAutoCancel(true);
        // The id is the current time in milliseconds cast to int. Each alarm therefore posts its
        // own notification instead of replacing the previous one.
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
