/*
 * Schedules, posts and withdraws notifications through one PendingIntent per id. buildIntent makes
 * the broadcast and schedule hands it to AlarmManager. onReceive posts the carried Notification
 * when the alarm fires. cancel looks up the same PendingIntent to disarm the alarm and also clears
 * a notification already shown. The id is both the notification id and the PendingIntent request
 * code, which keeps the alarm and the notification paired.
 */
package com.norvotix.utils;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import crash.CrashReporter;

/**
 * Posts a notification that was built ahead of time, when its alarm goes off. The alarm's
 * broadcast carries the built Notification (EXTRA_NOTIFICATION) and its id (EXTRA_NOTIFICATION_ID);
 * schedule() arms it, cancel() takes it back (alarm and posted notification). The notification's
 * tap intent carries the same id under EXTRA_NOTIFICATION_ID ("notificationID", the extra
 * AlarmReceiver and ButtonsReceiver use for their notifications too), which is how MainActivity
 * (handleNotificationIntent) knows which one was tapped: 111 is the offer reminder
 * (app.offer.PreferenceHelper.scheduleOfferNotification).
 */
public class NotificationPublisher extends BroadcastReceiver {

    public static final String EXTRA_NOTIFICATION_ID = "notificationID";
    public static final String EXTRA_NOTIFICATION = "notification";
    public static final String ACTION_PUBLISH = "com.norvotix.action.PUBLISH_NOTIFICATION";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) return;
        Notification notification = intent.getParcelableExtra(EXTRA_NOTIFICATION);
        int id = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        // An id of 0 is what a missing extra yields, so it counts as no id and nothing is posted;
        // id 0 can therefore never be used.
        if (notification == null || id == 0) return;

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // A missing notification permission raises SecurityException: the notification is dropped.
            try {
                manager.notify(id, notification);
            } catch (SecurityException e) {
                CrashReporter.getInstance().log("NotificationPublisher", "notify " + id + ": " + e.getMessage());
            }
        }
    }

    /**
     * The request code is the id, so intents for different ids never replace each other. Extras
     * are not part of PendingIntent matching, so a lookup made without the Notification still
     * finds the one that was scheduled.
     */
    public static PendingIntent buildIntent(Context context, int id, Notification notification, int flags) {
        Intent intent = new Intent(context, NotificationPublisher.class);
        intent.setAction(ACTION_PUBLISH);
        intent.putExtra(EXTRA_NOTIFICATION_ID, id);
        if (notification != null) intent.putExtra(EXTRA_NOTIFICATION, notification);
        // FLAG_IMMUTABLE is always added to the caller's flags; Android 12 and later require a
        // mutability flag on every PendingIntent.
        return PendingIntent.getBroadcast(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Posts the notification under id at time (replacing one scheduled under the same id). */
    public static void schedule(Context context, int id, Notification notification, long time) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        // FLAG_UPDATE_CURRENT swaps in the new extras of an existing PendingIntent for this id,
        // and setting the same PendingIntent again replaces its alarm. On API 19 and later set is
        // inexact, so delivery may come somewhat late.
        alarmManager.set(AlarmManager.RTC_WAKEUP, time, buildIntent(context, id, notification, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /** Takes back the scheduled notification id and removes it if it is showing. */
    public static void cancel(Context context, int id) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE gives null when nothing is scheduled for this id, so no PendingIntent is
        // created just to cancel it.
        PendingIntent pendingIntent = buildIntent(context, id, null, PendingIntent.FLAG_NO_CREATE);
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            // Cancelling the PendingIntent itself makes later FLAG_NO_CREATE lookups for this id
            // return null.
            pendingIntent.cancel();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs even when no alarm was found, so a notification already posted is removed
        // either way.
        if (manager != null) manager.cancel(id);
    }
}
