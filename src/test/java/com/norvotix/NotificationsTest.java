/*
 * Drives the daily reminder and the in-app notification centre end to end under Robolectric. A
 * reminder time is picked in the onboarding step of SplashActivity, and starting MainActivity arms
 * the alarm. The tests then hand the saved broadcast intents straight to AlarmReceiver and
 * ButtonsReceiver, as the system would deliver them, and read the shadow AlarmManager and
 * NotificationManager back to see what was scheduled and shown. Every test begins with
 * setReminderInOnboarding, so the reminder state is already 1 when MainActivity starts. The in-app
 * test also seeds a local storage folder from an asset and lets InAppNotificationService finish on
 * its worker thread before the centre is opened.
 */
package com.norvotix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import org.robolectric.RuntimeEnvironment;

import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.notifications.AlarmReceiver;
import com.norvotix.utils.notifications.ButtonsReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;

import app.endgame.InAppNotifications;
import app.endgame.NotificationsFragment;
import com.norvotix.utils.InAppNotificationService;
import android.widget.TextView;
import org.robolectric.android.controller.ActivityController;

import onboarding.ReminderFragment;

/** Reminders set in onboarding, fired as Android fires them, and the in-app centre. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w480dp-h800dp")   // the 480x800 phone screen Finger taps on
public class NotificationsTest {

    /**
     * The application context; receivers are called with it, so the notifications they post land
     * in its shadow NotificationManager.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** The AlarmManager as seen from a context (Robolectric keeps one per context). */
    private static AlarmManager alarms(Context from) {
        return (AlarmManager) from.getSystemService(Context.ALARM_SERVICE);
    }

    /** The alarm broadcast of the reminder type armed from that context, or null. */
    private static Intent alarmOf(Context from, String type) {
        // Walks every scheduled alarm and returns the first whose saved broadcast carries the
        // wanted "type" extra; later matches are ignored.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms(from)).getScheduledAlarms()) {
            // Alarms set with a listener instead of a PendingIntent have no saved intent to read,
            // so they are skipped.
            if (alarm.operation == null) continue;
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (type.equals(intent.getStringExtra("type"))) return intent;
        }
        return null;
    }

    /** A new user sets the reminder in onboarding; the app's start then schedules it. */
    private void setReminderInOnboarding(int hour, int minute) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // The step is found by the fragment's class name in getSteps(); if that name were absent,
        // indexOf would give -1 and that value would be passed to navigateTo.
        int step = Arrays.asList(splash.getSteps()).indexOf("onboarding.ReminderFragment");
        splash.navigateTo(step);
        // Idling lets the fragment transaction commit, so the lookup by the "onboarding_step_" tag
        // finds the fragment.
        ShadowLooper.idleMainLooper();
        Fragment fragment = splash.getSupportFragmentManager().findFragmentByTag("onboarding_step_" + step);
        assertTrue(fragment instanceof ReminderFragment);
        TimePicker picker = ((ReminderFragment) fragment).timePicker;
        picker.setHour(hour);
        picker.setMinute(minute);
        // The onboarding button takes the time set on the picker; the assertion after idling
        // requires the reminder state to be 1.
        splash.findViewById(R.id.onboarding_button).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, AppPreferences.getSettings(context).getReminderState());
    }

    private MainActivity startMain(Intent intent) {
        // The first-start flag is cleared before the activity is built, so it is already in place
        // when MainActivity is created.
        AppPreferences.disableFirstApplicationStartUp(context);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return main;
    }

    @Test
    public void reminderSetInOnboardingIsScheduledAndBootReschedules() {
        setReminderInOnboarding(9, 30);
        // Onboarding alone arms nothing; the alarm appears only after MainActivity starts, and it
        // is looked up through main because the shadow keeps a schedule per context.
        assertNull(alarmOf(context, "DAILYREMINDER"));
        MainActivity main = startMain(null);
        Intent alarm = alarmOf(main, "DAILYREMINDER");
        assertNotNull(alarm);
        assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());

        // After a reboot no alarm is armed; BOOT_COMPLETED arms the reminder again.
        assertNull(alarmOf(context, "DAILYREMINDER"));
        // BOOT_COMPLETED goes to the same AlarmReceiver; with the reminder state still 1, it arms
        // the reminder on the application context, which had none before.
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNotNull(alarmOf(context, "DAILYREMINDER"));
    }

    @Test
    public void firedReminderShowsShippedTextAndOpensTheApp() throws Exception {
        setReminderInOnboarding(9, 30);
        Intent alarm = alarmOf(startMain(null), "DAILYREMINDER");
        // The alarm's own broadcast is delivered unchanged, so the receiver sees the same action
        // and extras the system would pass.
        new AlarmReceiver().onReceive(context, alarm);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The title must be exactly the string "DAILYREMINDER_1_TITLE", as read from the
        // notification's extras.
        assertEquals("DAILYREMINDER_1_TITLE", notification.extras.getString(Notification.EXTRA_TITLE));

        // Once a day: the same alarm again shows nothing new.
        manager.cancelAll();
        // cancelAll has emptied the shadow list, so a count of 0 shows that the second delivery
        // posted nothing, rather than replacing the first notification.
        new AlarmReceiver().onReceive(context, alarm);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        // Tapping opens SplashActivity with the extras, which hands them on to MainActivity.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), tap.getComponent().getClassName());
        // Built from the tap intent, SplashActivity forwards to MainActivity;
        // getNextStartedActivity returns that forwarded intent for the checks below.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, tap).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(alarm.getAction(), next.getAction());
        assertEquals("DAILYREMINDER", next.getStringExtra("type"));
        assertTrue(next.getBooleanExtra("isNotificationAction", false));
    }

    @Test
    public void closeButtonCancelsTheNotification() {
        setReminderInOnboarding(9, 30);
        new AlarmReceiver().onReceive(context, alarmOf(startMain(null), "DAILYREMINDER"));
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        // The first action on the notification is the close button; its PendingIntent's saved
        // intent carries the action "close_notification".
        PendingIntent close = notification.actions[0].actionIntent;
        Intent closeIntent = shadowOf(close).getSavedIntent();
        assertEquals("close_notification", closeIntent.getAction());
        // The intent goes straight to ButtonsReceiver, just as the system would deliver the
        // button's broadcast, and afterwards no notification is left.
        new ButtonsReceiver().onReceive(context, closeIntent);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void inAppCentreListsANotification() throws Exception {
        // The Storage replacement holds the in-app texts, as the server's bucket does.
        File bucket = new File(context.getFilesDir(), "firebase-storage/storage-bucket.example/inAppNotifications/android");
        // The folder is created first so the 16.json asset can be copied into it; the service then
        // reads the texts from local files.
        bucket.mkdirs();
        try (InputStream in = context.getAssets().open("inAppNotifications/android/16.json")) {
            Files.copy(in, new File(bucket, "16.json").toPath());
        }
        setReminderInOnboarding(9, 30);
        AppPreferences.disableFirstApplicationStartUp(context);
        // The controller is kept so the same MainActivity can be paused and resumed around the
        // service run.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();

        // In the background the service fetches the texts and creates the notifications.
        controller.pause();
        // Pausing the activity is what starts the service; the check below requires the next
        // started service to be InAppNotificationService.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(InAppNotificationService.class.getName(), service.getComponent().getClassName());
        InAppNotificationService running = Robolectric.buildService(InAppNotificationService.class, service).create().get();
        // buildService().create() calls only onCreate, so onStartCommand is called by hand with
        // start id 1.
        running.onStartCommand(service, 0, 1);
        // Polls at most 100 times with 50 ms sleeps, about 5 s in all, until the worker has ended
        // and at least one notification is counted; each round idles the main looper so posted
        // work runs. A timeout ends the loop silently, and the assertions below then fail.
        for (int i = 0; i < 100 && (running.worker.isAlive() || new InAppNotifications().countNotifications(context) == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // The activity is resumed only after the worker is done.
        controller.resume();
        ShadowLooper.idleMainLooper();

        MainActivity main = controller.get();
        // Tapping the dashboard notification view opens the centre under the tag
        // "dashboard_notification_fragment".
        StoreTest.tap(main.findViewById(R.id.dashNotificationView));
        Fragment centre = main.getSupportFragmentManager().findFragmentByTag("dashboard_notification_fragment");
        assertTrue(centre instanceof NotificationsFragment);
        assertTrue(((NotificationsFragment) centre).list.getChildCount() > 0);
        // The first row's title must equal the first message's title, so the list rows follow the
        // order of messages.
        assertEquals(((NotificationsFragment) centre).messages.get(0).getTitle(),
                ((TextView) ((NotificationsFragment) centre).list.getChildAt(0).findViewById(R.id.inapp_notification_title)).getText().toString());
        // The first entry's main button, found by its label, is done with the entry; the close then takes the centre away.
        int entries = ((NotificationsFragment) centre).list.getChildCount();
        // GamesTest.findText picks, in the first row, the view whose text is the message's
        // main-button label; tapping it must remove exactly one row.
        StoreTest.tap(GamesTest.findText(((NotificationsFragment) centre).list.getChildAt(0), ((NotificationsFragment) centre).messages.get(0).getMainButton()));
        assertEquals(entries - 1, ((NotificationsFragment) centre).list.getChildCount());
        StoreTest.tap(centre.getView().findViewById(R.id.inapp_notifications_close));
        // After the close button is tapped, the fragment can no longer be found by its tag.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("dashboard_notification_fragment"));
    }
}
