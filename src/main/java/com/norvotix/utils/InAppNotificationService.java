/*
 * Runs one in-app notification refresh per start on a background thread. The thread builds an
 * InAppNotifications, loads the stored texts, runs the checks, then stops the service by its start
 * id. The worker field is the only state. A start that arrives while the worker is still alive is
 * dropped, and failures go to CrashReporter instead of being thrown.
 */
package com.norvotix.utils;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.endgame.InAppNotifications;
import crash.CrashReporter;

/**
 * Keeps the in-app notification centre up to date while the app is in the background: MainActivity
 * starts it in onPause and stops it in onResume. Each start fetches the notification texts of the
 * interface language from Storage when they changed (InAppNotifications.fetchNotificationsFromStorage)
 * and runs the checks that create the notifications (checkAll), off the main thread; the service
 * stops itself when that is done. What was created shows as the badge count when MainActivity
 * resumes (refreshNotificationBar).
 */
public class InAppNotificationService extends Service {

    public Thread worker;

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A refresh is already running, so this start adds no second thread.
        if (worker != null && worker.isAlive()) {
            return START_NOT_STICKY;
        }
        // The application context is handed to the thread because the work goes on after
        // onStartCommand has returned.
        final android.content.Context context = getApplicationContext();
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    InAppNotifications notifications = new InAppNotifications();
                    notifications.fetchNotificationsFromStorage(context);
                    notifications.checkAll(context);
                } catch (Exception e) {
                    CrashReporter.getInstance().recordException(e);
                }
                // This runs after the catch, so the service asks to stop even when fetching or
                // checking throws.
                stopSelf(startId);
            }
        }, "InAppNotificationService");
        worker.start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started and stopped.
        return null;
    }
}
