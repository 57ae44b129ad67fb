/*
 * Handles the dismiss button that AlarmReceiver adds to its notifications: it logs the dismissal,
 * reschedules the reminder of that type, except COMPLETEDAILY, using period status mode 3 and the
 * type's own action, then cancels the notification by the id it was posted with.
 */
package com.norvotix.utils.notifications;

import app.offer.PreferenceHelper;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.norvotix.utils.AppUtils;

import crash.CrashReporter;

public class ButtonsReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String periodIsAccepted = " " + (intent != null && intent.getAction() != null);
        CrashReporter.getInstance().log("vooienrvlev", periodIsAccepted);
        if (intent != null && intent.getAction() != null)
        {
            String type= intent.getStringExtra("type");
            // -1 marks a missing id and blocks logging and rescheduling below.
            int id = intent.getIntExtra("id", -1);
            int notificationId = intent.getIntExtra("notificationID", 0);

            if (intent.getAction().equalsIgnoreCase("close_notification"))
            {
                // Logging and rescheduling need both type and id, but the notification is
                // cancelled either way.
                if (type != null && id != -1)
                {
                    PreferenceHelper ph = new PreferenceHelper();
                    ph.logEvent(context, "appnotification_dismiss  ", type + "_" + id, type.toLowerCase());

                    // COMPLETEDAILY is not rescheduled on dismissal.
                    if (!type.equalsIgnoreCase("COMPLETEDAILY"))
                    {
                        int languageId = AppUtils.getLanguageId(context);
                        // The reschedule uses the action of the dismissed type.
                        ph.scheduleAlarm(context, type, languageId, id, ph.getAction(type), ph.getPeriodStatus(context, type, languageId, id, 3));
                    }
                }

                String periodIsAccepted1 = "close notificationId: " + notificationId;
                CrashReporter.getInstance().log("vooienrvlev", periodIsAccepted1);

                NotificationManager notificationManager = ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));

                if (notificationManager != null)
                {
                    // Cancels by the notificationID extra that AlarmReceiver passed to notify; if
                    // the extra is missing, id 0 is cancelled.
                    notificationManager.cancel(notificationId);
                }
            }
        }
    }
}
