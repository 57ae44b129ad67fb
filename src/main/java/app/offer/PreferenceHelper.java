/*
 * Arms AlarmManager broadcasts for each reminder type and keeps a JSON record of every armed alarm
 * in one preferences file, so it can be cancelled, read back or armed again after a reboot.
 * Counters, switches and last-due days live in a second preferences file. Control goes from setup
 * or the MainActivity hooks to the schedulers for each group of reminders. Each scheduler works
 * out a wall-clock time through timeAfterDays or nextTimeOfDay and passes it to scheduleAlarm,
 * which first cancels whatever was stored under the same key. Key and request code both derive
 * from type and id, so repeat calls replace each other instead of stacking.
 */
package app.offer;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.norvotix.R;
import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.NotificationPublisher;
import com.norvotix.utils.notifications.AlarmReceiver;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

import crash.CrashReporter;
import database.DatabaseProvider2;
import lessons.LessonState;
import offer.OfferBase;
import settings.AppSettings;

/**
 * Schedules the reminder notifications that AlarmReceiver shows, and keeps their state.
 * <p>
 * An alarm is a broadcast to AlarmReceiver whose action is the screen the notification opens
 * (getAction: "open_review", "open_share", "open_store", "open_tools", "open_reverse_trial_offer",
 * "chose_levels", MainActivity's launch actions, or a plain "open_app") with the extras "type", "id"
 * and "course" (the course it is for, 0 for any). Every alarm armed is also stored in the
 * "notification_alarms" preferences ({course, action, time} under "TYPE_ID"), so that a reboot can
 * arm it again (rescheduleAlarms) and getAlarmTime can read it back. The daily reminders
 * (DAILYREMINDER at the time picked in onboarding's ReminderFragment, COMPLETEDAILY at 19:00,
 * REMINDERSTREAK at 20:00, CHALLENGE at 12:00) repeat every day and are kept one per type; the others
 * fire once:
 * <ul>
 * <li>after the last use of the app (saveStatistics, on every MainActivity stop): REVIEW 1 and 2
 * after 2 and 4 days at 18:00, COURSE 1 after 3 days at the reminder time;</li>
 * <li>after the first start (AppPreferences.getFirstStartAppTimestamp): TRIAL 1 after 1 day, DISCOUNT
 * 1 after 5, SHARE 1 after 7, RATE_NOTIFICATION 1 after 10 and SUBSCRIPTION 1 after 14, at 12:00;</li>
 * <li>around the end of the course's subscription or trial (BillingManager.getState): EXPIRED 1 at
 * the expiry time, and for a trial TRIAL_END_NOTIFICATION 1 a day before and 3_DAYS_EXPIRED 1 three
 * days after.</li>
 * </ul>
 * Whether a fired alarm is shown stays AlarmReceiver's decision (billing state, remote rules, the
 * "rs" reminder setting, isNotificationEnabled ...). A notification is shown only inside the accepted
 * period of the day, 08:00 to 22:00 (isPeriodAccepted; the daily reminder at its chosen time always
 * is); otherwise, or when the user taps "no thanks" (ButtonsReceiver), the alarm is put off by a
 * number of days (getPeriodStatus). REVIEW, TRIAL, SUBSCRIPTION and EXPIRED are repeated after they
 * were shown (scheduleFollowUp), at most MAX_FOLLOW_UPS times.
 * <p>
 * The texts of most types come from files/notifications/&lt;interface language id&gt;, a JSON object
 * ("TYPE_ID_TITLE" / "TYPE_ID_MESSAGE", COURSE titles "COURSE_&lt;language&gt;_ID_TITLE" and messages
 * "COURSE_MESSAGE_&lt;1..5&gt;"). The app ships it as assets/notifications/&lt;language id&gt;.json;
 * installTexts puts it in place whenever an alarm is scheduled and the file is still missing.
 * <p>
 * The offer side (this class is an OfferBase): the DISCOUNT rotation state, and the "your offer is
 * waiting" notification (id OFFER_NOTIFICATION_ID = 111, posted by NotificationPublisher a day after an
 * offer screen was closed without buying; tapping it opens the offer, MainActivity.handleNotificationIntent).
 */
public class PreferenceHelper extends OfferBase {

    /**
     * One JSON string per armed alarm, stored under alarmKey(type, id).
     */
    public static final String ALARM_PREFERENCES = "notification_alarms";
    /**
     * Holds "follow_ups_TYPE_ID" counters, the "enabled_*" switches, the "due_KEY" last-due days
     * and the offer and permission-screen timestamps.
     */
    public static final String STATE_PREFERENCES = "notification_state";

    /** Every reminder type, in the order their notification ids are numbered. */
    public static final String[] TYPES = {"SHARE", "REVIEW", "TRIAL", "DISCOUNT", "RATE_NOTIFICATION", "COURSE",
            "SUBSCRIPTION", "CHALLENGE", "DAILYREMINDER", "3_DAYS_EXPIRED", "EXPIRED", "REMINDERSTREAK",
            "COMPLETEDAILY", "TRIAL_END_NOTIFICATION"};

    /** The reminders that repeat every day; one alarm per type. */
    public static final String[] DAILY_TYPES = {"DAILYREMINDER", "COMPLETEDAILY", "REMINDERSTREAK", "CHALLENGE"};

    /** The types that sell something; cancelled once premium is bought. */
    public static final String[] OFFER_TYPES = {"TRIAL", "DISCOUNT", "RATE_NOTIFICATION", "3_DAYS_EXPIRED",
            "TRIAL_END_NOTIFICATION"};

    /**
     * getChannelId maps every type to exactly one of these three channel ids.
     */
    public static final String CHANNEL_REMINDERS = "reminders";
    public static final String CHANNEL_OFFERS = "offers";
    public static final String CHANNEL_NEWS = "news";

    /** Notification id of the "your offer is waiting" notification (MainActivity opens the offer). */
    public static final int OFFER_NOTIFICATION_ID = 111;

    /**
     * Per type and id, counted in the state preferences by scheduleFollowUp.
     */
    public static final int MAX_FOLLOW_UPS = 3;
    /**
     * A fixed 24 hours, used for the offsets around an expiry time; day steps elsewhere go through
     * Calendar in timeAfterDays.
     */
    public static final long DAY = 86400000L;
    /** The accepted period of the day, [start hour, end hour). */
    public static final int PERIOD_START_HOUR = 8;
    /**
     * The end hour is exclusive: 21:59 is accepted, 22:00 is not.
     */
    public static final int PERIOD_END_HOUR = 22;

    // =========================================================================
    // Types
    // =========================================================================

    public final boolean isDailyType(String type) {
        // The comparison ignores case, so "dailyreminder" counts as daily.
        for (String daily : DAILY_TYPES) {
            if (daily.equalsIgnoreCase(type)) return true;
        }
        return false;
    }

    /** The broadcast action of a type's alarm: the screen MainActivity opens for it. */
    public String getAction(String type) {
        // The switch is case-sensitive, so a lower-case type falls to the default "open_app", the
        // same as null.
        if (type == null) return "open_app";
        switch (type) {
            case "REVIEW":
                return "open_review";
            case "SHARE":
                return "open_share";
            case "TRIAL":
            case "DISCOUNT":
            case "RATE_NOTIFICATION":
            case "SUBSCRIPTION":
            case "EXPIRED":
            case "TRIAL_END_NOTIFICATION":
                return "open_store";
            case "3_DAYS_EXPIRED":
                return "open_reverse_trial_offer";
            case "COURSE":
                return "chose_levels";
            case "CHALLENGE":
                return "open_tools";
            default:
                return "open_app";
        }
    }

    /** A notification id per type and id: (position in TYPES + 1) * 1000 + id. */
    public int buildNotificationId(String type, int id) {
        // Example: "REVIEW" is at index 1, so id 2 gives (1 + 1) * 1000 + 2 = 2002, and "SHARE"
        // with id 1 gives 1001. A type not in TYPES gives the bare id.
        for (int i = 0; i < TYPES.length; i++) {
            if (TYPES[i].equalsIgnoreCase(type)) return (i + 1) * 1000 + id;
        }
        return id;
    }

    public String describe(String type, int id) {
        // Used in log lines, giving for example "REVIEW_2 (2002)".
        return type + "_" + id + " (" + buildNotificationId(type, id) + ")";
    }

    public String getChannelId(String type) {
        if (type == null) return CHANNEL_REMINDERS;
        // Checked in this order: the OFFER_TYPES, then SUBSCRIPTION and EXPIRED, also offers;
        // SHARE goes to news and everything else to reminders. All comparisons ignore case.
        for (String offer : OFFER_TYPES) {
            if (offer.equalsIgnoreCase(type)) return CHANNEL_OFFERS;
        }
        if (type.equalsIgnoreCase("SUBSCRIPTION") || type.equalsIgnoreCase("EXPIRED")) return CHANNEL_OFFERS;
        if (type.equalsIgnoreCase("SHARE")) return CHANNEL_NEWS;
        return CHANNEL_REMINDERS;
    }

    /** Notifications of one channel are grouped together. */
    public String getGroup(String type) {
        // Example: "TRIAL" maps to the offers channel, giving "com.norvotix.offers".
        return "com.norvotix." + getChannelId(type);
    }

    /** The hour of the day a type's alarm fires at ({hour, minute}). */
    public final int[] getTimeOfDay(Context context, String type) {
        // The type must not be null, because a switch on a null String throws
        // NullPointerException; matching is case-sensitive.
        switch (type) {
            case "DAILYREMINDER":
            case "COURSE": {
                int[] time = getReminderTime(context);
                // DAILYREMINDER and COURSE use the user's reminder time, or 18:00 when none is
                // set.
                return time != null ? time : new int[]{18, 0};
            }
            case "COMPLETEDAILY":
                return new int[]{19, 0};
            case "REMINDERSTREAK":
                return new int[]{20, 0};
            case "REVIEW":
            case "SHARE":
                return new int[]{18, 0};
            default:
                // Every other type, including the first-start and billing ones, uses 12:00.
                return new int[]{12, 0};
        }
    }

    /** The reminder time picked in onboarding or settings ("t"), or null when none is set (00:00). */
    public final int[] getReminderTime(Context context) {
        // The time is read from the settings of the current course.
        AppSettings settings = AppPreferences.getCourseSettings(context, AppUtils.getLanguageId(context));
        int[] time = settings.getReminderTime();
        // 00:00 counts as unset, so a reminder picked at midnight reads as none; so does an array
        // with fewer than two entries.
        if (time == null || time.length < 2 || (time[0] == 0 && time[1] == 0)) return null;
        return time;
    }

    // =========================================================================
    // Time
    // =========================================================================

    /** "Now" as AlarmReceiver reads it. */
    public final long now(Context context) {
        // The device clock is used when AppUtils.isMoldovaIncluded is true, and
        // AppUtils.getTrueTimeMillis otherwise. Every "now" in this class goes through this
        // method.
        return AppUtils.isMoldovaIncluded(context) ? Calendar.getInstance().getTimeInMillis() : AppUtils.getTrueTimeMillis();
    }

    /** The moment days days after the day of from, at the type's time of day. */
    public final long timeAfterDays(Context context, String type, long from, int days) {
        int[] time = getTimeOfDay(context, type);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(from);
        // Whole calendar days are added before the hour is set. Starting at 23:30 with 2 days,
        // REVIEW lands at 18:00 two calendar days later, less than 48 hours on.
        calendar.add(Calendar.DAY_OF_YEAR, days);
        // The hour is in the device's default time zone, so the local time of day is kept across
        // daylight-saving changes.
        calendar.set(Calendar.HOUR_OF_DAY, time[0]);
        calendar.set(Calendar.MINUTE, time[1]);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The next moment (after now) at the type's time of day. */
    public final long nextTimeOfDay(Context context, String type) {
        long now = now(context);
        long time = timeAfterDays(context, type, now, 0);
        // With now at 17:00, REVIEW gets today's 18:00. At exactly 18:00 today's time is not after
        // now, so tomorrow's 18:00 is used.
        return time > now ? time : timeAfterDays(context, type, now, 1);
    }

    /**
     * Whether a notification of this type may be shown now: inside the accepted period of the day
     * (08:00 to 22:00); the daily reminder, at the time the user picked, always may.
     */
    public boolean isPeriodAccepted(Context context, String type) {
        // Checked before the hour, so DAILYREMINDER passes at any hour.
        if ("DAILYREMINDER".equalsIgnoreCase(type)) return true;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(now(context));
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        // With the default start and end hours, hour 8 through hour 21 pass.
        return hour >= PERIOD_START_HOUR && hour < PERIOD_END_HOUR;
    }

    /**
     * When a put-off alarm fires again: days days from today at its type's time of day (AlarmReceiver
     * puts off by 2 days outside the accepted period, ButtonsReceiver by 3 after "no thanks").
     */
    public long getPeriodStatus(Context context, String type, int languageId, int id, int days) {
        // Only type and days affect the result; languageId and id do not.
        return timeAfterDays(context, type, now(context), days);
    }

    // =========================================================================
    // Alarms
    // =========================================================================

    public final SharedPreferences getAlarmPreferences(Context context) {
        return context.getSharedPreferences(ALARM_PREFERENCES, Context.MODE_PRIVATE);
    }

    public final SharedPreferences getStatePreferences(Context context) {
        return context.getSharedPreferences(STATE_PREFERENCES, Context.MODE_PRIVATE);
    }

    public final String alarmKey(String type, int id) {
        // A daily type's bare name is its key, so all ids of a daily type share one record; other
        // types use "TYPE_id", such as "REVIEW_2".
        return isDailyType(type) ? type : type + "_" + id;
    }

    public final PendingIntent buildAlarmIntent(Context context, String type, int languageId, int id, String action, int flags) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setAction(action);
        intent.putExtra("type", type);
        intent.putExtra("id", id);
        intent.putExtra("course", languageId);
        // For daily types the id is left out of the request code, matching the key. PendingIntent
        // matching compares action, component and request code but not extras, which is why
        // cancelAlarm rebuilds the intent with the stored action.
        int requestCode = buildNotificationId(type, isDailyType(type) ? 0 : id);
        // FLAG_IMMUTABLE is always added on top of the caller's flags.
        return PendingIntent.getBroadcast(context, requestCode, intent, flags | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Arms the alarm of the reminder type/id for the course (0: any) at time, replacing the one
     * armed before under the same key. A daily type repeats every day from then on.
     */
    public void scheduleAlarm(Context context, String type, int languageId, int id, String action, long time) {
        // A time of zero or below means no alarm, such as the 0 that getAlarmTime returns for
        // none.
        if (context == null || type == null || time <= 0) return;
        // The texts are put in place before arming, so they are present when the alarm fires.
        installTexts(context);
        // The earlier alarm and record under the same key are removed first, even when they were
        // for another course or action.
        cancelAlarm(context, type, id);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) return;
        // A null action falls back to the type's default screen.
        if (action == null) action = getAction(type);
        PendingIntent pendingIntent = buildAlarmIntent(context, type, languageId, id, action, PendingIntent.FLAG_UPDATE_CURRENT);
        if (isDailyType(type)) {
            // Daily types repeat every 24 hours from the first time.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time, AlarmManager.INTERVAL_DAY, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
        try {
            JSONObject record = new JSONObject();
            record.put("type", type);
            record.put("id", id);
            record.put("course", languageId);
            record.put("action", action);
            record.put("time", time);
            // The record keeps everything needed to rebuild the same PendingIntent later: type,
            // id, course, action and time.
            getAlarmPreferences(context).edit().putString(alarmKey(type, id), record.toString()).apply();
        } catch (Exception ignored) {
            // JSONObject.put only fails on non-finite numbers.
        }
        CrashReporter.getInstance().log("iorehveudsfdsiv", "scheduleAlarm " + describe(type, id) + " " + time);
    }

    /** The stored alarm of type/id, or null. */
    public final JSONObject getAlarm(Context context, String type, int id) {
        // Looked up through alarmKey, so for a daily type any id finds the single record.
        String value = getAlarmPreferences(context).getString(alarmKey(type, id), null);
        if (value == null) return null;
        try {
            return new JSONObject(value);
        } catch (Exception e) {
            // A record that cannot be parsed is treated as absent.
            return null;
        }
    }

    /** The time the stored alarm of type/id for the course fires (0 when none is stored for it). */
    public long getAlarmTime(Context context, String type, int languageId, int id) {
        JSONObject record = getAlarm(context, type, id);
        // A record for another course reads as 0. A REVIEW stored with course 3 and asked for with
        // course 5 gives 0; alarms stored with course 0 match only languageId 0.
        if (record == null || record.optInt("course") != languageId) return 0L;
        return record.optLong("time");
    }

    public void cancelAlarm(Context context, String type, int id) {
        JSONObject record = getAlarm(context, type, id);
        if (record == null) return;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The intent is rebuilt from the stored course, id and action so that it matches the armed
        // one. FLAG_NO_CREATE returns null when no such PendingIntent exists.
        PendingIntent pendingIntent = buildAlarmIntent(context, type, record.optInt("course"), record.optInt("id"),
                record.optString("action", getAction(type)), PendingIntent.FLAG_NO_CREATE);
        if (alarmManager != null && pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }
        // The record is removed even when no armed PendingIntent was found.
        getAlarmPreferences(context).edit().remove(alarmKey(type, id)).apply();
    }

    /** Cancels every stored alarm of the type. */
    public void cancelType(Context context, String type) {
        for (String key : getAlarmPreferences(context).getAll().keySet()) {
            // A key matches the type exactly (a daily key) or starts with "TYPE_".
            if (key.equals(type) || key.startsWith(type + "_")) {
                // The id is parsed back from the key to find the record; the cancel then uses the
                // record's own id.
                JSONObject record = getAlarm(context, type, parseId(key, type));
                if (record != null) cancelAlarm(context, type, record.optInt("id"));
            }
        }
    }

    public final int parseId(String key, String type) {
        try {
            // "REVIEW_2" with type "REVIEW" gives 2; a bare daily key gives 0, and so does a
            // non-numeric tail.
            return key.length() > type.length() + 1 ? Integer.parseInt(key.substring(type.length() + 1)) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Arms a one-off alarm only while its time is still ahead. */
    public final void scheduleIfAhead(Context context, String type, int languageId, int id, long time) {
        // A time at or before now arms nothing and leaves any earlier alarm under that key in
        // place.
        if (time > now(context)) scheduleAlarm(context, type, languageId, id, getAction(type), time);
    }

    /** The subscription-ended reminder (EXPIRED 1, any course) at the given time. */
    public void scheduleExpiredAlarm(Context context, long time) {
        // Course 0 and id 1 are fixed, so each call replaces the previous expiry alarm.
        scheduleAlarm(context, "EXPIRED", 0, 1, getAction("EXPIRED"), time);
    }

    /**
     * Repeats a shown reminder after its type's interval (REVIEW and SUBSCRIPTION and EXPIRED a week,
     * others 3 days), at most MAX_FOLLOW_UPS times per type and id.
     */
    public void scheduleFollowUp(Context context, String type, int languageId, int id, String action) {
        SharedPreferences state = getStatePreferences(context);
        String key = "follow_ups_" + type + "_" + id;
        // Example: REVIEW 1 with a stored count of 2 is raised to 3 and armed; the next call finds
        // 3, which is not below MAX_FOLLOW_UPS, and returns.
        int count = state.getInt(key, 0);
        if (count >= MAX_FOLLOW_UPS) return;
        // The counter is written before the alarm is armed.
        state.edit().putInt(key, count + 1).apply();
        // The comparison ignores case; the time of day still comes from getTimeOfDay for the type.
        int days = type.equalsIgnoreCase("REVIEW") || type.equalsIgnoreCase("SUBSCRIPTION") || type.equalsIgnoreCase("EXPIRED") ? 7 : 3;
        scheduleAlarm(context, type, languageId, id, action, timeAfterDays(context, type, now(context), days));
    }

    /** After a reboot: arms again every stored one-off alarm still ahead (EXPIRED is the receiver's own). */
    public void rescheduleAlarms(Context context) {
        long now = now(context);
        for (Object value : getAlarmPreferences(context).getAll().values()) {
            try {
                JSONObject record = new JSONObject(String.valueOf(value));
                String type = record.getString("type");
                // Skipped are the daily types (scheduleDailyReminders arms them), EXPIRED, and any
                // time already past; a past record is left in the preferences.
                if (isDailyType(type) || type.equals("EXPIRED") || record.optLong("time") <= now) continue;
                // Arming again rewrites the record under the same key with the same values.
                scheduleAlarm(context, type, record.optInt("course"), record.optInt("id"), record.optString("action"), record.optLong("time"));
            } catch (Exception ignored) {
                // A damaged record is skipped.
            }
        }
    }

    /** After a reboot: arms the daily reminders again. */
    public void rescheduleReminders(Context context) {
        scheduleDailyReminders(context);
    }

    // =========================================================================
    // What is scheduled when
    // =========================================================================

    /**
     * The daily reminders: DAILYREMINDER at the reminder time while the reminder is on ("rs" 1) and a
     * time is set, else cancelled; COMPLETEDAILY, REMINDERSTREAK and CHALLENGE at their hours.
     */
    public void scheduleDailyReminders(Context context) {
        int languageId = AppUtils.getLanguageId(context);
        AppSettings settings = AppPreferences.getCourseSettings(context, languageId);
        // The reminder must be on (state 1) and have a set time.
        if (settings.getReminderState() == 1 && getReminderTime(context) != null) {
            // Every daily type is stored with course 0, so getAlarmTime finds it only for
            // languageId 0.
            scheduleAlarm(context, "DAILYREMINDER", 0, 1, getAction("DAILYREMINDER"), nextTimeOfDay(context, "DAILYREMINDER"));
        } else {
            cancelAlarm(context, "DAILYREMINDER", 1);
        }
        // These three are armed whatever the reminder setting is.
        for (String type : new String[]{"COMPLETEDAILY", "REMINDERSTREAK", "CHALLENGE"}) {
            scheduleAlarm(context, type, 0, 1, getAction(type), nextTimeOfDay(context, type));
        }
    }

    /** The reminders counted from the last use of the app (now). */
    public void scheduleReturnReminders(Context context) {
        // Every call moves these three alarms forward, since each replaces its own key; opening
        // the app daily keeps REVIEW 1 two days ahead.
        int languageId = AppUtils.getLanguageId(context);
        long now = now(context);
        scheduleAlarm(context, "REVIEW", languageId, 1, getAction("REVIEW"), timeAfterDays(context, "REVIEW", now, 2));
        scheduleAlarm(context, "REVIEW", languageId, 2, getAction("REVIEW"), timeAfterDays(context, "REVIEW", now, 4));
        scheduleAlarm(context, "COURSE", languageId, 1, getAction("COURSE"), timeAfterDays(context, "COURSE", now, 3));
    }

    /** The reminders counted from the first start of the app. */
    public void scheduleFirstStartReminders(Context context) {
        long first = AppPreferences.getFirstStartAppTimestamp(context);
        // With no recorded first start, now is used, so every first-start reminder counts from
        // today.
        if (first <= 0) first = now(context);
        // scheduleIfAhead leaves out the times already past, so 14 days after the first start none
        // of these is armed.
        scheduleIfAhead(context, "TRIAL", 0, 1, timeAfterDays(context, "TRIAL", first, 1));
        scheduleIfAhead(context, "DISCOUNT", 0, 1, timeAfterDays(context, "DISCOUNT", first, 5));
        scheduleIfAhead(context, "SHARE", 0, 1, timeAfterDays(context, "SHARE", first, 7));
        scheduleIfAhead(context, "RATE_NOTIFICATION", 0, 1, timeAfterDays(context, "RATE_NOTIFICATION", first, 10));
        scheduleIfAhead(context, "SUBSCRIPTION", 0, 1, timeAfterDays(context, "SUBSCRIPTION", first, 14));
    }

    /** The reminders around the end of the current course's subscription or trial. */
    public void scheduleBillingReminders(Context context) {
        LessonState state = BillingManager.getInstance(context).getState(AppUtils.getLanguageId(context));
        if (state == null) return;
        long expiry = state.getExpiryTime();
        // Only statuses 1 and 5 with a future expiry are handled. Example, status 5: EXPIRED at
        // the expiry time, TRIAL_END_NOTIFICATION 24 hours before it, 3_DAYS_EXPIRED 72 hours
        // after it.
        if ((state.getStatus() == 1 || state.getStatus() == 5) && expiry > now(context)) {
            scheduleExpiredAlarm(context, expiry);
            if (state.getStatus() == 5) {
                // These use fixed DAY offsets, so they keep the expiry's time of day, unlike the
                // 12:00 that timeAfterDays would give; TRIAL_END_NOTIFICATION is skipped when
                // expiry is less than a day away.
                scheduleIfAhead(context, "TRIAL_END_NOTIFICATION", 0, 1, expiry - DAY);
                scheduleIfAhead(context, "3_DAYS_EXPIRED", 0, 1, expiry + 3 * DAY);
            }
        }
    }

    /**
     * Everything: the channels, the texts file, and every reminder above. MainActivity runs it at
     * start (AppUtils.setupNotifications); errors are reported, never thrown into the caller.
     */
    public void setup(Context context) {
        if (context == null) return;
        try {
            // Channels come first and the texts before any alarm. An exception stops the later
            // steps, so a failure in the daily reminders leaves the rest unscheduled for this run.
            createChannels(context);
            installTexts(context);
            scheduleDailyReminders(context);
            scheduleReturnReminders(context);
            scheduleFirstStartReminders(context);
            scheduleBillingReminders(context);
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(e);
        }
    }

    /** Schedules again from the current state (after the premium screens closed). */
    public void update(Context context) {
        // The same full run as setup.
        setup(context);
    }

    /** MainActivity is destroyed: the reminders are left armed from the latest state. */
    public void release(Context context) {
        // The same full run as setup.
        setup(context);
    }

    /** MainActivity stops: the app was used now; the streak and goal reminders follow today's progress. */
    public void saveProgress(Context context) {
        if (context == null) return;
        try {
            // The last run time is recorded before the reminders are armed again.
            AppPreferences.setLastRunAppTime(context);
            for (String type : new String[]{"COMPLETEDAILY", "REMINDERSTREAK"}) {
                // Arming again moves each reminder to the next 19:00 or 20:00 after now.
                scheduleAlarm(context, type, 0, 1, getAction(type), nextTimeOfDay(context, type));
            }
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(e);
        }
    }

    /** MainActivity stops: the come-back reminders count from now. */
    public void saveStatistics(Context context) {
        if (context == null) return;
        try {
            // Restarts the come-back countdowns from now.
            scheduleReturnReminders(context);
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(e);
        }
    }

    /** MainActivity stops: the daily reminder follows the reminder setting and time. */
    public void saveSettings(Context context) {
        if (context == null) return;
        try {
            scheduleDailyReminders(context);
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(e);
        }
    }

    // =========================================================================
    // Checks AlarmReceiver makes
    // =========================================================================

    /** Per type (and all together, "all") the user may turn notifications off; on by default. */
    public boolean isNotificationEnabled(Context context, String type) {
        SharedPreferences state = getStatePreferences(context);
        // Both switches must be on; missing keys read as true, so on a fresh install everything is
        // enabled.
        return state.getBoolean("enabled_all", true) && state.getBoolean("enabled_" + type, true);
    }

    public void setNotificationEnabled(Context context, String type, boolean enabled) {
        // A null type writes "enabled_all", which isNotificationEnabled checks for every type.
        getStatePreferences(context).edit().putBoolean("enabled_" + (type == null ? "all" : type), enabled).apply();
    }

    /** The daily reminder is due while the reminder is on and set, once a day (today is recorded). */
    public boolean isDailyReminderDue(Context context) {
        AppSettings settings = AppPreferences.getCourseSettings(context, AppUtils.getLanguageId(context));
        if (settings.getReminderState() != 1 || getReminderTime(context) == null) return false;
        // Passing this check also records today, so a second check on the same day returns false.
        return dueOncePer(context, "DAILYREMINDER_1", 1);
    }

    /** The points reminder SUBSCRIPTION id is due at most once a week (the day is recorded). */
    public boolean isSubscriptionReminderDue(Context context, int id) {
        return dueOncePer(context, "SUBSCRIPTION_" + id, 7);
    }

    /** True, and records today, when key was last due days or more days ago (or never). */
    public final boolean dueOncePer(Context context, String key, int days) {
        SharedPreferences state = getStatePreferences(context);
        // Days come from AppUtils.millisToDays; Integer.MIN_VALUE marks "never due".
        int today = AppUtils.millisToDays(now(context));
        int last = state.getInt("due_" + key, Integer.MIN_VALUE);
        // Example with days 7: last 100 and today 105 gives 5, below 7, so false; today 107 is
        // true and stores 107. Asking whether a key is due uses it up.
        if (last != Integer.MIN_VALUE && today - last < days) return false;
        state.edit().putInt("due_" + key, today).apply();
        return true;
    }

    /**
     * Learning counts of a course type of the current course (2 words, 3 phrases): {items studied,
     * items known}. REVIEW 1 needs something studied, REVIEW 2 ten known items.
     */
    public int[] getProgressStats(Context context, int type) {
        int[] stats = new int[2];
        // Any type other than 3 reads progressWords.
        String table = type == 3 ? "progressPhrases" : "progressWords";
        try {
            // The table name is one of the two literals above; the language id is passed as a
            // bound argument.
            Cursor cursor = DatabaseProvider2.getInstance(context).rawQuery(
                    "Select Count(*), Sum(Case When isKnow = 1 Then 1 Else 0 End) from " + table + " where languageID = ?",
                    new String[]{String.valueOf(AppUtils.getLanguageId(context))});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    stats[0] = cursor.getInt(0);
                    // SUM over no rows is NULL and is read as 0; COUNT gives 0 on its own.
                    stats[1] = cursor.isNull(1) ? 0 : cursor.getInt(1);
                }
                cursor.close();
            }
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(e);
        }
        // On an error, whatever was read so far is returned, {0, 0} at worst.
        return stats;
    }

    /** An analytics event about a notification: item "TYPE_ID", category the type. */
    public void logEvent(Context context, String event, String item, String category) {
        Bundle params = new Bundle();
        params.putString("item_id", item);
        params.putString("item_category", category);
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }

    // =========================================================================
    // Channels and texts
    // =========================================================================

    public void createChannels(Context context) {
        // Notification channels exist only from Android 8 (API 26); below it there is nothing to
        // create.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        // Creating a channel that already exists does not reset the importance the user chose for
        // it.
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_REMINDERS, context.getString(R.string.notification_channel_reminders), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_OFFERS, context.getString(R.string.notification_channel_offers), NotificationManager.IMPORTANCE_DEFAULT));
        manager.createNotificationChannel(new NotificationChannel(CHANNEL_NEWS, context.getString(R.string.notification_channel_news), NotificationManager.IMPORTANCE_DEFAULT));
    }

    /** files/notifications/&lt;interface language&gt;, where AlarmReceiver reads the texts. */
    public static File getTextsFile(Context context) {
        // The file is named by the bare language id, without the ".json" of the asset.
        return new File(context.getFilesDir(), "notifications/" + AppUtils.getAppLanguageId(context));
    }

    /**
     * Puts the shipped texts of the interface language (assets/notifications/&lt;id&gt;.json) where
     * AlarmReceiver reads them, unless a file is there already. False when none is shipped.
     */
    public static boolean installTexts(Context context) {
        File target = getTextsFile(context);
        // An existing file is kept as it is, whatever its content.
        if (target.exists()) return true;
        String asset = "notifications/" + AppUtils.getAppLanguageId(context) + ".json";
        try (InputStream in = context.getAssets().open(asset)) {
            target.getParentFile().mkdirs();
            // Copying into a ".part" file and then renaming means an interrupted copy leaves the
            // target missing, so the next call tries again.
            File temp = new File(target.getParentFile(), target.getName() + ".part");
            try (OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The result of the rename is the method's result.
            return temp.renameTo(target);
        } catch (IOException e) {
            // A missing asset makes open throw, and false is returned.
            return false;
        }
    }

    // =========================================================================
    // Offers
    // =========================================================================

    /** The offer was bought: the selling reminders stop, the subscription's end is scheduled. */
    public void onPremiumPurchased(Context context) {
        if (context == null) return;
        // Every stored alarm of each selling type is cancelled.
        for (String type : OFFER_TYPES) {
            cancelType(context, type);
        }
        NotificationPublisher.cancel(context, OFFER_NOTIFICATION_ID);
        resetOffer(context);
        try {
            // The end-of-subscription reminders are set from the new billing state; an error is
            // reported, not thrown.
            scheduleBillingReminders(context);
        } catch (Exception e) {
            CrashReporter.getInstance().recordException(e);
        }
    }

    /** An offer screen was closed without buying: the offer is recalled by a notification a day later. */
    public void saveOfferDismissed(Context context) {
        if (context == null) return;
        // The dismiss time is stored from now().
        getStatePreferences(context).edit().putLong("offer_dismissed_time", now(context)).apply();
        // The notification is posted one DAY after the current system time.
        scheduleOfferNotification(context, System.currentTimeMillis() + DAY);
    }

    public void handleOfferClosed(Context context) {
        saveOfferDismissed(context);
    }

    @Override
    public void resetOffer(Context context) {
        if (context == null) return;
        // The base offer state is reset first, then any pending offer notification is cancelled.
        super.resetOffer(context);
        NotificationPublisher.cancel(context, OFFER_NOTIFICATION_ID);
    }

    /** The "your offer is waiting" notification, posted at time by NotificationPublisher. */
    public void scheduleOfferNotification(Context context, long time) {
        // The offers channel is made sure to exist before the notification is built for it.
        createChannels(context);
        Intent open = new Intent(context, SplashActivity.class);
        // The splash screen opens as a fresh task, clearing any existing one.
        open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The id travels with the intent so the opened screen can tell it came from this
        // notification.
        open.putExtra(NotificationPublisher.EXTRA_NOTIFICATION_ID, OFFER_NOTIFICATION_ID);
        // With request code OFFER_NOTIFICATION_ID and FLAG_UPDATE_CURRENT, a later call replaces
        // the extras of the earlier content intent.
        PendingIntent content = PendingIntent.getActivity(context, OFFER_NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_OFFERS)
                .setAutoCancel(true)
                .setGroup(getGroup("DISCOUNT"))
                .setContentTitle(context.getString(R.string.notification_offer_title))
                .setStyle(new NotificationCompat.BigTextStyle().bigText(context.getString(R.string.notification_offer_text)))
                .setContentText(context.getString(R.string.notification_offer_text))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentIntent(content)
                .build();
        NotificationPublisher.schedule(context, OFFER_NOTIFICATION_ID, notification, time);
    }

    /** The notification permission screen of onboarding was shown (below Android 13: no prompt). */
    public void markShown(Context context) {
        if (context == null) return;
        // The time the screen was shown is stored from now().
        getStatePreferences(context).edit().putLong("permission_screen_shown", now(context)).apply();
    }
}
