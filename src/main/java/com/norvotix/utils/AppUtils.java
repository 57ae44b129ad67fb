/*
 * Static helpers used across the app. Language helpers resolve two ids, the open course
 * (getLanguageId) and the interface language (getSavedLanguageId), through AppPreferences and one
 * lazily built, shared LocaleTable, and they apply locales to resources and contexts. Other
 * sections derive day numbers from the device clock, classify the connection, check uids and
 * emails, and remove fragments. Content helpers query the alphabet, words and phrases databases
 * and per-word bitmasks of games; billing helpers classify product ids and compute prices and
 * discounts; later ones drive analytics, store intents and small view animations. Most methods
 * return a neutral value for a null Context, though some dereference it directly.
 */
package com.norvotix.utils;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Response;
import com.norvotix.R;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import android.database.Cursor;
import android.text.TextUtils;
import java.util.ArrayList;
import app.dashboard4.AccessChecker;
import app.levels.LevelGroup;
import database.AlphabetDatabase;
import database.AppDatabase;
import database.DatabaseHelper;
import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import java.text.SimpleDateFormat;
import java.util.Date;
import model.NameParts;
import app.dialogs.MessageDialog;
import app.integrity.LocaleTable;
import app.integrity.LocaleUtils;
import auth.credential.x_2;
import models.DebounceResult;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.widget.TextView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import app.dashboard4.CourseRepository;
import app.dashboard4.TimeCalculator;
import app.data.models.ListItem;
import app.favorites.FavoriteRepository;
import app.integrity.ConfigLoader;
import app.learning.WordSet;
import app.model.CourseItem;
import app.offer.OfferManager;
import app.offer.PreferenceHelper;
import app.sync.UserDataSync;
import crash.CrashReporter;
import database.DatabaseProvider2;
import database.MainDatabase;
import lessons.LessonState;
import ma.FavoriteEntry;
import models.GameItem;
import models.GameWord;
import settings.AppSettings;

/**
 * Static helpers shared by the whole app: the current course and interface language, clocks and
 * day numbers, network state, the signed-in user, fragment transactions and small text helpers.
 * Language ids are the numeric codes of {@link LocaleTable} (16 = English).
 */
public abstract class AppUtils {
    /**
     * Milliseconds in one day (24 × 60 × 60 × 1000). The day-number maths here treat every day as
     * exactly this long and add the time-zone offset separately.
     */
    public static final long DAY_MILLIS = 86400000L;

    /** Country codes of the European Union member states. */
    public static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

    /** Characters a uid may not hold when it is used as a key in the cloud database path. */
    public static final Pattern INVALID_KEY_CHARS = Pattern.compile("[.#$\\[\\]/]");

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    /**
     * Built on the first call to getLocaleTable and then shared by every language lookup in this
     * class for the rest of the process.
     */
    private static LocaleTable localeTable;

    // =========================================================================
    // Courses and languages
    // =========================================================================

    /** The course (language being learned) the user has open; the build's default course when none is stored. */
    public static int getLanguageId(Context context) {
        // Delegates with withDefault true, so a missing course comes back as the build's default
        // rather than -1.
        return getLanguageId(context, true);
    }

    /**
     * The stored current course of the signed-in profile. With withDefault, a missing value (-1)
     * gives the build's default course instead.
     */
    public static int getLanguageId(Context context, boolean withDefault) {
        int course = AppPreferences.getCurrentCourseCode(context);
        // Without withDefault the -1 goes back to the caller, who can then tell an unset course
        // from a real one.
        if (course == -1 && withDefault) {
            course = getDefaultCourseId(context);
        }
        return course;
    }

    /** The user's native language, which is also the interface language the app restores. */
    public static int getSavedLanguageId(Context context) {
        // Every interface-language helper below (getLanguage, getTranslationLanguageId,
        // getAppLanguageId, getLanguageTitle, and others) ends up here.
        return AppPreferences.getNativeLanguageCodeOrDefault(context);
    }

    /** The build's default course (an integer resource: 24 = German, the shipped content). */
    public static int getDefaultCourseId(Context context) {
        // Without a context the resource cannot be read, so 24 is written out as the fallback; it
        // has to match the resource's value.
        return context != null ? context.getResources().getInteger(R.integer.default_course_language_id) : 24;
    }

    /** The build's default interface / native language id (an integer resource, 16 = English without a context). */
    public static int getResourceInt(Context context) {
        // Also the fallback of getLanguageCode, getDeviceLanguage and getAppLocale when an id or a
        // locale is not in the table.
        return context != null ? context.getResources().getInteger(R.integer.default_language_id) : 16;
    }

    /** Whether this build offers a single course (a boolean resource). */
    public static boolean isBooleanResourceTrue(Context context) {
        // A null context gives false, so it is treated as a multi-course build.
        return context != null && context.getResources().getBoolean(R.bool.single_course_app);
    }

    /**
     * synchronized so that two threads racing on the first call cannot build two tables; every
     * later call returns the cached instance.
     */
    public static synchronized LocaleTable getLocaleTable() {
        if (localeTable == null) {
            localeTable = new LocaleTable();
        }
        return localeTable;
    }

    /** The BCP 47 tag of a language id ("en-GB" for 16); the default language's tag for an unknown id. */
    public static String getLanguageCode(Context context, int languageId) {
        // Looked up by numeric id; an id missing from the table falls back to the build's default
        // language, not to null.
        LocaleTable.LocaleEntry entry = getLocaleTable().getLocale(languageId);
        if (entry == null) {
            entry = getLocaleTable().getLocale(getResourceInt(context));
        }
        // The literal "en" is used only when even the default id has no entry.
        return entry != null ? entry.getTag() : "en";
    }

    public static Locale parseLocale(String languageTag) {
        // Null or empty gives null, which callers treat as having no locale. Underscores become
        // hyphens because Locale.forLanguageTag understands only BCP 47 hyphens, so "en_GB" and
        // "en-GB" give the same locale.
        if (languageTag == null || languageTag.isEmpty()) {
            return null;
        }
        return Locale.forLanguageTag(languageTag.replace('_', '-'));
    }

    /**
     * The language id matching a locale: first the exact language and country, then the language
     * alone; -1 when the table has no entry for the language.
     */
    public static int getLanguageIdForLocale(Locale locale) {
        if (locale == null) {
            return -1;
        }
        LocaleTable table = getLocaleTable();
        int languageOnly = -1;
        // Walks every entry of the table's map once. An entry that matches both language and
        // country returns at once: en_US gives the en-US id. If the table has only fr-FR, then
        // fr_CA gets the fr-FR id through languageOnly.
        for (int i = 0; i < table.localeMap.size(); i++) {
            Locale entry = Locale.forLanguageTag(table.localeMap.valueAt(i).getTag());
            if (entry.getLanguage().equals(locale.getLanguage())) {
                if (entry.getCountry().equals(locale.getCountry())) {
                    return table.localeMap.keyAt(i);
                }
                // Only the first entry that matches on language alone is kept, so when a language
                // has several entries, the map's index order decides which id is returned.
                if (languageOnly == -1) {
                    languageOnly = table.localeMap.keyAt(i);
                }
            }
        }
        return languageOnly;
    }

    /** The language id of the device's locale; the build's default language when the table lacks it. */
    public static int getDeviceLanguage(Context context) {
        // Reads the context's configuration, which reflects any locale this class applied; without
        // a context it reads the JVM default locale.
        Locale locale = context != null
                ? context.getResources().getConfiguration().getLocales().get(0)
                : Locale.getDefault();
        int id = getLanguageIdForLocale(locale);
        // Turns -1 (a locale that is not in the table) into the build's default language, so
        // callers always get an id they can use.
        return id != -1 ? id : getResourceInt(context);
    }

    /**
     * Which of the two onboarding orders applies: 1 for an English device (native language first),
     * 2 otherwise (course first). The onboarding callers name the value 1 "isEnglish".
     */
    public static int getSettingValue(Context context) {
        // The device's locale, not the context's: activities are wrapped in the saved interface language.
        Locale locale = Resources.getSystem().getConfiguration().getLocales().get(0);
        // Only the language part is compared, so en-US, en-GB and en-IN all give 1.
        return "en".equals(locale.getLanguage()) ? 1 : 2;
    }

    /** Sets the interface language to the given language id, app-wide. */
    public static void applyLocale(Context context, int languageId) {
        // The id becomes a tag and then a Locale. Because getLanguageCode falls back, an unknown
        // id yields the default language's locale rather than null.
        Locale locale = parseLocale(getLanguageCode(context, languageId));
        // LocaleUtils receives the locale before any resources change; applyLocale(Context) and
        // getAppLocale check LocaleUtils.appLocale before anything else.
        LocaleUtils.setAppLocale(locale);
        if (context != null && locale != null) {
            // Prefers the application context's resources, so the change reaches resources beyond
            // this one activity.
            Resources resources = context.getApplicationContext() != null
                    ? context.getApplicationContext().getResources() : context.getResources();
            // A copy of the current configuration is changed, so density, font scale and other
            // settings stay as they were. The layout direction follows the locale, so
            // right-to-left languages are mirrored.
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            // updateConfiguration changes the existing Resources object in place, whereas
            // createConfigurationContext would only make a new context.
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /** Wraps an activity's base context so that it uses the saved interface language. */
    public static Context applyLocale(Context base) {
        if (base == null) {
            return null;
        }
        // A locale already chosen in this process (LocaleUtils.appLocale) wins; otherwise the
        // locale is rebuilt from the saved native language.
        Locale locale = LocaleUtils.appLocale != null ? LocaleUtils.appLocale
                : parseLocale(getLanguageCode(base, getSavedLanguageId(base)));
        // A locale that cannot be resolved leaves the base context as it is.
        if (locale == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        // createConfigurationContext returns a new context and leaves base unchanged, so the
        // caller must use the context returned here, for example from attachBaseContext.
        return base.createConfigurationContext(config);
    }

    // =========================================================================
    // Appearance
    // =========================================================================

    /** The night-mode setting ("dm"): 1 dark, 0 light, -1 (unset) follows the system. */
    public static void applyNightMode(Context context) {
        int nightMode = AppPreferences.getSettingValue(context, 0, "dm");
        // Any stored value other than 0 or 1 goes to the default branch, so an unset -1 or an
        // unknown number follows the system setting.
        switch (nightMode) {
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            case 0:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                break;
        }
    }

    /** Whether the screen shows in dark mode: the night-mode setting, or the system's when unset. */
    public static boolean isDarkTheme(Context context) {
        if (context == null) {
            // Without a context neither the setting nor the configuration can be read, so the
            // light theme is assumed.
            return false;
        }
        int nightMode = AppPreferences.getSettingValue(context, 0, "dm");
        // An explicit setting wins over the system one, matching what applyNightMode gave
        // AppCompat.
        if (nightMode == 1 || nightMode == 0) {
            return nightMode == 1;
        }
        // The mask drops the other uiMode bits (device type and so on) and keeps only the night
        // flags.
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** True when the system has animations switched off (animator duration scale 0). */
    public static boolean shouldDisableAnimations() {
        // areAnimatorsEnabled is false when the system's animator duration scale is 0.
        return !ValueAnimator.areAnimatorsEnabled();
    }

    // =========================================================================
    // Country
    // =========================================================================

    /** The stored country code, else the device locale's country. */
    public static String getCountryCode(Context context) {
        // Without a context no stored value can be read, so the code goes straight to the device
        // locale.
        String country = context != null ? AppPreferences.getCountryCode(context) : "";
        if (country == null || country.isEmpty()) {
            // The device locale may have no country either, so callers can still get "" back.
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    /** Whether the user's country is Moldova. */
    public static boolean isMoldovaIncluded(Context context) {
        // The comparison ignores case, so a stored "md" matches too.
        return "MD".equalsIgnoreCase(getCountryCode(context));
    }

    /** Whether the user's country is in the European Union. */
    public static boolean isEuCountry(Context context) {
        // Locale.ROOT upper-casing keeps locale-specific casing rules, such as Turkish dotted i,
        // out of the lookup. An empty country code is simply not found.
        return EU_COUNTRIES.contains(getCountryCode(context).toUpperCase(Locale.ROOT));
    }

    // =========================================================================
    // Time
    // =========================================================================

    public static long getTrueTimeMillis() {
        // Every clock reading in this class goes through here, so the day numbers, today's
        // midnight and the store warning all use the same source.
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return getTrueTimeMillis();
    }

    /** A calendar in the default time zone set to now. */
    public static Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance already starts at the current time; setting it explicitly ties it
        // to the same clock as getTrueTimeMillis.
        calendar.setTimeInMillis(getTrueTimeMillis());
        return calendar;
    }

    /** Local midnight at the start of today. */
    public static long getTodayMillis() {
        return startOfDay(getTrueTimeMillis());
    }

    /** Local midnight at the start of the day holding the given time. */
    public static long startOfDay(long timeMillis) {
        // Clears hour, minute, second and millisecond in the default time zone: 14:35 local time
        // on a given day becomes 00:00 of that same day.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** UTC midnight at the start of today. */
    public static long getTodayUtcMillis() {
        // Same truncation as startOfDay, but in UTC. The result differs from getTodayMillis by the
        // zone offset, and between local and UTC midnight the two can fall on different dates.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(getTrueTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /** The local day number of a time: whole days since 1970-01-01 in the default time zone. */
    public static int millisToDays(long timeMillis) {
        // Adds the zone offset in force at that instant, so the division counts local days. At
        // UTC+2, 23:30 UTC on day 100 is 01:30 local time and gives day 101.
        long local = timeMillis + TimeZone.getDefault().getOffset(timeMillis);
        // floorDiv rounds toward negative infinity, so times before 1970 get negative day numbers
        // instead of being rounded toward zero.
        return (int) Math.floorDiv(local, DAY_MILLIS);
    }

    /** Today's local day number (see millisToDays). */
    public static int getTodayDayIndex() {
        return millisToDays(getTrueTimeMillis());
    }

    // =========================================================================
    // Network
    // =========================================================================

    /** The connection the device has now: 0 none, 1 mobile (metered) data, 2 Wi-Fi or other unmetered. */
    public static int getUserLanguage(Context context) {
        if (context == null) {
            // Without a context the system service cannot be reached, so the device counts as
            // offline (0).
            return 0;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means offline.
        if (manager == null || manager.getActiveNetwork() == null) {
            return 0;
        }
        // The capabilities can be null while the network is changing; the older NetworkInfo answer
        // is then used instead.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            // Fallback path: connected and metered gives 1, connected and unmetered gives 2,
            // anything else gives 0.
            return manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected()
                    ? (manager.isActiveNetworkMetered() ? 1 : 2) : 0;
        }
        // Cellular counts as 1 even on an unmetered plan, and any metered network, such as a
        // metered Wi-Fi hotspot, counts as 1 as well.
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || manager.isActiveNetworkMetered()) {
            return 1;
        }
        // Everything else, such as Wi-Fi or Ethernet without a meter, gives 2.
        return 2;
    }

    public static boolean isNetworkAvailable(Context context) {
        // Only checks that some network is active; whether the internet can actually be reached is
        // not tested.
        return getUserLanguage(context) != 0;
    }

    // =========================================================================
    // User
    // =========================================================================

    /** Whether a user is signed in on this device (sign-in stores the user id, sign-out clears it). */
    public static boolean isActivityReady(Context context) {
        // Only checks that a user id is stored, not whether the account session is still valid.
        return context != null && AppPreferences.getCurrentUserId(context) != null;
    }

    /** Whether a uid can be used as a key in the cloud database path: not empty, none of . # $ [ ] /. */
    public static boolean isValidName(String uid) {
        // Null and empty are rejected first. find() searches the whole uid, so one forbidden
        // character anywhere rejects it.
        return uid != null && !uid.isEmpty() && !INVALID_KEY_CHARS.matcher(uid).find();
    }

    /** A uid made usable as a database key: the forbidden characters become '_'. */
    public static String transformUid(String uid) {
        // Each forbidden character becomes '_': "a.b#c" gives "a_b_c". Two different uids can
        // therefore map to the same key.
        return uid == null ? null : INVALID_KEY_CHARS.matcher(uid).replaceAll("_");
    }

    /**
     * The uid the user's cloud data is stored under: the one saved at sign-in (which may come from
     * the ID token when the account's uid is not a valid key), else the account's own uid.
     */
    public static String getCorrectUid(Context context, x_2 user) {
        String saved = context != null ? AppPreferences.getCurrentUserId(context) : null;
        // A valid saved id wins, so the key stays the same across sign-ins.
        if (isValidName(saved)) {
            return saved;
        }
        // With no valid saved id, the account's own uid is cleaned of forbidden characters; the
        // result is null when there is no user either.
        return user != null ? transformUid(user.getUid()) : null;
    }

    // =========================================================================
    // Email
    // =========================================================================

    public static boolean isValidEmail(CharSequence email) {
        // matches() requires the whole text to fit EMAIL_PATTERN, not just part of it.
        return email != null && EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Checks an address before an account is made with it and answers, on the main thread, with a
     * verification result in the email-verification service's JSON form
     * ({"success":"1","debounce":{"code":..,"send_transactional":..,"did_you_mean":..}}).
     * The check is made here on the device: code 5 (deliverable) for a well-formed address,
     * code 1 (syntax error) otherwise.
     */
    public static void verifyEmailAddress(Context context, String email, Response.Listener listener, Response.ErrorListener errorListener) {
        String response;
        try {
            // The check is only a syntax test. No network request is made, so an answer arrives
            // even offline.
            boolean valid = isValidEmail(email);
            // Builds the same nesting that parseDebounceResponse reads: the result sits under
            // "debounce" and "success" is at the top. The values are strings, which optInt there
            // still parses as numbers.
            JSONObject result = new JSONObject();
            result.put("email", email);
            result.put("code", valid ? "5" : "1");
            result.put("reason", valid ? "Deliverable" : "Syntax");
            result.put("send_transactional", valid ? "1" : "0");
            result.put("did_you_mean", "");
            JSONObject json = new JSONObject();
            json.put("debounce", result);
            json.put("success", "1");
            response = json.toString();
        } catch (Exception e) {
            // A JSON failure goes to the error listener, also on the main thread, wrapped in a
            // VolleyError so callers can handle it like a network error.
            new Handler(Looper.getMainLooper()).post(() -> errorListener.onErrorResponse(new com.android.volley.VolleyError(e)));
            return;
        }
        // Copied into a final local so that the lambda can capture it.
        final String answer = response;
        // Posted rather than called directly, so the listener always runs on the main thread and
        // only after this method has returned, like a real network response.
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(answer));
    }

    /**
     * Reads an email-verification answer: flag = "success", status code = "code", sub-code =
     * "send_transactional", payload = the suggested address ("did_you_mean"). Missing or
     * unreadable fields read as 0 or "".
     */
    public static DebounceResult parseDebounceResponse(String response) {
        // Starts from zeros and an empty payload, so any parsing failure leaves a result that
        // reads as unsuccessful.
        int flag = 0, statusCode = 0, subCode = 0;
        String payload = "";
        try {
            JSONObject json = new JSONObject(response);
            // optInt turns the string "1" written by verifyEmailAddress into the number 1.
            flag = json.optInt("success", 0);
            JSONObject result = json.optJSONObject("debounce");
            // If the "debounce" object is missing, the code, sub-code and suggestion keep their
            // zero or empty defaults.
            if (result != null) {
                statusCode = result.optInt("code", 0);
                subCode = result.optInt("send_transactional", 0);
                payload = result.optString("did_you_mean", "");
            }
        } catch (Exception ignored) {
        }
        return new DebounceResult(flag, statusCode, subCode, payload);
    }

    // =========================================================================
    // Fragments and dialogs
    // =========================================================================

    /** Removes the fragment with the closing transition. */
    public static void replaceFragmentWithTransition(FragmentActivity activity, Fragment fragment) {
        // No transaction is started for a missing fragment or while the activity is finishing.
        if (activity == null || fragment == null || activity.isFinishing()) {
            return;
        }
        // commitAllowingStateLoss lets this run even after onSaveInstanceState, but the removal
        // may then be lost if the activity is recreated.
        activity.getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    /** Removes the fragment with a fade. */
    public static void replaceFragmentAnimated(FragmentActivity activity, Fragment fragment) {
        // Same guard and commit as replaceFragmentWithTransition; only the transition differs.
        if (activity == null || fragment == null || activity.isFinishing()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    /** Removes the fragment; allowStateLoss commits even after the activity saved its state. */
    public static void replaceFragment(FragmentActivity activity, Fragment fragment, boolean allowStateLoss) {
        // A page of a pager (or any child fragment) is not the activity's to remove: it is left as it is.
        if (activity == null || fragment == null || (fragment.isAdded() && fragment.getParentFragmentManager() != activity.getSupportFragmentManager())) {
            return;
        }
        // Unlike the two methods above, this one does not check whether the activity is finishing.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().remove(fragment);
        // Falls back to commitAllowingStateLoss once the state is saved, because a plain commit()
        // throws IllegalStateException at that point.
        if (allowStateLoss || activity.getSupportFragmentManager().isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        // Always allows state loss, so it can be called from callbacks that arrive late.
        replaceFragment(activity, fragment, true);
    }

    /** Removes the fragment; withTransition plays the closing transition. */
    public static void dismissFragment(FragmentActivity activity, Fragment fragment, boolean withTransition) {
        // Picks between the two removal paths; the path without a transition always allows state
        // loss.
        if (withTransition) {
            replaceFragmentWithTransition(activity, fragment);
        } else {
            replaceFragment(activity, fragment, true);
        }
    }

    /** Removes the fragment with the given tag, when it is there; withTransition plays the closing transition. */
    public static void showFragmentByTag(FragmentActivity activity, String tag, boolean withTransition) {
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // findFragmentByTag returns null when nothing has that tag, so a missing fragment is
        // quietly ignored.
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            dismissFragment(activity, fragment, withTransition);
        }
    }

    /** Shows a message dialog, unless the activity is gone. */
    public static void showMessageDialog(Context context, String message) {
        Activity activity = getActivity(context);
        // A dialog needs a live activity window, so nothing is shown for a finishing or destroyed
        // activity, or for a context with no activity behind it.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new MessageDialog().showDialog(activity, null, message);
    }

    /** The activity behind a context, unwrapping ContextWrappers; null when there is none. */
    public static Activity getActivity(Context context) {
        // Walks down the chain of base contexts. A context that is not a wrapper, such as a plain
        // application context, ends the loop with null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View focus = activity.getCurrentFocus();
        // When nothing has focus, the decor view stands in; it belongs to the same window, so its
        // token can still hide the keyboard.
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            // Flag 0 hides the keyboard however it was shown.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        // Focus is cleared as well, so the view no longer holds input focus after the keyboard
        // goes away.
        view.clearFocus();
    }

    // =========================================================================
    // Text direction and language names
    // =========================================================================

    /** Whether a language id is written right to left (Arabic, Hebrew, Persian, Urdu ...). */
    public static boolean isRtlLanguage(Context context, int languageId) {
        LocaleTable.LocaleEntry entry = getLocaleTable().getLocale(languageId);
        if (entry == null) {
            return false;
        }
        // The platform decides from the tag's locale: "ar" gives right-to-left, "de"
        // left-to-right. An id missing from the table counts as left-to-right.
        return TextUtils.getLayoutDirectionFromLocale(Locale.forLanguageTag(entry.getTag())) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Whether the given language is laid out right to left. Every caller passes a language id and
     * mirrors layouts, alignments or slide directions with the answer (IsMirrored, isRtl, LTR
     * marks); it reads no purchase state despite its name.
     */
    public static boolean isPaidCourse(Context context, int languageId) {
        // Delegates straight to isRtlLanguage, which does not read the context.
        return isRtlLanguage(context, languageId);
    }

    /**
     * Whether the interface (native) language is laid out right to left. The callers choose
     * mirrored slide animations and RTL layout directions with it; it reads no purchase state
     * despite its name.
     */
    public static boolean isCurrentLevelPaid(Context context) {
        // A null context gives false.
        return context != null && isRtlLanguage(context, getSavedLanguageId(context));
    }

    /** Whether the screen is laid out right to left: the configuration's direction, else the interface language's. */
    public static boolean isRtl(Context context) {
        if (context == null) {
            return false;
        }
        // Either source is enough: a right-to-left configuration, or a right-to-left saved
        // interface language even if the configuration has not been updated yet.
        return context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                || isCurrentLevelPaid(context);
    }

    /** Whether the default locale is written right to left. */
    public static boolean isRtlLocale() {
        // Reads the JVM default locale, not any context's configuration; updateLocale is the
        // method here that changes that default.
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /** The locale of a language id; null for an id the table lacks. */
    public static Locale getLocaleForLanguage(int languageId) {
        LocaleTable.LocaleEntry entry = getLocaleTable().getLocale(languageId);
        // Built from the table's full tag, so region and script subtags are kept.
        return entry != null ? Locale.forLanguageTag(entry.getTag()) : null;
    }

    /**
     * The name of a language in another language (inLanguageId), first letter upper case, e.g.
     * (24, 16) gives "German"; "" for an unknown language.
     */
    public static String getLanguageTitleTranslation(Context context, int languageId, int inLanguageId) {
        // Names come from the platform's locale data: German named in French gives "allemand",
        // which is returned as "Allemand".
        Locale language = getLocaleForLanguage(languageId);
        if (language == null) {
            return "";
        }
        Locale in = getLocaleForLanguage(inLanguageId);
        // If the target language is not in the table, the name is given in English.
        if (in == null) {
            in = Locale.ENGLISH;
        }
        String name = language.getDisplayLanguage(in);
        // Empty only when the locale has no language part.
        if (name == null || name.isEmpty()) {
            return "";
        }
        // Only the first character is upper-cased, using the target language's casing rules.
        return name.substring(0, 1).toUpperCase(in) + name.substring(1);
    }

    /** The name of a language in the interface language ("German" on an English interface). */
    public static String getLanguageTitle(Context context, int languageId) {
        // Without a context the name is given in English (16).
        return getLanguageTitleTranslation(context, languageId, context != null ? getSavedLanguageId(context) : 16);
    }

    public static String getLanguageName(Context context, int languageId) {
        return getLanguageTitle(context, languageId);
    }

    /** The language's name, or "undefined" when the id is no known language. */
    public static String getLanguageTitleOrUndefined(Context context, int languageId) {
        String title = getLanguageTitle(context, languageId);
        // The title is empty only for an id the table lacks, so "undefined" marks an unknown id.
        return title.isEmpty() ? "undefined" : title;
    }

    /** Whether the locale table marks the language as supported. */
    public static boolean isLanguageSupported(int languageId) {
        LocaleTable.LocaleEntry entry = getLocaleTable().getLocale(languageId);
        // An id missing from the table counts as unsupported.
        return entry != null && entry.getSupported();
    }

    /** The interface language id (the one the auth and terms screens are shown in). */
    public static int getLanguage(Context context) {
        return getSavedLanguageId(context);
    }

    /** English interface (en-GB 16 or en-US 80): the screens that offer an extra first choice to English speakers. */
    public static boolean isPriorityLanguage(Context context) {
        int language = getSavedLanguageId(context);
        // Only ids 16 and 80 count; other English entries of the table do not.
        return language == 16 || language == 80;
    }

    /** Course language and interface language are the same, so a translation would only repeat the word. */
    public static boolean isSimilarLanguage(Context context) {
        // getLanguageId applies the default, so an unset course compares the build's default
        // course against the native language.
        return context != null && getLanguageId(context) == getSavedLanguageId(context);
    }

    /** The course (language being learned) the user has open. */
    public static int getSelectedCourseId(Context context) {
        return getLanguageId(context);
    }

    /**
     * Another entry point for getLanguageId(context); it resolves the same stored course, default
     * included.
     */
    public static int getCurrentLanguageId(Context context) {
        return getLanguageId(context);
    }

    public static int getCourseLanguageId(Context context) {
        return getLanguageId(context);
    }

    /** The open course as the key the course list stores ("24"). */
    public static String getSelectedCourseKey(Context context) {
        // The id as decimal text, with the build's default applied when no course is stored.
        return String.valueOf(getLanguageId(context));
    }

    /** The language translations are shown in: the interface (native) language. */
    public static int getTranslationLanguageId(Context context) {
        return getSavedLanguageId(context);
    }

    public static int getAppLanguageId(Context context) {
        return getSavedLanguageId(context);
    }

    /** The course the placement test was started for; the open course when none is stored. */
    public static int getPlacementLanguageId(Context context) {
        int language = AppPreferences.getPlacementLanguage(context);
        // Zero or a negative value counts as not stored, so both 0 and -1 fall back to the open
        // course.
        return language > 0 ? language : getLanguageId(context);
    }

    /** The locale of the interface: the configuration's first locale. */
    public static Locale getCurrentLocale(Context context) {
        if (context == null) {
            return Locale.getDefault();
        }
        // The first entry of the configuration's locale list; in a context wrapped by
        // applyLocale(Context), this is the saved interface language.
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static Locale getLocale(Context context) {
        return getCurrentLocale(context);
    }

    /** The locale of the saved interface language (the app locale once it is set). */
    public static Locale getAppLocale(Context context) {
        // Prefers the locale set in this process; otherwise it is rebuilt from the saved native
        // language, and the JVM default is used only when that fails too.
        if (LocaleUtils.appLocale != null) {
            return LocaleUtils.appLocale;
        }
        Locale locale = parseLocale(getLanguageCode(context, getSavedLanguageId(context)));
        return locale != null ? locale : Locale.getDefault();
    }

    /** Puts the locale into the context's resources and returns the configuration now in use. */
    public static Configuration updateLocale(Context context, Locale locale) {
        Resources resources = context.getResources();
        Configuration config = new Configuration(resources.getConfiguration());
        // A null locale leaves everything unchanged and returns a copy of the current
        // configuration.
        if (locale != null) {
            // Unlike applyLocale(Context, int), this also changes the JVM default locale, which
            // affects String.format, date formats and default Collators across the app.
            Locale.setDefault(locale);
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
        return config;
    }

    // =========================================================================
    // Content databases, levels and translations
    // =========================================================================

    /** The content database of a course type: 1 alphabet, 2 words, 3 phrases. */
    public static SqlDatabase getDatabaseForType(Context context, int type) {
        // Any type other than 1 or 2, including 3 or an invalid 0, gets the phrases database.
        switch (type) {
            case 1:
                return AlphabetDatabase.getInstance(context);
            case 2:
                return DatabaseProvider3.getInstance(context);
            default:
                return PhrasesDatabase.getInstance(context);
        }
    }

    /** The folder (under files/ImagesDirectory/ or SoundsDirectory/) of a course type's media, with its trailing '/'. */
    public static String getContentFolder(int type) {
        // Types other than 1 and 2 fall to "Phrases/". The trailing slash lets callers append the
        // language id directly.
        switch (type) {
            case 1:
                return "Alphabet/";
            case 2:
                return "Words/";
            default:
                return "Phrases/";
        }
    }

    /** First int of the first row, or the fallback when there is no row or the query fails. */
    public static int queryInt(SqlDatabase db, String sql, String[] args, int fallback) {
        // Three cases give the same fallback: no database, no cursor, and no row or a NULL first
        // column. An aggregate such as min() over no rows returns one NULL row, so it also yields
        // the fallback.
        if (db == null) {
            return fallback;
        }
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor == null) {
            return fallback;
        }
        try {
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : fallback;
        } finally {
            // Closed in finally, so the cursor is released even when reading it throws.
            cursor.close();
        }
    }

    /** First string of the first row, or the fallback. */
    public static String queryString(SqlDatabase db, String sql, String[] args, String fallback) {
        if (db == null) {
            return fallback;
        }
        Cursor cursor = db.rawQuery(sql, args);
        if (cursor == null) {
            return fallback;
        }
        try {
            // Same rules as queryInt; a NULL value returns the fallback, not null.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getString(0) : fallback;
        } finally {
            cursor.close();
        }
    }

    /**
     * Turns each value into its String.valueOf form for the bound "?" parameters: args(5, "x",
     * null) gives {"5", "x", "null"}.
     */
    public static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * The level group of the course type (2 words, 3 phrases) in a language: the first Category
     * group of the language with its levels, named in the interface language. Null when the
     * language has no levels.
     */
    public static LevelGroup getDefaultCategory(Context context, int type, int languageId) {
        // Type 3 selects the phrases database and anything else the words database; type 1 is not
        // handled separately.
        SqlDatabase db = getDatabaseForType(context, type == 3 ? 3 : 2);
        // min() over no matching rows returns NULL, which queryInt turns into -1, meaning the
        // language has no levels.
        int groupId = queryInt(db, "Select min(GroupID) from Category where LanguageID = ?", args(languageId), -1);
        if (groupId == -1) {
            return null;
        }
        // The group name and the level names use the interface language, not the course language.
        int uiLanguage = getSavedLanguageId(context);
        LevelGroup group = new LevelGroup(groupId, getLevelGroupName(context, type, uiLanguage));
        // Ordered by LevelID, so the group holds its levels in ascending order.
        Cursor cursor = db.rawQuery("Select LevelID, NewLevel from Category where GroupID = ? and LanguageID = ? order by LevelID",
                args(groupId, languageId));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                LevelGroup.Level level = new LevelGroup.Level(cursor.getInt(0), getLevelName(context, type, uiLanguage, cursor.getInt(0)));
                // Only the value 1 in NewLevel marks a level as new.
                level.setNewLevel(cursor.getInt(1) == 1);
                group.addLevel(level);
            }
            cursor.close();
        }
        return group;
    }

    /** The first level of the course type in the open course; 1 when the course has none. */
    public static int getDefaultLevelId(Context context, int type) {
        // The fallback 1 covers a course that has no rows in Category.
        return queryInt(getDatabaseForType(context, type == 3 ? 3 : 2),
                "Select min(LevelID) from Category where LanguageID = ?", args(getLanguageId(context)), 1);
    }

    /** The name of a level group in a language: the course type's name ("Words" or "Phrases"). */
    public static String getLevelGroupName(Context context, int type, int languageId) {
        // A context switched to that language picks the string from the matching resources; an
        // unknown language uses the caller's own resources.
        Context localized = localizedContext(context, languageId);
        return localized.getString(type == 3 ? R.string.utils_course_phrases : R.string.utils_course_words);
    }

    /** The level's name in a language from LevelTranslations; "Level n" (interface language) when none is stored. */
    public static String getLevelName(Context context, int type, int languageId, int levelId) {
        // A null fallback lets a missing or NULL name be told apart from a real one.
        String name = queryString(getDatabaseForType(context, type == 3 ? 3 : 2),
                "Select LanguageTranslation from LevelTranslations where LevelID = ? and LanguageID = ?", args(levelId, languageId), null);
        // With no stored name, level 3 gets the level-number string formatted with 3, taken from
        // the caller's context.
        return name != null ? name : context.getString(R.string.utils_level_number, levelId);
    }

    /** A context whose resources use the given language (the same context when the language is unknown). */
    public static Context localizedContext(Context context, int languageId) {
        // Only the locale changes. The layout direction is left as it is, and the original context
        // is not modified.
        Locale locale = getLocaleForLanguage(languageId);
        if (locale == null) {
            return context;
        }
        // Works on a copy, so other settings of the caller's configuration carry over.
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(locale);
        return context.createConfigurationContext(config);
    }

    /**
     * The levels the user chose for the course type in the open course, as a list for an SQL
     * "LevelID in (...)" filter ("1" or "1,2"): the levels of the default group whose state is
     * chosen (2), or the default level when none is.
     */
    public static String getScoreText(Context context, int type) {
        int languageId = getLanguageId(context);
        // Reads the default group of the open course; a null group leaves the list empty and the
        // fallback below is used.
        LevelGroup group = getDefaultCategory(context, type, languageId);
        StringBuilder levels = new StringBuilder();
        if (group != null) {
            AccessChecker checker = new AccessChecker(context);
            for (LevelGroup.Level level : group.getLevels()) {
                // Only levels whose access state is exactly STATE_READY are kept: if levels 1 and
                // 3 of 1..4 are ready, the result is "1,3".
                if (checker.getLevelAccess(languageId, type, group.getGroupId(), level.getLevelId(), false) == AccessChecker.STATE_READY) {
                    // A comma goes before every id except the first.
                    if (levels.length() > 0) {
                        levels.append(",");
                    }
                    levels.append(level.getLevelId());
                }
            }
        }
        // With no ready level, or no group at all, the course type's lowest LevelID is used, so
        // the SQL filter is never empty.
        return levels.length() > 0 ? levels.toString() : String.valueOf(getDefaultLevelId(context, type));
    }

    /** The chosen levels of the course type (see getScoreText). */
    public static String getLevelId(Context context, int type) {
        return getScoreText(context, type);
    }

    /** The level of a word (type 2) or phrase (3): the lowest level of the groups holding it; 0 when none. */
    public static int getLevelId(Context context, int type, int itemId) {
        return AccessChecker.getItemLevel(context, type, itemId);
    }

    /** The highest level of the course type with audio in a language (X_Levels_Info.audio_level); 0 when unknown. */
    public static int getAudioLevelAvailable(Context context, int type, int languageId) {
        // The table name depends on the type (Phrases_Levels_Info or Words_Levels_Info) and is
        // concatenated, because table names cannot be bound as parameters. A missing row gives 0.
        return queryInt(DatabaseHelper.getInstance(context), "Select audio_level from " + (type == 3 ? "Phrases" : "Words")
                + "_Levels_Info where language_id = ?", args(languageId), 0);
    }

    /** The highest level of the course type translated into a language (X_Levels_Info.translation_level); 0 when unknown. */
    public static int getTranslationLevel(Context context, int type, int languageId) {
        // Same lookup as getAudioLevelAvailable, reading translation_level instead.
        return queryInt(DatabaseHelper.getInstance(context), "Select translation_level from " + (type == 3 ? "Phrases" : "Words")
                + "_Levels_Info where language_id = ?", args(languageId), 0);
    }

    /** The number of levels of the course type in a language (its Category rows). */
    public static int getCourseLevelCount(Context context, int type, int languageId) {
        // distinct stops a level that appears in several Category rows from being counted twice.
        return queryInt(getDatabaseForType(context, type == 3 ? 3 : 2),
                "Select count(distinct LevelID) from Category where LanguageID = ?", args(languageId), 0);
    }

    /** The number of levels of the course type with a name in a language. */
    public static int getTranslatedLevelCount(Context context, int type, int languageId) {
        // Counts levels with at least one LevelTranslations row in the language.
        return queryInt(getDatabaseForType(context, type == 3 ? 3 : 2),
                "Select count(distinct LevelID) from LevelTranslations where LanguageID = ?", args(languageId), 0);
    }

    /** Whether the alphabet course exists for a language (Alphabet_Levels_Info.available). */
    public static boolean hasAlphabet(Context context, int languageId) {
        // The available column is read as a number; any positive value counts as having the
        // alphabet.
        return queryInt(DatabaseHelper.getInstance(context), "Select available from Alphabet_Levels_Info where language_id = ?",
                args(languageId), 0) > 0;
    }

    /** Whether the open course has an alphabet, which the alphabet challenge plays. */
    public static boolean hasChallengeAlphabet(Context context) {
        // Checks the open course, with the build's default applied when none is stored.
        return context != null && hasAlphabet(context, getLanguageId(context));
    }

    /** Whether LanguageDescriptors holds a descriptor for the language (any course type). */
    public static boolean hasLanguageDescriptor(Context context, int languageId) {
        // Any descriptor row for the language counts, whatever its course type or descriptor id.
        return queryInt(AppDatabase.getInstance(context), "Select count(*) from LanguageDescriptors where LanguageID = ?",
                args(languageId), 0) > 0;
    }

    /** Whether LanguageDescriptors holds a descriptor of the course type (2 words, 3 phrases) for the language. */
    public static boolean hasLanguageDescriptorForApp(Context context, int appId, int languageId) {
        // appId is matched against the AppID column.
        return queryInt(AppDatabase.getInstance(context), "Select count(*) from LanguageDescriptors where AppID = ? and LanguageID = ?",
                args(appId, languageId), 0) > 0;
    }

    /** Whether the open course has descriptor 4 (any course type). */
    public static boolean hasDescriptor4(Context context) {
        return hasDescriptor(context, 4);
    }

    /** Whether the open course has descriptor 5 (any course type). */
    public static boolean hasDescriptor5(Context context) {
        return hasDescriptor(context, 5);
    }

    public static boolean hasDescriptor(Context context, int descriptorId) {
        // A null context gives false before the database is opened.
        return context != null && queryInt(AppDatabase.getInstance(context),
                "Select count(*) from LanguageDescriptors where DescriptorID = ? and LanguageID = ?",
                args(descriptorId, getLanguageId(context)), 0) > 0;
    }

    /** Whether the language has audio for its words (Words_Levels_Info.audio_level above 0). */
    public static boolean hasMediaForLanguage(Context context, int languageId) {
        // Only the words figure (type 2) is read, even for a phrases course.
        return getAudioLevelAvailable(context, 2, languageId) > 0;
    }

    // =========================================================================
    // Games
    // =========================================================================

    /** Word games (course type 2) in the order of their bit in the progress masks (8 bits: 0xFF), then the article games. */
    public static final int[] WORD_GAME_IDS = {201, 202, 208, 209, 212, 213, 214, 216, 217, 218, 219};
    /** Phrase games (course type 3), bit i for 301 + i (12 bits: 0xFFF). */
    public static final int[] PHRASE_GAME_IDS = {301, 302, 303, 304, 305, 306, 307, 308, 309, 310, 311, 312};

    /** The game ids of a course type (2 words, 3 phrases) in bit order. */
    public static ArrayList<Integer> getGameIds(int type) {
        // Builds a new boxed list on each call, so callers may change it without touching the
        // constant arrays.
        ArrayList<Integer> ids = new ArrayList<>();
        // Type 3 selects the phrase games; every other type, including 1, gets the word games.
        for (int id : type == 3 ? PHRASE_GAME_IDS : WORD_GAME_IDS) {
            ids.add(id);
        }
        return ids;
    }

    /**
     * The bit of an id in the per-word progress masks of a course type: a game id (2xx words,
     * 3xx phrases) has the bit of its place in getGameIds; the sync marks 410, 411, 412 (kept in
     * their own column) bits 0, 1, 2; a small number (a level or iteration, 1..31) bit n-1.
     * 0 for anything else.
     */
    public static int getCategoryFlag(int type, int id) {
        // Checked first, so 410 to 412 never reach the game or small-number branches: 410 gives 1,
        // 411 gives 2, 412 gives 4.
        if (id >= 410 && id <= 412) {
            return 1 << (id - 410);
        }
        int[] games = type == 3 ? PHRASE_GAME_IDS : WORD_GAME_IDS;
        for (int i = 0; i < games.length; i++) {
            // A game's bit is its index in the array: 208 is the third word game, so it gets 1 <<
            // 2 = 4, and 312 gets 1 << 11 = 2048.
            if (games[i] == id) {
                return 1 << i;
            }
        }
        // Reached only when the id is not a game of the type: id 3 gives 1 << 2 = 4.
        if (id >= 1 && id <= 31) {
            return 1 << (id - 1);
        }
        // Anything else, including 0, negative ids and unknown ids above 31, sets no bit.
        return 0;
    }

    /**
     * A game key as stored in the cloud progress (the game's place in getGameIds, or already a
     * game id) turned into the game id; the id itself when it is none of these.
     */
    public static int getOffsetForType(int type, int key) {
        ArrayList<Integer> ids = getGameIds(type);
        // Checked first, so a key that is already a game id passes straight through.
        if (ids.contains(key)) {
            return key;
        }
        // An index from 0 to size − 1 becomes the game at that place: key 2 with type 2 gives 208.
        if (key >= 0 && key < ids.size()) {
            return ids.get(key);
        }
        // Any other key, such as 50, comes back unchanged.
        return key;
    }

    // =========================================================================
    // Words and phrases: translations
    // =========================================================================

    /**
     * A word (type 2) or phrase (3) in a language with its article: "Prefix LanguageTranslation"
     * from the language's Words_/Phrases_ database (attached to the content database); null when
     * the item has no translation there.
     */
    public static String getItemTranslation(Context context, int type, int languageId, int itemId) {
        if (context == null) {
            return null;
        }
        boolean phrases = type == 3;
        SqlDatabase db = getDatabaseForType(context, phrases ? 3 : 2);
        // The per-language database, named like "Words_24", also serves as the schema prefix in
        // the query.
        String table = (phrases ? "Phrases_" : "Words_") + languageId;
        // A false result from attachDatabase is treated as having no translation.
        if (!db.attachDatabase(context, table)) {
            return null;
        }
        // Table and column names depend on the type and are concatenated; only the two ids are
        // bound.
        Cursor cursor = db.rawQuery("Select Prefix, LanguageTranslation from " + table + "." + (phrases ? "PhraseTranslations where PhraseID" : "WordTranslations where WordID")
                + " = ? and LanguageID = ?", args(itemId, languageId));
        if (cursor == null) {
            return null;
        }
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            // The article prefix is trimmed, and a NULL column reads as empty.
            String prefix = cursor.isNull(0) ? "" : cursor.getString(0).trim();
            String text = cursor.isNull(1) ? "" : cursor.getString(1);
            // A prefix "der" and the text "Hund" give "der Hund"; with an empty prefix the text is
            // returned as it is.
            return prefix.isEmpty() ? text : prefix + " " + text;
        } finally {
            cursor.close();
        }
    }

    /** The transliteration (or, when it has none, the phoneme) of a word or phrase in a language; "" when none. */
    public static String getTransliteration(Context context, int languageId, int type, int itemId) {
        boolean phrases = type == 3;
        SqlDatabase db = getDatabaseForType(context, phrases ? 3 : 2);
        String table = (phrases ? "Phrases_" : "Words_") + languageId;
        // Without the language's database the result is "".
        if (!db.attachDatabase(context, table)) {
            return "";
        }
        // The SQL prefers a non-empty Transliteration and otherwise takes the Phoneme. ifnull
        // turns NULLs into '', so a row that exists never yields NULL.
        String value = queryString(db, "Select case when ifnull(Transliteration, '') != '' then Transliteration else ifnull(Phoneme, '') end from "
                + table + "." + (phrases ? "PhraseTranslations where PhraseID" : "WordTranslations where WordID") + " = ? and LanguageID = ?",
                args(itemId, languageId), "");
        return value != null ? value : "";
    }

    /** A word (type 2) or phrase (3) in the interface language; "" when it has no translation. */
    public static String getTranslation2(Context context, int type, int itemId) {
        // A null from getItemTranslation (no context, no database or no row) becomes "".
        String text = getItemTranslation(context, type, getSavedLanguageId(context), itemId);
        return text != null ? text : "";
    }

    public static String getTranslationText(Context context, int type, int itemId) {
        return getTranslation2(context, type, itemId);
    }

    /** The translation in the interface language made safe to put into HTML text. */
    public static String formatTranslationText(Context context, int type, int itemId) {
        // htmlEncode escapes <, >, & and quotes, so the translation is shown as text and does not
        // become markup.
        return TextUtils.htmlEncode(getTranslation2(context, type, itemId));
    }

    /** A word in the given language; "" when it has none. */
    public static String getWordTranslation(Context context, int languageId, int wordId) {
        // Always reads the words course (type 2).
        String text = getItemTranslation(context, 2, languageId, wordId);
        return text != null ? text : "";
    }

    /** A word or phrase (type) in a language; "" when it has none. */
    public static String getLocalizedText(Context context, int type, int languageId, int itemId) {
        String text = getItemTranslation(context, type, languageId, itemId);
        return text != null ? text : "";
    }

    /** The title of a review item: the word or phrase in the language, else its id. */
    public static String getItemTitle(Context context, int type, int languageId, int itemId) {
        String text = getItemTranslation(context, type, languageId, itemId);
        // An empty translation also falls back to the id: item 512 with no text is titled "512".
        return text != null && !text.isEmpty() ? text : String.valueOf(itemId);
    }

    /** A game word with its article ("der Hund"). */
    public static String getFullText(NameParts item) {
        if (item == null) {
            return "";
        }
        String word = item.getWord() != null ? item.getWord() : "";
        // Both parts accept null. The article is trimmed and the word is not: " die " and "Katze"
        // give "die Katze".
        String article = item.getArticle() != null ? item.getArticle().trim() : "";
        return article.isEmpty() ? word : article + " " + word;
    }

    /**
     * Shows the learner's figures (StatsProvider.getStats: words, phrases, streak days, minutes)
     * as one line each in the holder; a missing holder shows nothing.
     */
    public static void bindStatsView(Context context, android.widget.LinearLayout holder, int[] stats) {
        if (context == null || holder == null || stats == null) {
            return;
        }
        // Labels are paired with the stats by index in this order: words, phrases, streak,
        // minutes.
        int[] texts = {R.string.stats_words, R.string.stats_phrases, R.string.stats_streak, R.string.stats_minutes};
        // The old lines are removed first, so binding twice does not duplicate them.
        holder.removeAllViews();
        // Stops at the shorter of the two arrays, so a short stats array shows fewer lines.
        for (int i = 0; i < texts.length && i < stats.length; i++) {
            TextView line = new TextView(context);
            line.setText(context.getString(texts[i], stats[i]));
            holder.addView(line);
        }
    }

    /** The word with its article, as the games show and type it. */
    public static String formatFullText(NameParts item) {
        if (item == null) {
            return "";
        }
        // Plain text: the writing games type through it letter by letter.
        return getFullText(item);
    }

    /** The names of a topic and a subtopic of the course type in a language: {topic, subtopic}; "" for a missing one. */
    public static String[] getTopicAndSubtopicTranslations(Context context, int type, int topicId, int subtopicId, int languageId) {
        SqlDatabase db = getDatabaseForType(context, type == 3 ? 3 : 2);
        // Both names are read from the course type's database; a missing row gives "" for that
        // part only.
        String topic = queryString(db, "Select LanguageTranslation from TopicTranslations where TopicID = ? and LanguageID = ?", args(topicId, languageId), "");
        String subtopic = queryString(db, "Select LanguageTranslation from SubtopicTranslations where SubtopicID = ? and LanguageID = ?", args(subtopicId, languageId), "");
        return new String[]{topic, subtopic};
    }

    // =========================================================================
    // Text
    // =========================================================================

    public static Spanned fromHtml(String html) {
        // null becomes "", so callers always get a Spanned; FROM_HTML_MODE_LEGACY separates block
        // elements with blank lines.
        return Html.fromHtml(html != null ? html : "", Html.FROM_HTML_MODE_LEGACY);
    }

    /** Puts the value in place of the text's placeholder ("place" or "{0}"/"%s"). */
    public static String formatPlaceholder(String text, String value) {
        // A single value: "place", "place1", "{0}" or the first "%s" takes it.
        return fillPlaceholders(text, value);
    }

    /**
     * Fills the placeholders of a notification text in order: "place1", "place2" ... (or "place"
     * for a single value), "{0}", "{1}" ..., then "%s".
     */
    public static String fillPlaceholders(String text, String... values) {
        if (text == null) {
            return null;
        }
        String result = text;
        // Each value goes into the first placeholder form found, checked in the order below;
        // values left over once the placeholders run out are dropped.
        for (int i = 0; i < values.length; i++) {
            String value = values[i] != null ? values[i] : "";
            // "place1 of place2" with ("3", "7") gives "3 of 7".
            String numbered = "place" + (i + 1);
            if (result.contains(numbered)) {
                // replace changes every occurrence of that numbered marker.
                result = result.replace(numbered, value);
            } else if (result.contains("{" + i + "}")) {
                result = result.replace("{" + i + "}", value);
            } else if (result.contains("place")) {
                // A bare "place" takes one value at a time, from left to right. quoteReplacement
                // stops $ or \ in the value from being read as group references.
                result = result.replaceFirst("place", java.util.regex.Matcher.quoteReplacement(value));
            } else if (result.contains("%s")) {
                // Same for "%s": "%s words" with "12" gives "12 words".
                result = result.replaceFirst("%s", java.util.regex.Matcher.quoteReplacement(value));
            }
        }
        return result;
    }

    /** A whole number with its thousands grouped by the separator: (20000, ',') gives "20,000". */
    public static String formatNumberWithSeparator(long number, char separator) {
        String digits = String.valueOf(Math.abs(number));
        StringBuilder grouped = new StringBuilder();
        for (int i = 0; i < digits.length(); i++) {
            // A separator goes before index i whenever the number of digits from i on is a
            // multiple of 3: 1234567 gives "1,234,567".
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                grouped.append(separator);
            }
            grouped.append(digits.charAt(i));
        }
        // The sign is added after grouping, so -20000 gives "-20,000".
        return (number < 0 ? "-" : "") + grouped;
    }

    public static String formatNumberWithSeparator(long number, Character separator) {
        // A null separator defaults to ','.
        return formatNumberWithSeparator(number, separator != null ? separator.charValue() : ',');
    }

    /**
     * The text with every occurrence of the query (case-insensitive) marked: background
     * backgroundColor, text highlightColor. When only the transliteration holds the query (a
     * query typed in Latin letters for a word in another script), the whole text is marked.
     */
    public static CharSequence highlightText(String query, int backgroundColor, int highlightColor, String text, String transliteration) {
        String shown = text != null ? text : "";
        SpannableString spannable = new SpannableString(shown);
        // A blank query or an empty text returns the text without marks.
        if (query == null || query.trim().isEmpty() || shown.isEmpty()) {
            return spannable;
        }
        // The query is trimmed, so leading or trailing spaces do not stop a match.
        String needle = query.trim();
        boolean found = false;
        int from = 0;
        int index;
        // Matches never overlap, because searching resumes after the end of the previous match:
        // "aa" in "aaaa" marks positions 0 and 2.
        while ((index = indexOfIgnoreCase(shown, needle, from)) >= 0 && needle.length() > 0) {
            // Two spans cover each match, one for the background and one for the text colour;
            // EXCLUSIVE_EXCLUSIVE keeps them from growing when text is inserted at their edges.
            spannable.setSpan(new BackgroundColorSpan(backgroundColor), index, index + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(highlightColor), index, index + needle.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            found = true;
            from = index + needle.length();
        }
        // Used only when nothing in the text itself matched; both strings are lower-cased with
        // Locale.ROOT before the comparison.
        if (!found && transliteration != null && transliteration.toLowerCase(Locale.ROOT).contains(needle.toLowerCase(Locale.ROOT))) {
            // Only the text colour covers the whole text here, without a background.
            spannable.setSpan(new ForegroundColorSpan(highlightColor), 0, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    public static int indexOfIgnoreCase(String text, String needle, int from) {
        // Scans each start position at which the needle still fits and compares with
        // regionMatches, ignoring case; the result is -1 when no position matches.
        for (int i = from; i + needle.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, needle, 0, needle.length())) {
                return i;
            }
        }
        return -1;
    }

    /** A colour as "#RRGGBB" for HTML font tags. */
    public static String toHexColor(int color) {
        // The alpha byte is masked off and the rest printed as six upper-case hex digits:
        // 0xFF3366CC gives "#3366CC".
        return String.format(Locale.ROOT, "#%06X", 0xFFFFFF & color);
    }

    /** The theme's colour of an attribute, or the fallback colour resource when the theme lacks it. */
    public static int resolveThemeColor(Context context, int attr, int fallbackColorRes) {
        TypedValue value = new TypedValue();
        // With resolveRefs true, references to other attributes and resources are followed.
        if (context.getTheme().resolveAttribute(attr, value, true)) {
            // A resource id means the attribute points to a colour resource, possibly a state
            // list, which ContextCompat resolves to one colour.
            if (value.resourceId != 0) {
                return ContextCompat.getColor(context, value.resourceId);
            }
            // Otherwise data holds the colour value itself.
            return value.data;
        }
        // Reached only when the theme does not define the attribute at all.
        return ContextCompat.getColor(context, fallbackColorRes);
    }

    /** The main text colour of the theme as "#RRGGBB". */
    public static String getTextColorHex(Context context) {
        // The fallback depends on the dark setting, so the text stays readable when the theme
        // lacks the attribute.
        return toHexColor(resolveThemeColor(context, android.R.attr.textColorPrimary, isDarkTheme(context) ? android.R.color.white : android.R.color.black));
    }

    /** The colour hints and answers are marked in, as "#RRGGBB": the theme's accent colour. */
    public static String getHighlightColor(Context context) {
        // Falls back to a platform blue when the theme has no accent colour.
        return toHexColor(resolveThemeColor(context, androidx.appcompat.R.attr.colorAccent, android.R.color.holo_blue_dark));
    }

    /** The theme's primary colour as "#RRGGBB" (blanks of the writing games, links). */
    public static String getThemeColor(Context context) {
        return toHexColor(resolveThemeColor(context, androidx.appcompat.R.attr.colorPrimary, android.R.color.holo_blue_dark));
    }

    /** A favourite list id without its "f_"/"F_" table prefix. */
    public static String stripPrefix(String fid) {
        if (fid == null) {
            return null;
        }
        // Both cases of the prefix are removed: "f_12" gives "12", while a bare "f_" of length 2
        // is kept as it is.
        return fid.length() > 2 && (fid.startsWith("f_") || fid.startsWith("F_")) ? fid.substring(2) : fid;
    }

    /** A time formatted with the pattern in the default locale. */
    public static String formatDate(long timeMillis, String pattern) {
        // A new formatter on each call, since SimpleDateFormat is not thread-safe; an invalid
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
    }

    public static String formatDate2(long timeMillis, String pattern) {
        return formatDate(timeMillis, pattern);
    }

    // =========================================================================
    // Screen
    // =========================================================================

    /** Configuration.ORIENTATION_PORTRAIT or ORIENTATION_LANDSCAPE. */
    public static int getScreenOrientation(Context context) {
        // Portrait is assumed when there is no context.
        return context != null ? context.getResources().getConfiguration().orientation : Configuration.ORIENTATION_PORTRAIT;
    }

    public static int getOrientation(Context context) {
        return getScreenOrientation(context);
    }

    /**
     * Locks the activity in an orientation. Callers pass either an ActivityInfo screen orientation
     * or a Configuration orientation (ORIENTATION_PORTRAIT 1 / ORIENTATION_LANDSCAPE 2), which
     * are mapped to the screen orientation; phones only, tablets keep turning.
     */
    public static void applyOrientation(FragmentActivity activity, int orientation) {
        // Tablets are skipped, so whatever orientation they requested stays in place.
        if (activity == null || isTablet(activity)) {
            return;
        }
        int requested = orientation;
        // Configuration uses 1 for portrait and 2 for landscape, while ActivityInfo uses 1 for
        // portrait and 0 for landscape, so these two values are translated; any other value is
        // passed on as an ActivityInfo constant.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            requested = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requested = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }
        activity.setRequestedOrientation(requested);
    }

    /** Gives the orientation back to the sensor / user once a screen that fixed it is closed. */
    public static void lockOrientation(FragmentActivity activity) {
        if (activity != null) {
            // UNSPECIFIED lets the system choose the orientation again.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /** A large screen (smallest width 600 dp or more). */
    public static boolean isTablet(Context context) {
        // A null context counts as a phone.
        return context != null && context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }

    public static int getScreenHeight(Context context) {
        // Needs a non-null context; the height comes from the current display metrics, in pixels.
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** Whether the device has a hinge angle sensor (a foldable). */
    public static boolean hasHingeAngleSensor(Context context) {
        if (context == null) {
            return false;
        }
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor manager or no default hinge sensor gives false.
        return manager != null && manager.getDefaultSensor(Sensor.TYPE_HINGE_ANGLE) != null;
    }

    public static int dpToPx(float dp) {
        // Uses the system display metrics, not those of a context.
        return dpToPixels(dp);
    }

    /** The width of one letter tile in the list: the list's inner width over as many 48 dp columns as fit. */
    public static int getColumnWidth(Context context, View list) {
        // The list's width minus its left and right padding.
        int width = list.getWidth() - list.getPaddingLeft() - list.getPaddingRight();
        int minimum = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics()));
        // Before layout the width is 0 or less, so the minimum tile width is returned.
        if (width <= 0) {
            return minimum;
        }
        // At density 2 the minimum is 96 px; an inner width of 500 px fits 5 columns, giving 100
        // px each. The leftover space is shared out, so tiles are never narrower than 48 dp.
        int columns = Math.max(1, width / minimum);
        return width / columns;
    }

    public static boolean isDarkMode(Context context) {
        return isDarkTheme(context);
    }

    /** The id of a drawable resource by name; 0 when there is none. */
    public static int getDrawableId(Context context, String name) {
        if (context == null || name == null) {
            return 0;
        }
        // getIdentifier looks the name up at run time and returns 0 when nothing matches.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    public static int getDrawableId2(Context context, String name) {
        return getDrawableId(context, name);
    }

    /** Tints the drawable (mutated, so other users of the same drawable keep their colour). */
    public static void tintDrawable(Drawable drawable, int color) {
        if (drawable != null) {
            DrawableCompat.setTint(drawable.mutate(), color);
        }
    }

    // =========================================================================
    // Time
    // =========================================================================

    public static long getCurrentTimeMillis() {
        return getTrueTimeMillis();
    }

    public static Calendar getNowCalendar() {
        return getCurrentCalendar();
    }

    /** A calendar for a moment to count down to (set by the caller). */
    public static Calendar getTargetCalendar() {
        // A plain Calendar.getInstance, so it starts at the current time until the caller sets it.
        return Calendar.getInstance();
    }

    public static long getStartOfDayMillis() {
        return getTodayMillis();
    }

    public static long getDayStart(long timeMillis) {
        return startOfDay(timeMillis);
    }

    /** Today's local day number (see millisToDays). */
    public static long getCurrentDay() {
        // Widened to long; otherwise the same value as getTodayDayIndex.
        return getTodayDayIndex();
    }

    /** Local midnight starting a day number (the inverse of millisToDays). */
    public static long getDaysInMillis(int day) {
        // Day 0 starts at UTC midnight, 1970-01-01; the long DAY_MILLIS keeps the product from
        // overflowing an int.
        long utc = day * DAY_MILLIS;
        // Subtracts the offset in force at that UTC instant: day 19000 at UTC+2 gives 19000 ×
        // 86400000 − 7200000.
        return utc - TimeZone.getDefault().getOffset(utc);
    }

    // =========================================================================
    // Content on the device, account and build
    // =========================================================================

    /** Whether the words course (2) of the open course is on the device (else the words tab offers the download). */
    public static boolean needsLevelUnlock(Context context) {
        // A null context gives false before any access check.
        return context != null && new AccessChecker(context).hasAccess(2, getLanguageId(context));
    }

    /** Whether the phrases course (3) of the open course is on the device (else the phrases tab offers the download). */
    public static boolean isLevelsAccessible(Context context) {
        return context != null && new AccessChecker(context).hasAccess(3, getLanguageId(context));
    }

    /**
     * The stored access state of a course type (1 alphabet, 2 words, 3 phrases) in a language, as
     * AccessChecker keeps it: 2 ready, 3 locked, 5 needs download... The caller raises it with
     * the premium / purchase state it holds.
     */
    public static int getGameAccessState(Context context, int type, int languageId) {
        AccessChecker checker = new AccessChecker(context);
        // Alphabet access is read for the language alone.
        if (type == 1) {
            return checker.getState(languageId, false);
        }
        // Words and phrases are checked at the course type's first level, with group 0.
        return checker.checkAccess(languageId, type, 0, getDefaultLevelId(context, type), false);
    }

    /** The course type the user last opened (AppPreferences "last_app": 1 alphabet, 2 words, 3 phrases). */
    public static int getCurrentAppType(Context context) {
        return AppPreferences.getLastApp(context);
    }

    /**
     * Whether the signed-in user's data are synced with the cloud: the user's local databases
     * are set up (AppPreferences.hasUserAccess, set once UserDataSync.clearLocalDatabases has
     * switched to the user). Every cloud read and write checks it first.
     */
    public static boolean shouldShowUpsell(Context context) {
        return context != null && AppPreferences.hasUserAccess(context);
    }

    /** The connection type: 0 none, 1 mobile data, 2 Wi-Fi (see getUserLanguage). */
    public static int getConnectionType(Context context) {
        return getUserLanguage(context);
    }

    /** The saved position of the "more" menu list (AppPreferences.getMoreMenuScrollY). */
    public static int getMoreMenuScrollY(Context context) {
        return AppPreferences.getMoreMenuScrollY(context);
    }

    /** Whether a user is signed in (see isActivityReady). */
    public static boolean hasAccount(Context context) {
        return isActivityReady(context);
    }

    public static boolean isAccountActive(Context context) {
        return isActivityReady(context);
    }

    /** The app can be debugged (a debug build). */
    public static boolean isDebugEnabled(Context context) {
        // FLAG_DEBUGGABLE is set in the application info of debug builds.
        return context != null && (context.getApplicationInfo().flags & android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** Build switches: this is no test build and no demo build. */
    public static final boolean TEST_BUILD = false;
    /**
     * Both switches are compile-time constants, so a branch on them is fixed when the app is
     * built.
     */
    public static final boolean DEMO_MODE = false;

    public static boolean isTestBuild() {
        return TEST_BUILD;
    }

    public static boolean isDemoMode() {
        return DEMO_MODE;
    }

    /** Creates the folder and its parents when missing; whether it exists afterwards. */
    public static boolean createDirectory(String path) {
        java.io.File folder = new java.io.File(path);
        // An existing folder is accepted without creating it; mkdirs returns false when it cannot
        // create the path, for example when a file of that name exists.
        return folder.isDirectory() || folder.mkdirs();
    }

    // =========================================================================
    // Product ids (the catalogue the billing flow sells)
    // =========================================================================

    public static final String HINTS_PRODUCT_PREFIX = "com.fel.all.gamepackage";

    /** The hint packages (consumable): com.fel.all.gamepackage, ...gamepackage1..4. */
    public static boolean isHintsProduct(String sku) {
        // A prefix test, so the plain package id and all its numbered variants count.
        return sku != null && sku.startsWith(HINTS_PRODUCT_PREFIX);
    }

    /** Lifetime (one-time) premium products, for one course or for all. */
    public static boolean isLifetimeProduct(String sku) {
        // PRODUCT_PREFIX is declared further down, which a method body may refer to freely.
        // contains matches both the one-course and the all-course lifetime ids.
        return sku != null && sku.startsWith(PRODUCT_PREFIX) && sku.contains("premium.lifetime");
    }

    /** Lifetime premium for the one course it was bought for: com.fel.one.premium.lifetime[.NNoff]. */
    public static boolean isOneLifetimeProduct(String sku) {
        // A prefix test, so the discounted ".NNoff" variants count too.
        return sku != null && sku.startsWith("com.fel.one.premium.lifetime");
    }

    /** Lifetime premium for all courses: com.fel.premium.lifetime[.NNoff]. */
    public static boolean isAllLifetimeProduct(String sku) {
        // Does not match the one-course ids, whose prefix has ".one" in it.
        return sku != null && sku.startsWith("com.fel.premium.lifetime");
    }

    /** Subscriptions for one course: com.fel.one.subscription[.12month] and the family plan com.fel.one.family. */
    public static boolean isOneSubscriptionProduct(String sku) {
        // The subscriptions are matched by prefix and the family plan by the exact id.
        return sku != null && (sku.startsWith("com.fel.one.subscription") || sku.equals("com.fel.one.family"));
    }

    /** The discounted lifetime offers (…lifetime.NNoff), listed beside their full-price product. */
    public static boolean isPackageListed(String sku) {
        // The pattern needs a dot, digits and "off" at the very end: a ".30off" lifetime id
        // matches, the plain lifetime id does not.
        return isLifetimeProduct(sku) && sku.matches(".*\\.\\d+off$");
    }

    /** Products bought for one course only. */
    public static List<String> getOneLanguageProductIds() {
        // A new fixed-size list on each call; add and remove on it throw.
        return Arrays.asList("com.fel.one.subscription", "com.fel.one.subscription.12month", "com.fel.one.family",
                "com.fel.one.premium.lifetime", "com.fel.one.premium.lifetime.10off", "com.fel.one.premium.lifetime.20off",
                "com.fel.one.premium.lifetime.30off", "com.fel.one.premium.lifetime.40off", "com.fel.one.premium.lifetime.50off",
                "com.fel.one.premium.lifetime.60off", "com.fel.one.premium.lifetime.70off");
    }

    /** The subscription products queried from the store. */
    public static List<String> getSubscriptionProductIds() {
        return Arrays.asList("com.fel.one.subscription", "com.fel.one.subscription.12month", "com.fel.one.family",
                "com.fel.all.subscription", "com.fel.all.subscription.12month", "com.fel.all.subscription.1month.trial",
                "com.fel.all.family");
    }

    /** The one-time (lifetime) products queried from the store. */
    public static List<String> getAllListedIds() {
        List<String> ids = new ArrayList<>();
        // Keeps only the one-course lifetime ids and then appends the three all-course lifetime
        // ids, so both kinds are queried together.
        for (String sku : getOneLanguageProductIds()) {
            if (isLifetimeProduct(sku)) {
                ids.add(sku);
            }
        }
        ids.add("com.fel.premium.lifetime");
        ids.add("com.fel.premium.lifetime.30off");
        ids.add("com.fel.premium.lifetime.50off");
        return ids;
    }

    /** A purchase that restoring brings back: any of this app's products except the consumable hint packages. */
    public static boolean isRestorableProduct(String sku) {
        // Any id with the app's prefix, except the consumable hint packages; ids with any other
        // prefix are not restored.
        return isKnownSku(sku) && !isHintsProduct(sku);
    }

    /** Whether a subscription (not a lifetime product or hint package) is among the recorded purchases. */
    public static boolean hasAnySubscription(Context context) {
        Set<String> purchases = AppPreferences.getUserPurchases(context);
        if (purchases == null) {
            return false;
        }
        for (String sku : purchases) {
            // Only exact ids in getSubscriptionProductIds count, so lifetime purchases and hint
            // packages never make this true.
            if (getSubscriptionProductIds().contains(sku)) {
                return true;
            }
        }
        return false;
    }

    /** The kind AppPreferences.getLastProductId records for a lifetime purchase (1 is a subscription). */
    public static final int PRODUCT_KIND_LIFETIME = 2;

    public static int getLifetimeProductId() {
        return PRODUCT_KIND_LIFETIME;
    }

    /** A price in micros (1,000,000 = 1 unit) as money in the currency, e.g. ("EUR", 59990000) gives "€59.99". */
    public static String formatMicros(String currencyCode, long micros) {
        // Formats in the device locale, so the separators and symbol position follow the device.
        java.text.NumberFormat format = java.text.NumberFormat.getCurrencyInstance(Locale.getDefault());
        try {
            if (currencyCode != null && !currencyCode.isEmpty()) {
                // An unknown currency code throws IllegalArgumentException, which is caught, so
                // the locale's own currency is kept.
                format.setCurrency(java.util.Currency.getInstance(currencyCode));
            }
        } catch (IllegalArgumentException ignored) {
        }
        // Dividing by 1,000,000.0 keeps the cents: 59990000 micros gives 59.99.
        return format.format(micros / 1000000.0);
    }

    /** The whole price of a plan, formatted in its currency. */
    public static String getPriceTotal(Context context, String currencyCode, long priceMicros) {
        return formatMicros(currencyCode, priceMicros);
    }

    /** The price of a plan of the given months per month, formatted in its currency. */
    public static String getPricePerMonth(Context context, String currencyCode, long priceMicros, int months) {
        // Integer division of the micros: 119990000 over 12 months gives 9999166 micros, shown as
        // 10.00 in most currencies. Zero or negative months show the whole price.
        return formatMicros(currencyCode, months > 0 ? priceMicros / months : priceMicros);
    }

    /** The price per period of `periods` periods, formatted in its currency. */
    public static String getPricePerPeriod(Context context, String currencyCode, long priceMicros, int periods) {
        return getPricePerMonth(context, currencyCode, priceMicros, periods);
    }

    /** The percentage the offer price is below the regular price (0 when it is not lower). */
    public static int discountPercent(long regularMicros, long offerMicros) {
        // A missing regular price, or an offer that is not cheaper, gives 0.
        if (regularMicros <= 0 || offerMicros >= regularMicros) {
            return 0;
        }
        // Rounded to the nearest whole percent: a regular price of 100 and an offer of 70 (in
        // micros) give 30.
        return (int) Math.round((regularMicros - offerMicros) * 100.0 / regularMicros);
    }

    /** The saving of a yearly plan against twelve months of the monthly plan, in percent. */
    public static int calculateSubsDiscount(Context context, long monthlyMicros, long yearlyMicros) {
        // A monthly 9.99 × 12 = 119.88 against a yearly 59.99 gives round(49.96) = 50.
        return discountPercent(monthlyMicros * 12, yearlyMicros);
    }

    // =========================================================================
    // Products
    // =========================================================================

    /** Prefix of every product id of this app. */
    public static final String PRODUCT_PREFIX = "com.fel.";

    /** Products that unlock every course at once. */
    public static final java.util.List<String> ALL_COURSES_PRODUCT_IDS = Arrays.asList(
            "com.fel.all.subscription", "com.fel.all.subscription.12month", "com.fel.all.subscription.1month.trial",
            "com.fel.all.family", "com.fel.premium.lifetime", "com.fel.premium.lifetime.30off",
            "com.fel.premium.lifetime.50off");

    /** Whether the id is one of this app's products. */
    public static boolean isKnownSku(String sku) {
        // Any id with the prefix counts, including ids that are in none of the lists here.
        return sku != null && sku.startsWith(PRODUCT_PREFIX);
    }

    /** The all-courses products, which are no longer offered once the user has bought anything. */
    public static java.util.List<String> getCombinedIdsB() {
        // Returns the shared constant list itself; Arrays.asList allows set() but not add or
        // remove.
        return ALL_COURSES_PRODUCT_IDS;
    }

    /** A user with no stored purchase. */
    public static boolean isFreeUser(Context context) {
        Set<String> purchases = AppPreferences.getUserPurchases(context);
        // A null set (nothing ever stored) and an empty set both mean no purchase.
        return purchases == null || purchases.isEmpty();
    }

    /** The premium games 209 (words) and 304 (phrases), which the dark-mode and retry checks leave out. */
    public static final Set<Integer> EXCLUDED_GAME_IDS = new HashSet<>(Arrays.asList(209, 304));

    public static boolean isNotExcludedId(int gameId) {
        return !EXCLUDED_GAME_IDS.contains(gameId);
    }

    /** Languages written in a script other than Latin. */
    public static final Set<String> NON_LATIN_LANGUAGES = new HashSet<>(Arrays.asList(
            "ar", "he", "iw", "fa", "ur", "hi", "bn", "ne", "th", "ja", "zh", "ko", "ru", "uk", "bg",
            "be", "mk", "sr", "el", "ka", "am", "km", "kk", "mn"));

    /** Keyboard hints are offered for courses in a language written in the Latin script. */
    public static boolean isKeyboardHintSupported(int course) {
        LocaleTable.LocaleEntry entry = getLocaleTable().getLocale(course);
        // An id missing from the table gives false.
        if (entry == null) {
            return false;
        }
        Locale locale = Locale.forLanguageTag(entry.getTag());
        // An explicit script subtag decides first: "sr-Latn" counts as Latin although "sr" is in
        // NON_LATIN_LANGUAGES.
        if (!locale.getScript().isEmpty()) {
            return "Latn".equals(locale.getScript());
        }
        // Without a script subtag, the language code is looked up in NON_LATIN_LANGUAGES.
        return !NON_LATIN_LANGUAGES.contains(locale.getLanguage());
    }

    // =========================================================================
    // Units and text
    // =========================================================================

    public static int dpToPixels(float dp) {
        // Rounded to the nearest pixel: 48 dp at density 2.75 gives 132 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public static float pixelsToDp(float pixels) {
        // Not rounded; the inverse of dpToPixels apart from its rounding.
        return pixels / Resources.getSystem().getDisplayMetrics().density;
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // UTF-8 bytes, so the hash of a non-ASCII text does not depend on the platform
            // charset.
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                // %02x prints each byte as two lower-case hex digits of its unsigned value, so the
                // result always has 32 characters.
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            // Any failure, including a null text, returns "".
            return "";
        }
    }

    // =========================================================================
    // Added for the callers (utils3)
    // =========================================================================

    // ---- Billing: products, prices, purchase checks ----

    /**
     * The profile id passed with a purchase (the obfuscated profile id of the billing flow): the
     * course language id for a product bought for one course, "0" for the others.
     * getLanguageIdFromAccount reads it back.
     */
    public static String getProfileId(Context context, String productId) {
        // Only one-course products carry a language id: a one-course subscription bought while
        // course 24 is open gives "24", an all-course product gives "0".
        boolean oneCourse = isOneLifetimeProduct(productId) || isOneSubscriptionProduct(productId);
        return oneCourse ? String.valueOf(getLanguageId(context, true)) : "0";
    }

    /** The profile id of a subscription purchase (see getProfileId); the period and offer do not change it. */
    public static String getSubscriptionProfileId(Context context, String productId, String period, String offerType) {
        return getProfileId(context, productId);
    }

    /** The language id a purchase's profile id holds (0 for an all-courses product); -1 when it holds none. */
    public static int getLanguageIdFromAccount(String profileId) {
        if (profileId == null) {
            return -1;
        }
        try {
            // Trimmed before parsing: " 24 " gives 24, while "-3" and "abc" give -1.
            int id = Integer.parseInt(profileId.trim());
            return id >= 0 ? id : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** Purchases are restored from the store (on unless the remote config turns it off). */
    public static boolean isRestoreEnabled(Context context) {
        return new ConfigLoader().isRestoreEnabled(context);
    }

    /** Lifetime purchases are checked again against the store (on unless the remote config turns it off). */
    public static boolean isLifetimeCheckEnabled(Context context) {
        return new ConfigLoader().isLifetimeCheckEnabled(context);
    }

    /** Payment failures are reported to the server (remote config, off by default). */
    public static boolean canReportPaymentErrors(Context context) {
        return new ConfigLoader().canReportPaymentErrors(context);
    }

    /** The {hints, fish} a hint package gives (ConfigLoader.getCoinAmounts); {0, 0} for another product. */
    public static int[] getHintPackageAmounts(Context context, String sku) {
        int[] amounts = new ConfigLoader().getCoinAmounts(context).forProduct(sku);
        // null, or fewer than two values, becomes {0, 0}, so indexes 0 and 1 always exist.
        return amounts != null && amounts.length >= 2 ? amounts : new int[2];
    }

    /** A price in micros formatted in its currency (see formatMicros). */
    public static String formatPrice(Context context, String currencyCode, long priceMicros) {
        return formatMicros(currencyCode, priceMicros);
    }

    /** The price of a product per month (its whole price for a one-time product). */
    public static long monthlyMicros(Plan.BillingProduct product) {
        int months = product.getPeriodMonths();
        // 59.99 over 12 months is about 5.00 a month; a period of 0 months, as for a one-time
        // product, keeps the whole price.
        return months > 0 ? product.getPriceMicros() / months : product.getPriceMicros();
    }

    /**
     * The saving of a plan against another, in percent, compared per month: a yearly plan against
     * the monthly one, or an offer against its base plan of the same period. 0 when either is
     * missing or the second is not cheaper.
     */
    public static int calculateSubsDiscount(Context context, Plan.BillingProduct regular, Plan.BillingProduct offer) {
        if (regular == null || offer == null) {
            return 0;
        }
        // Both sides are brought to a monthly price first, so a yearly plan can be set against a
        // monthly one.
        return discountPercent(monthlyMicros(regular), monthlyMicros(offer));
    }

    /** The saving of a lifetime offer against the full-price lifetime plan, in percent. */
    public static int calculateLifetimeDiscount(Plan base, Plan offer) {
        // Any missing plan or billing product gives 0.
        if (base == null || offer == null || base.getBillingProduct() == null || offer.getBillingProduct() == null) {
            return 0;
        }
        // Whole prices are compared here, not monthly ones.
        return discountPercent(base.getBillingProduct().getPriceMicros(), offer.getBillingProduct().getPriceMicros());
    }

    /**
     * The text of a buy button for a product: the free trial, the discount or the price it
     * offers; "Get Premium" when there is no product.
     */
    public static String getPremiumMessage(Context context, Plan.BillingProduct product) {
        if (product == null) {
            return context.getString(R.string.utils3_premium_get);
        }
        // Fixed order: a trial wins over a discount, and a discount wins over the plain price.
        if (product.getTrialDays() > 0) {
            return context.getString(R.string.utils3_premium_trial, product.getTrialDays());
        }
        if (product.getDiscountPercent() > 0) {
            return context.getString(R.string.utils3_premium_discount, product.getDiscountPercent());
        }
        // A missing or empty price falls back to the generic text.
        String price = product.getFormattedPrice();
        return price != null && !price.isEmpty() ? context.getString(R.string.utils3_premium_price, price)
                : context.getString(R.string.utils3_premium_get);
    }

    /** One of three premium titles (index 0..2, drawn once by the caller) for a product that is not owned. */
    public static String getPremiumMessageWithIndex(Context context, Plan.BillingProduct product, int index) {
        // Only 1 and 2 pick other titles; any other value, including an out-of-range one, gives
        // title 0.
        switch (index) {
            case 1:
                return context.getString(R.string.utils3_premium_title_1);
            case 2:
                return context.getString(R.string.utils3_premium_title_2);
            default:
                return context.getString(R.string.utils3_premium_title_0);
        }
    }

    /**
     * The dashboard offer banner's texts for the offered product: {title, description (null for
     * none), button}. A lifetime offer gets the lifetime title; the description is the discount.
     */
    public static String[] getOfferTexts(Context context, Plan.BillingProduct product, boolean lifetime) {
        String title = context.getString(lifetime ? R.string.utils3_offer_title_lifetime : R.string.utils3_offer_title);
        // null when there is no discount, which callers read as having no description.
        String description = product != null && product.getDiscountPercent() > 0
                ? context.getString(R.string.utils3_offer_discount, product.getDiscountPercent()) : null;
        // The trial wording is used only when the product has a trial; otherwise a fixed button
        // text is shown.
        String button = product != null && product.getTrialDays() > 0
                ? getPremiumMessage(context, product) : context.getString(R.string.utils3_offer_button);
        return new String[]{title, description, button};
    }

    /** The premium tools tab is open to users with premium access to the open course; others see the premium intro. */
    public static boolean hasToolsAccess(Context context) {
        // BillingManager is asked about the open course's id.
        return context != null && BillingManager.getInstance(context).isPurchased(getLanguageId(context));
    }

    /** The store tab shows its badge while an offer is active. */
    public static boolean hasStoreBadge(Context context) {
        return context != null && new OfferManager(context).hasAnyOffer();
    }

    /**
     * The "access ends" warning of the store: the course's access has an end date (a subscription
     * or trial in force) that is at most WARNING_STORE_DAYS away, and the warning was not closed
     * within the last day.
     */
    public static boolean shouldShowWarningStore(Context context, LessonState state) {
        // An expire type of 0 or a date that is not positive means the access does not end, so
        // there is no warning.
        if (context == null || state == null || state.getExpireType() == 0 || state.getExpireDate() <= 0) {
            return false;
        }
        long now = getCurrentTime();
        long left = state.getExpireDate() - now;
        // With 2 days left and the last dismissal 30 hours ago, both tests pass; with 4 days left
        // the first test fails. The day count is multiplied in long arithmetic because DAY_MILLIS
        // is long.
        return left > 0 && left <= WARNING_STORE_DAYS * DAY_MILLIS
                && now - AppPreferences.getWarningStoreDismissTime(context) > DAY_MILLIS;
    }

    public static final int WARNING_STORE_DAYS = 3;

    /** The store warning's text: the end date when it is known. */
    public static String getWarningStoreMessage(Context context, int expireType, String expireDate) {
        return expireDate != null && !expireDate.isEmpty()
                ? context.getString(R.string.utils3_warning_store_date, expireDate)
                : context.getString(R.string.utils3_warning_store);
    }

    /** A trial can still be taken by a user with no purchase; the You tab badges it. */
    public static boolean isFreeAccessAvailable(Context context) {
        // Both must hold: no recorded purchase, and the free trial marked available in
        // AppPreferences.
        return context != null && isFreeUser(context)
                && AppPreferences.isPurchaseAvailable(context, "com.fel.one.subscription", "freetrial");
    }

    // ---- Remote config values ----

    /** The points the member card needs (remote config "member_card_points", 20,000 by default). */
    public static int getStoredInt(Context context) {
        return new ConfigLoader().getInt(context, "member_card_points", 20000);
    }

    /** Google credential sign-in is switched off by the remote config ("credential_sign_in_disabled"). */
    public static boolean isCredentialSignInDisabled(Context context) {
        return new ConfigLoader().getBoolean(context, "credential_sign_in_disabled");
    }

    /** Session reporting (the Clarity stand-in) runs when the remote config turns it on. */
    public static boolean isReportingEnabled(Context context) {
        return new ConfigLoader().isClarityEnabled(context);
    }

    // ---- Courses ----

    /**
     * The courses the user learns (CourseRepository.getAllCourses), named in the interface language,
     * the selected course first (CourseListAdapter binds position 0 as the selected course's header).
     */
    public static ArrayList<CourseItem> getLearningLanguages(Context context) {
        ArrayList<CourseItem> items = new ArrayList<>();
        if (context == null) {
            return items;
        }
        int selected = getLanguageId(context);
        for (Integer id : new CourseRepository(context).getAllCourses()) {
            // The selected course is inserted at index 0 and the others are appended, so courses
            // [16, 24, 55] with 24 selected give [24, 16, 55]. The Integer id is unboxed for the
            // comparison, so equal values always match.
            items.add(id == selected ? 0 : items.size(), new CourseItem(id, getLanguageTitle(context, id)));
        }
        return items;
    }

    /**
     * The courses the user could still add: the languages of FEL_Main other than the native
     * language and the courses already chosen, named in the interface language.
     */
    public static ArrayList<CourseItem> getUnownedLanguages(Context context) {
        ArrayList<CourseItem> items = new ArrayList<>();
        if (context == null) {
            return items;
        }
        ArrayList<Integer> owned = new CourseRepository(context).getAllCourses();
        int nativeId = getSavedLanguageId(context);
        MainDatabase db = MainDatabase.getDatabase(context);
        // The native language is left out in the SQL; a missing database gives an empty list.
        Cursor cursor = db != null ? db.rawQuery("Select LanguageID from Languages where LanguageID <> ? order by LanguageID", args(nativeId)) : null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                // Courses the user already has are filtered out in Java with contains on the
                // Integer list.
                if (!owned.contains(id)) {
                    items.add(new CourseItem(id, getLanguageTitle(context, id)));
                }
            }
            cursor.close();
        }
        return items;
    }

    /**
     * After the course or the native language changed: the dashboard's course pages are marked
     * for reloading (AppPreferences.resetDashTabApps), so they read the new course.
     */
    public static void resetPreferences(Context context) {
        if (context != null) {
            AppPreferences.resetDashTabApps(context);
        }
    }

    /** After a course change: the account's list of courses is stored again (UserDataSync.uploadCourseStatistics). */
    public static void saveCourseCounts(Context context) {
        // Uploads only when the user's data are set up for syncing.
        if (context != null && shouldShowUpsell(context)) {
            new UserDataSync().uploadCourseStatistics(context);
        }
    }

    /** The course types a language offers, in tab order: 1 alphabet (when it has one), 2 words, 3 phrases (when they have levels). */
    public static ArrayList<Integer> getAvailableTabs(Context context, int languageId) {
        ArrayList<Integer> apps = new ArrayList<>();
        // The alphabet tab depends on its availability flag, and words and phrases on having any
        // level: a language with words only gives [2].
        if (hasAlphabet(context, languageId)) {
            apps.add(1);
        }
        if (getCourseLevelCount(context, 2, languageId) > 0) {
            apps.add(2);
        }
        if (getCourseLevelCount(context, 3, languageId) > 0) {
            apps.add(3);
        }
        return apps;
    }

    /** Whether the user has learning progress in the open course (any progress row of its alphabet, words or phrases). */
    public static boolean hasLearningData(Context context) {
        if (context == null) {
            return false;
        }
        SqlDatabase db = DatabaseProvider2.getInstance(context);
        String[] language = args(getLanguageId(context));
        // || stops at the first table with a row, so the phrases and alphabet counts are read only
        // when needed.
        return queryInt(db, "Select count(*) from progressWords where languageID = ?", language, 0) > 0
                || queryInt(db, "Select count(*) from progressPhrases where languageID = ?", language, 0) > 0
                || queryInt(db, "Select count(*) from progressAbc where languageID = ?", language, 0) > 0;
    }

    /** A new learner of the course: no progress yet (hands-free then shows completed words too). */
    public static boolean isNewUserStage(Context context, int gameType) {
        // True exactly when hasLearningData is false.
        return !hasLearningData(context);
    }

    /** Words (and phrases) waiting for spaced repetition in the open course. */
    public static int getSpacedRepeatCount(Context context) {
        if (context == null) {
            return 0;
        }
        SqlDatabase db = DatabaseProvider2.getInstance(context);
        String[] language = args(getLanguageId(context));
        // A row is waiting when it is active, has entered a repetition cycle and is not marked
        // known; the counts of the two tables are added.
        String where = " where languageID = ? and activityState != 0 and activityCycle > 0 and isKnow != 1";
        return queryInt(db, "Select count(*) from progressWords" + where, language, 0)
                + queryInt(db, "Select count(*) from progressPhrases" + where, language, 0);
    }

    /** The placement test has been finished for the selected course (wpActivity stores its language at the end). */
    public static boolean isPlacementDone(Context context) {
        // Compared for equality with the selected course, so a test finished for another course
        // does not count.
        return context != null && AppPreferences.getPlacementLanguage(context) == getSelectedCourseId(context);
    }

    /** The placement test needs a course with more than one words level to place the learner in. */
    public static boolean isPlacementAvailable(Context context) {
        // A course with 0 or 1 words level gives false.
        return context != null && getCourseLevelCount(context, 2, getSelectedCourseId(context)) > 1;
    }

    /** The words content of the course the placement test is about to place (the selected one) is not on the device yet. */
    public static boolean needsPlacementDownload(Context context) {
        // If the selected language's words database cannot be attached, the content counts as not
        // on the device.
        return context != null && !getDatabaseForType(context, 2).attachDatabase(context, "Words_" + getSelectedCourseId(context));
    }

    /** A guest (no signed-in account) is asked to register. */
    public static boolean needsRegistration(Context context) {
        return !isActivityReady(context);
    }

    /** 1 for a signed-in account, 0 for a guest. */
    public static int getAccountState(Context context) {
        return isActivityReady(context) ? 1 : 0;
    }

    // ---- Content: words, phrases, games ----

    /**
     * Runs a query over the content database of the course type (2 words, 3 phrases) whose first
     * column is an item id (the Words_/Phrases_ databases it names are attached first): the
     * number of distinct ids and their comma-separated list for an SQL "in (...)".
     */
    public static WordSet queryTranslationIds(Context context, int type, String query) {
        SqlDatabase db = getDatabaseForType(context, type == 3 ? 3 : 2);
        // Every "Words_N." or "Phrases_N." schema prefix in the query is attached first, so the
        // query may join several per-language databases.
        java.util.regex.Matcher attached = Pattern.compile("\\b((?:Words|Phrases)_\\d+)\\.").matcher(query != null ? query : "");
        while (attached.find()) {
            db.attachDatabase(context, attached.group(1));
        }
        // A LinkedHashSet drops repeated ids and keeps first-seen order: ids 5, 3, 5 give count 2
        // and "5,3".
        java.util.LinkedHashSet<String> ids = new java.util.LinkedHashSet<>();
        // The query runs without bound parameters, so it must arrive complete; a null query gives
        // count 0 and an empty list.
        Cursor cursor = query != null ? db.rawQuery(query) : null;
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!cursor.isNull(0)) {
                    ids.add(cursor.getString(0));
                }
            }
            cursor.close();
        }
        return new WordSet(ids.size(), TextUtils.join(",", ids));
    }

    /** The word ids of game words (or of ids given as numbers or text). */
    public static ArrayList<Integer> toWordIdList(ArrayList<?> words) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (words != null) {
            for (Object word : words) {
                // Mixed input is accepted: GameWord objects give their word id, numbers are
                // truncated by intValue, and other objects are parsed from their text.
                if (word instanceof GameWord) {
                    ids.add(((GameWord) word).getWordId());
                } else if (word instanceof Number) {
                    ids.add(((Number) word).intValue());
                } else if (word != null) {
                    // Text that is not a number, and null entries, are skipped: ["7", 3.9, "x"]
                    // gives [7, 3].
                    try {
                        ids.add(Integer.parseInt(String.valueOf(word).trim()));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        return ids;
    }

    /** Game words of the course type (2 words, 3 phrases) for the given ids. */
    public static ArrayList<GameWord> toCourseEntries(int type, String[] ids) {
        ArrayList<GameWord> words = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                try {
                    // Each id is trimmed and parsed; a null entry or a non-number throws a
                    // RuntimeException, which is caught, and the entry is skipped.
                    words.add(new GameWord(Integer.parseInt(id.trim()), type));
                } catch (RuntimeException ignored) {
                }
            }
        }
        return words;
    }

    /**
     * Whether the content a list of words needs is on the device, for the download screen: 0 it
     * is; when it is not (the course's Words_/Phrases_ database), 1 on Wi-Fi, 3 on mobile data
     * (both offer the download), 2 offline (nothing can be done).
     */
    public static int getDownloadStatus(Context context, int languageId, ArrayList<?> wordIds) {
        // Always checks the words content (type 2).
        return getResourceStatus(context, 2, languageId, wordIds);
    }

    /** As getDownloadStatus, for the content of a course type (2 words, 3 phrases). */
    public static int getResourceStatus(Context context, int type, int languageId, ArrayList<?> wordIds) {
        boolean phrases = type == 3;
        if (getDatabaseForType(context, phrases ? 3 : 2).attachDatabase(context, (phrases ? "Phrases_" : "Words_") + languageId)) {
            return 0;
        }
        // The connection types 0 none, 1 mobile and 2 Wi-Fi are renumbered here: Wi-Fi (2) becomes
        // status 1 and mobile (1) becomes status 3.
        switch (getUserLanguage(context)) {
            case 2:
                return 1;
            case 1:
                return 3;
            default:
                return 2;
        }
    }

    /** The presentations (content items) of the given word ids, for an items download. */
    public static ArrayList<Integer> getPresentationItems(Context context, int languageId, ArrayList<?> itemList) {
        return presentationsOf(context, 2, itemList);
    }

    /** As getPresentationItems, for a mixed list of words and phrases (the placement test). */
    public static ArrayList<Integer> getPresentationItemsAlt(Context context, int languageId, ArrayList<?> itemList) {
        ArrayList<Integer> items = presentationsOf(context, 2, itemList);
        // Word presentations come first, then phrase presentations that are not already in the
        // list.
        for (Integer id : presentationsOf(context, 3, itemList)) {
            if (!items.contains(id)) {
                items.add(id);
            }
        }
        return items;
    }

    public static ArrayList<Integer> presentationsOf(Context context, int type, ArrayList<?> itemList) {
        ArrayList<Integer> presentations = new ArrayList<>();
        // The ids come from toWordIdList, so only integers reach the SQL text they are joined
        // into.
        String ids = TextUtils.join(",", toWordIdList(itemList));
        // No context, or no readable id, returns an empty list without querying.
        if (context == null || ids.isEmpty()) {
            return presentations;
        }
        // The type goes straight to getDatabaseForType: 3 reads PhraseID from the phrases
        // database, any other type reads WordID.
        Cursor cursor = getDatabaseForType(context, type).rawQuery("Select PresentationID from Presentations where "
                + (type == 3 ? "PhraseID" : "WordID") + " in (" + ids + ")");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                presentations.add(cursor.getInt(0));
            }
            cursor.close();
        }
        return presentations;
    }

    /** The topic of a word (type 2) or phrase (3); 0 when it is in none. */
    public static int getTopicId(Context context, int type, int itemId) {
        // Follows the item to its presentations, their group relations and the groups, and takes
        // the smallest TopicID when the item is in several topics; none gives 0.
        return queryInt(getDatabaseForType(context, type == 3 ? 3 : 2),
                "Select TopicID from Groups where GroupID in (Select GroupID from GroupRelations where PresentationID in "
                        + "(Select PresentationID from Presentations where " + (type == 3 ? "PhraseID" : "WordID") + " = ?)) order by TopicID limit 1",
                args(itemId), 0);
    }

    /** The position of a topic among the course type's topics (its OrderID; 0 when unknown): the colour theme of the game. */
    public static int getLevelPosition(Context context, int languageId, int type, int topicId) {
        // Only words and phrases have topics here.
        if (type != 2 && type != 3) {
            return 0;
        }
        return queryInt(getDatabaseForType(context, type), "Select OrderID from Topics where TopicID = ?", args(topicId), 0);
    }

    /** How many words (type 2) or phrases (3) of the given levels ("1,2") the user has played in the course. */
    public static int getLevelProgress(Context context, int type, int languageId, String levels) {
        // The level list must look like "1" or "1, 2, 3" (digits and commas only) before it goes
        // into the SQL text; anything else returns 0.
        if (context == null || levels == null || !levels.matches("\\d+(\\s*,\\s*\\d+)*")) {
            return 0;
        }
        boolean phrases = type == 3;
        ArrayList<Integer> ids = new ArrayList<>();
        // First collects the item ids of every group in those levels from the content database.
        Cursor cursor = getDatabaseForType(context, phrases ? 3 : 2).rawQuery("Select " + (phrases ? "PhraseID" : "WordID")
                + " from Presentations where PresentationID in (Select PresentationID from GroupRelations where GroupID in"
                + " (Select GroupID from Groups where LevelID in (" + levels + ")))");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            cursor.close();
        }
        // Levels with no items give 0 without reading the progress table.
        if (ids.isEmpty()) {
            return 0;
        }
        // Then counts the course's progress rows for those ids with gamesPlayedStatus above 0; the
        // ids are integers joined into the text.
        return queryInt(DatabaseProvider2.getInstance(context), "Select count(*) from " + TimeCalculator.getTableName(phrases ? 3 : 2)
                + " where languageID = ? and gamesPlayedStatus > 0 and p_WP_ID in (" + TextUtils.join(",", ids) + ")", args(languageId), 0);
    }

    /** Whether a word (type 2) or phrase (3) is marked known in a course. */
    public static boolean isWordKnown(Context context, int languageId, int type, int itemId) {
        // Only isKnow exactly 1 counts, and only in the given course's rows.
        return queryInt(DatabaseProvider2.getInstance(context), "Select count(*) from " + TimeCalculator.getTableName(type == 3 ? 3 : 2)
                + " where languageID = ? and p_WP_ID = ? and isKnow = 1", args(languageId, itemId), 0) > 0;
    }

    /** Marks a word (type 2) or phrase (3) known or not known in a course (its progress row is made when missing). */
    public static void updateProgressRecord(Context context, int languageId, int type, int itemId, boolean known) {
        SqlDatabase db = DatabaseProvider2.getInstance(context);
        String table = TimeCalculator.getTableName(type == 3 ? 3 : 2);
        android.content.ContentValues values = new android.content.ContentValues();
        // Every call sets changed to 1 and the timestamp to now, along with isKnow.
        values.put("isKnow", known ? 1 : 0);
        values.put("changed", 1);
        values.put("timestamp", getCurrentTime());
        // update returns the number of rows changed; 0 means the progress row is missing, so it is
        // inserted with the same values plus its key columns.
        if (db.update(table, values, "languageID = ? and p_WP_ID = ?", args(languageId, itemId)) <= 0) {
            values.put("languageID", languageId);
            values.put("p_WP_ID", itemId);
            db.insert(table, null, values);
        }
    }

    /**
     * The flowers and bees an answer earns: {flowers, bees}. A right answer at the first try
     * (rightAnswer 1) earns FLOWERS_PER_WORD flowers the first time the word is answered right in
     * that game (its bit is not yet in gamesBestAnswerStatus), and one bee every time; other
     * answers earn nothing.
     */
    public static int[] getUnlockCosts(Context context, int appId, int circleId, int gameId, int wordId, String word, int rightAnswer) {
        if (context == null || rightAnswer != 1) {
            return new int[]{0, 0};
        }
        // Any appId other than 3 is treated as words.
        int type = appId == 3 ? 3 : 2;
        int bit = getCategoryFlag(type, gameId);
        // With no progress row the status reads as 0, so a first right answer earns flowers for
        // any game that has a bit.
        int best = queryInt(DatabaseProvider2.getInstance(context), "Select gamesBestAnswerStatus from " + TimeCalculator.getTableName(type)
                + " where languageID = ? and p_WP_ID = ?", args(getLanguageId(context), wordId), 0);
        // Game 208 in a words course has bit 4. A status of 3 (bits 1 and 2) leaves that bit free
        // and gives {10, 1}; a status of 7 gives {0, 1}. A game without a bit never earns flowers,
        // but still earns the bee.
        int flowers = bit != 0 && (best & bit) == 0 ? FLOWERS_PER_WORD : 0;
        return new int[]{flowers, 1};
    }

    public static final int FLOWERS_PER_WORD = 10;

    /** 1 for a game that counts in the course type's progress (it has a bit in the progress masks), 0 for the others. */
    public static int getCategoryType(int type, int gameId) {
        // Type 1 is treated as words here.
        return getGameIds(type == 3 ? 3 : 2).contains(gameId) ? 1 : 0;
    }

    /** The typing games (write the article, write the word, type the translation), which open the soft keyboard. */
    public static boolean isAlternateAlphabetId(int gameId) {
        return gameId == 218 || gameId == 219 || gameId == 310;
    }

    /** The words course (2) has the extra review section (articles). */
    public static boolean isSpecialGame(int appId) {
        return appId == 2;
    }

    /** The name of a game (by its id); the vocabulary or all-games round of a circle id; null for an unknown id. */
    public static String getGameTitle(Context context, int appId, int gameId) {
        int res;
        // Word and phrase games with the same role, such as 208 and 302, share a title; the game
        // id alone decides, not appId.
        switch (gameId) {
            case 201: case 301: res = R.string.utils3_game_vocabulary; break;
            case 216: case 312: res = R.string.utils3_game_all; break;
            case 202: res = R.string.utils3_game_find_image; break;
            case 208: case 302: res = R.string.utils3_game_choose_word; break;
            case 209: case 304: res = R.string.utils3_game_list; break;
            case 212: res = R.string.utils3_game_match; break;
            case 213: res = R.string.utils3_game_choice; break;
            case 214: case 303: res = R.string.utils3_game_phrase; break;
            case 217: res = R.string.utils3_game_true_false; break;
            case 218: res = R.string.utils3_game_write_article; break;
            case 219: res = R.string.utils3_game_write_word; break;
            case 305: res = R.string.utils3_game_translate_listen; break;
            case 306: res = R.string.utils3_game_translate_choose; break;
            case 307: res = R.string.utils3_game_translate_match; break;
            case 308: res = R.string.utils3_game_translate_quiz; break;
            case 309: res = R.string.utils3_game_translate_order; break;
            case 310: res = R.string.utils3_game_translate_type; break;
            case 311: res = R.string.utils3_game_translate_speak; break;
            default: return null;
        }
        // A null context returns null, even for a known id.
        return context != null ? context.getString(res) : null;
    }

    /** The games of a course type as selectable rows: selected when chosen for learning (all when none is chosen yet). */
    public static ArrayList<ListItem> getGameItems(Context context, int type) {
        ArrayList<ListItem> items = new ArrayList<>();
        // An empty chosen list marks every game as selected.
        List<Integer> chosen = AppPreferences.getLearnGames(context);
        int position = 0;
        for (int gameId : getGameIds(type)) {
            String title = getGameTitle(context, type, gameId);
            // Rows are numbered by their place in bit order; a game without a title shows its id
            // instead.
            items.add(new ListItem(gameId, position++, "", title != null ? title : String.valueOf(gameId),
                    chosen.isEmpty() || chosen.contains(gameId)));
        }
        return items;
    }

    /**
     * The games of a course type whose progress counts for the practice lists: the games chosen
     * for learning (all of the type when none is chosen), as game items of the circle.
     */
    public static ArrayList<GameItem> loadGameItems(Context context, int languageId, int type, int circleGameId, int category, AppSettings settings, int mode) {
        ArrayList<GameItem> items = new ArrayList<>();
        for (ListItem item : getGameItems(context, type)) {
            // Only selected rows become GameItems, each with its own empty list; the language,
            // category, settings and mode arguments do not change the result.
            if (item.isSelected()) {
                items.add(new GameItem(type, item.getId(), circleGameId, item.getTitle(), new ArrayList<>()));
            }
        }
        return items;
    }

    /**
     * Whether the sounds of a level of a course type are missing on the device (AuthActivity then
     * marks the level for download, as it does with hasMissingImages): a sample of three of the
     * level's sounds is looked for under files/SoundsDirectory/&lt;Words|Phrases&gt;/&lt;language&gt;/.
     * Level 1 ships with the app.
     */
    public static boolean areSoundsDownloaded(Context context, int languageId, int type, int levelId) {
        // Level 1 is never reported as missing.
        if (levelId == 1) {
            return false;
        }
        // A random sample of at most three of the level's AudioIDs keeps the check short, so
        // repeated calls may look at different files.
        Cursor cursor = getDatabaseForType(context, type).rawQuery("Select AudioID from Presentations where PresentationID in"
                + " (Select PresentationID from GroupRelations where GroupID in (Select GroupID from Groups where LevelID = ?))"
                + " order by random() limit 3", args(levelId));
        // No cursor also counts as missing.
        if (cursor == null) {
            return true;
        }
        int found = 0;
        int count = cursor.getCount();
        // For words of language 24, files are looked for as
        // files/SoundsDirectory/Words/24/<AudioID>.zip.
        String folder = context.getFilesDir().getAbsolutePath() + "/SoundsDirectory/" + getContentFolder(type) + languageId + "/";
        while (cursor.moveToNext()) {
            if (new java.io.File(folder + cursor.getInt(0) + ".zip").exists()) {
                found++;
            }
        }
        cursor.close();
        // Counts as missing when the level has no sound in the table or when any sampled file is
        // absent: 2 of 3 found counts as missing.
        return count == 0 || found != count;
    }

    /** A media row of the alphabet content (a rule): {InfoS1, InfoS2}, "" for missing values. */
    public static String[] getMediaInfoPair(Context context, int mediaId) {
        // Starts from two empty strings, so a missing row or a NULL column still returns a
        // two-element array.
        String[] pair = {"", ""};
        Cursor cursor = AlphabetDatabase.getInstance(context).rawQuery("Select InfoS1, InfoS2 from Media where MediaID = ?", args(mediaId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                pair[0] = cursor.isNull(0) ? "" : cursor.getString(0);
                pair[1] = cursor.isNull(1) ? "" : cursor.getString(1);
            }
            cursor.close();
        }
        return pair;
    }

    /**
     * The challenge keyboard of a language: its letters (FEL_Main Languages.UpCase) in rows of
     * KEYBOARD_ROW letters, each row ended by '@', the last one by '#' (the backspace key).
     */
    public static String getKeyboardAlphabet(Context context, int languageId) {
        String letters = queryString(MainDatabase.getDatabase(context), "Select UpCase from Languages where LanguageID = ?", args(languageId), "");
        StringBuilder keyboard = new StringBuilder();
        // Spaces are removed, and the letters are split into code points rather than chars, so
        // letters outside the Basic Multilingual Plane stay whole.
        int[] codePoints = letters.replace(" ", "").codePoints().toArray();
        for (int i = 0; i < codePoints.length; i++) {
            keyboard.appendCodePoint(codePoints[i]);
            // An '@' goes after every tenth letter except the last: 23 letters give rows of 10, 10
            // and 3, and exactly 20 letters get no '@' after the twentieth.
            if ((i + 1) % KEYBOARD_ROW == 0 && i + 1 < codePoints.length) {
                keyboard.append('@');
            }
        }
        // The '#' is always appended, even to an empty alphabet.
        return keyboard.append('#').toString();
    }

    public static final int KEYBOARD_ROW = 10;

    /** Letters sorted in the alphabetical order of the course language. */
    public static ArrayList sortCharacters(Context context, ArrayList characters) {
        // Sorts a copy, so the caller's list is not changed; a null list gives an empty result.
        ArrayList sorted = new ArrayList(characters != null ? characters : new ArrayList());
        Locale locale = getLocaleForLanguage(getLanguageId(context));
        // A Collator for the course language orders letters the way that language does: in
        // Swedish, Ä comes after Z. Elements are compared by their String.valueOf text.
        final java.text.Collator collator = java.text.Collator.getInstance(locale != null ? locale : Locale.getDefault());
        java.util.Collections.sort(sorted, (a, b) -> collator.compare(String.valueOf(a), String.valueOf(b)));
        return sorted;
    }

    /** Punctuation that ends or opens a sentence, removed before answers are compared. */
    public static final List<String> END_SIGNS = Arrays.asList(".", "!", "?", "…", "¿", "¡", "。", "？", "！", "؟");
    /** Punctuation inside a text, replaced by a space in search queries. */
    public static final List<String> MIDDLE_SIGNS = Arrays.asList(",", ";", ":", "\"", "«", "»", "„", "“", "”", "(", ")", "–", "—", "、", "،");

    /** The sentence signs of a language (see END_SIGNS). */
    public static ArrayList<String> getEndSigns(Context context, int languageId) {
        // A fresh copy on each call, the same for every language.
        return new ArrayList<>(END_SIGNS);
    }

    /** The in-text signs of a language as regular expressions (see MIDDLE_SIGNS). */
    public static ArrayList<String> getMiddleSigns(Context context, int languageId) {
        ArrayList<String> signs = new ArrayList<>();
        for (String sign : MIDDLE_SIGNS) {
            // Pattern.quote makes characters such as ( and ) match literally inside a regular
            // expression.
            signs.add(Pattern.quote(sign));
        }
        return signs;
    }

    /** The in-text signs as one regular expression ("a|b"); null when there are none. */
    public static String getMiddleSignsPattern(Context context, int languageId) {
        ArrayList<String> signs = getMiddleSigns(context, languageId);
        // Joins the quoted signs into one alternation; MIDDLE_SIGNS is never empty, so null does
        // not occur here.
        return signs.isEmpty() ? null : TextUtils.join("|", signs);
    }

    // ---- Favourites and search ----

    /** The table of a favourite list (FavoriteRepository.toTable). */
    public static String getFavoriteFid(Context context, String fid) {
        return FavoriteRepository.toTable(fid);
    }

    /** The favourite lists of the open course. */
    public static ArrayList<FavoriteEntry> getFavorites(Context context) {
        return new FavoriteRepository(context, getLanguageId(context)).getFavorites();
    }

    public static FavoriteEntry getFavorite(Context context, String fid) {
        // A new repository for the open course on each call.
        return new FavoriteRepository(context, getLanguageId(context)).getFavorite(fid);
    }

    /** Keeps a search query among the search suggestions of the course type, unless it is there already. */
    public static void addIfMissing(Context context, int type, String query, boolean fromInput) {
        if (context == null || query == null || query.trim().isEmpty()) {
            return;
        }
        // Blank queries were rejected above, and a query already stored is not added a second
        // time.
        if (!AppPreferences.getSearchSuggestions(context, type).contains(query)) {
            AppPreferences.addSearchSuggestion(context, type, query);
        }
    }

    // ---- Account ----

    /** The analytics name of the sign-in method (AppPreferences.getUserSignInType). */
    public static String getLoginProviderName(Context context) {
        // Turns the stored sign-in type into a provider name; 0 or any unlisted value gives
        // "anonymous".
        switch (AppPreferences.getUserSignInType(context)) {
            case 1: return "microsoft.com";
            case 2: return "yahoo.com";
            case 3: return "google.com";
            case 4: return "facebook.com";
            case 5: return "password";
            case 6: return "playgames.google.com";
            case 7: return "apple.com";
            default: return "anonymous";
        }
    }

    /** With no username stored, the signed-in account's name (its display name) is taken as the username. */
    public static void syncUsernameFromCloud(Context context) {
        if (context == null) {
            return;
        }
        String stored = AppPreferences.getUsername(context);
        // A stored, non-empty username is never overwritten.
        if (stored != null && !stored.isEmpty()) {
            return;
        }
        x_2 user = FirebaseAuth.getInstance().getCurrentUser();
        // Anonymous users and empty display names leave the username unset.
        if (user != null && !user.isAnonymous() && user.getDisplayName() != null && !user.getDisplayName().isEmpty()) {
            AppPreferences.setUserNormalName(context, user.getDisplayName());
        }
    }

    /** The profile has no username: it is fetched from the account (syncUsernameFromCloud). */
    public static void handleMissingUsername(Activity activity) {
        syncUsernameFromCloud(activity);
    }

    /** Signing out: the account session ends and the reports no longer name the user. */
    public static void clearUserSession(Context context) {
        // Signs out first; the crash-report user id is cleared even without a context.
        FirebaseAuth.getInstance().signOut();
        // The empty string clears the id in crash reports, and analytics gets null below.
        CrashReporter.getInstance().setUserId("");
        if (context != null) {
            FirebaseAnalytics.getInstance(context).setUserId(null);
        }
    }

    /**
     * The consent choices (AppPreferences.isConsentSettingsEnabled 1..4: analytics storage, ad
     * storage, ad user data, ad personalisation) given to analytics; collection runs only with
     * the analytics consent.
     */
    public static void updateAnalyticsConsent(Context context) {
        if (context == null) {
            return;
        }
        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(context);
        java.util.Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new java.util.EnumMap<>(FirebaseAnalytics.ConsentType.class);
        FirebaseAnalytics.ConsentType[] types = {FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentType.AD_STORAGE,
                FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentType.AD_PERSONALIZATION};
        // Consent keys 1 to 4 map to the four types in array order, so key 2 sets AD_STORAGE; each
        // becomes GRANTED or DENIED.
        for (int i = 0; i < types.length; i++) {
            consent.put(types[i], AppPreferences.isConsentSettingsEnabled(context, i + 1)
                    ? FirebaseAnalytics.ConsentStatus.GRANTED : FirebaseAnalytics.ConsentStatus.DENIED);
        }
        analytics.setConsent(consent);
        // Collection as a whole follows key 1, the analytics-storage consent.
        analytics.setAnalyticsCollectionEnabled(AppPreferences.isConsentSettingsEnabled(context, 1));
    }

    /**
     * Mail to an address (a mail app opens with the subject), or, when the first text is no
     * address, a message shown to the user (title, message) - the account screens report every
     * refusal this way.
     */
    public static void sendEmail(Context context, String addressOrTitle, String subjectOrMessage) {
        if (context == null) {
            return;
        }
        // The first text decides: a valid email address sends mail, with the second text as both
        // subject and chooser title.
        if (addressOrTitle != null && EMAIL_PATTERN.matcher(addressOrTitle).matches()) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + addressOrTitle));
            intent.putExtra(Intent.EXTRA_SUBJECT, subjectOrMessage);
            // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a context that is not an
            // activity.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(Intent.createChooser(intent, subjectOrMessage));
            } catch (RuntimeException e) {
                CrashReporter.getInstance().recordException(e);
            }
            return;
        }
        Activity activity = getActivity(context);
        // Otherwise a message dialog with the first text as its title, shown only on a live
        // activity.
        if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
            new MessageDialog().showDialog(activity, addressOrTitle, subjectOrMessage);
        }
    }

    /**
     * Uploads the profile pictures (files/big.png and files/normal.png) to the account's storage
     * folder "profile/&lt;uid&gt;/" for a signed-in, non-anonymous user when online. big.png's
     * upload goes on to store the picture's address (DownloadUrlSuccessListener, steps 1 and 3
     * of AppPreferences.setProfileImagesUploaded), normal.png's marks step 2. With restart the
     * steps start again from none.
     */
    public static void loadProfileImages(Activity activity, boolean restart) {
        // Only an AuthActivity supplies the user, and nothing is attempted offline.
        if (!(activity instanceof com.norvotix.activities.AuthActivity) || getUserLanguage(activity) == 0) {
            return;
        }
        final x_2 user = ((com.norvotix.activities.AuthActivity) activity).getCurrentUser();
        if (user == null || user.isAnonymous()) {
            return;
        }
        // Upload steps are recorded per user database, so each account on the device keeps its own
        // progress.
        final String userDb = AppPreferences.getCurrentUserDb(activity);
        if (restart) {
            AppPreferences.resetProfileImagesUploaded(activity, userDb);
        }
        // The folder uses getCorrectUid, the same key the user's cloud data are stored under.
        String folder = "profile/" + getCorrectUid(activity, user) + "/";
        StorageReference root = FirebaseStorage.getInstance("gs://storage.example").getReference();
        java.io.File big = new java.io.File(activity.getFilesDir(), "big.png");
        // A picture is uploaded only when its file exists and its step is not yet recorded, so a
        // call after both succeeded uploads nothing.
        if (big.exists() && !AppPreferences.isProfileImagesUploaded(activity, userDb, 1)) {
            StorageReference ref = root.child(folder + "big.png");
            // Only a success listener is attached, so a failed upload leaves its step unset and a
            // later call tries again.
            ref.putFile(Uri.fromFile(big)).addOnSuccessListener(new DownloadUrlSuccessListener(activity, userDb, ref, user));
        }
        java.io.File normal = new java.io.File(activity.getFilesDir(), "normal.png");
        if (normal.exists() && !AppPreferences.isProfileImagesUploaded(activity, userDb, 2)) {
            root.child(folder + "normal.png").putFile(Uri.fromFile(normal)).addOnSuccessListener(snapshot -> {
                // The step is recorded only while the activity is not finishing.
                if (!activity.isFinishing()) {
                    AppPreferences.setProfileImagesUploaded(activity, userDb, 2, true);
                }
            });
        }
    }

    /** The deep-link request for a shared link: the link's parameter (key = value), its preview title, description and image. */
    public static JSONObject buildDeepLinkJson(Context context, String key, String value, String title, String description, String imageUrl) {
        JSONObject payload = new JSONObject();
        try {
            JSONObject data = new JSONObject();
            // ("lesson", "12", ...) puts {"lesson":"12"} under "data".
            data.put(key, value);
            payload.put("data", data);
            payload.put("title", title);
            payload.put("description", description);
            payload.put("image", imageUrl);
            // The package name is added only when there is a context; a JSONException keeps
            // whatever was put before it.
            if (context != null) {
                payload.put("package", context.getPackageName());
            }
        } catch (org.json.JSONException ignored) {
        }
        return payload;
    }

    // ---- Notifications, store, start ----

    /** The notification channels, texts and reminders (PreferenceHelper.setup). */
    public static void setupNotifications(Context context) {
        new PreferenceHelper().setup(context);
    }

    /** Turns all notifications on or off (PreferenceHelper's "all" switch). */
    public static void setNotificationSettings(Context context, boolean enabled) {
        if (context != null) {
            new PreferenceHelper().setNotificationEnabled(context, null, enabled);
        }
    }

    /** Opens the system's notification settings of the app. */
    public static void openNotificationSettings(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        // EXTRA_APP_PACKAGE tells the settings screen which app to show.
        intent.putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            // If no screen can handle the intent, the exception is recorded rather than thrown.
            context.startActivity(intent);
        } catch (RuntimeException e) {
            CrashReporter.getInstance().recordException(e);
        }
    }

    /** Opens the app's page in the store app, or in the browser when there is no store app. */
    public static void openStoreListing(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (android.content.ActivityNotFoundException e) {
            Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
            // The web intent copies the flags, including NEW_TASK for a context that is not an
            // activity.
            web.setFlags(intent.getFlags());
            try {
                context.startActivity(web);
            } catch (RuntimeException ignored) {
            }
        }
    }

    /**
     * The rate dialog's "yes": Play's in-app review; once its flow is done the rate state is set
     * (MoreMenuFragment's onResume then drops the rate item). Without the review service (no Play
     * Store) the store page opens instead.
     */
    public static void refreshRemoteToken(final Context context) {
        // The in-app review flow needs an activity, so other contexts open the store page instead.
        if (!(context instanceof Activity)) {
            openStoreListing(context);
            return;
        }
        final com.google.android.play.core.review.ReviewManager manager = com.google.android.play.core.review.ReviewManagerFactory.create(context);
        // requestReviewFlow is asynchronous; when it fails, the store page opens.
        manager.requestReviewFlow().addOnCompleteListener(request -> {
            if (request.isSuccessful()) {
                // The rate state is set once the launched flow completes, whether or not the user
                // actually rated.
                manager.launchReviewFlow((Activity) context, request.getResult()).addOnCompleteListener(flow -> AppPreferences.setRateAppState(context));
            } else {
                openStoreListing(context);
            }
        });
    }

    /** The rating is asked for until the user has rated (AppPreferences.isRateAppState). */
    public static boolean shouldShowRatePrompt(Context context) {
        return context != null && !AppPreferences.isRateAppState(context);
    }

    /**
     * The score screen follows a game that earned a score, unless the session was closed early; a
     * score it has already shown (ScoreEndFragment keeps it) is not shown again, so its OK leads on.
     */
    public static boolean shouldShowScore(Context context, boolean unlocked, int score) {
        // A score of 0, or a session closed early, always gives false; a score of 120 right after
        // ScoreEndFragment stored 120 also gives false.
        return !unlocked && score > 0 && score != AppPreferences.getInt(context, AppPreferences.userKey(context, "score_shown"), 0);
    }

    /** A count rounded down to a multiple of 10 (the rate-app reward steps). */
    public static int roundToBucket(int count) {
        // 37 gives 30 and 9 gives 0; zero and negative counts give 0.
        return count > 0 ? count - count % 10 : 0;
    }

    /** A number rounded half up to the given decimals: (0.756, 2) gives 0.76. */
    public static float roundFloat(float value, int decimals) {
        // Float.toString avoids the float's binary error, so 0.755f rounds up to 0.76 instead of
        // down. The result is a float again and may not hold exactly those decimals.
        return new java.math.BigDecimal(Float.toString(value)).setScale(decimals, java.math.RoundingMode.HALF_UP).floatValue();
    }

    /** The main screen was started afresh (in this process); MainActivity clears it once its first resume is done. */
    public static void setFreshStart(Context context, boolean fresh) {
        AppPreferences.putBoolean(context, "fresh_start", fresh);
    }

    /** The first start of the main screen in this process: marked fresh, and the first start and first open times kept. */
    public static void onFreshStart(Context context) {
        if (context != null) {
            setFreshStart(context, true);
            // The first-start time is written only when it is not yet set.
            AppPreferences.setFirstStartAppTimestampIfUnset(context);
            AppPreferences.setFirstOpenAppTimestamp(context, getTrueTimeMillis());   // kept once; the trial offer a day later reads it
        }
    }

    /** A download may start now: the device is online. */
    public static boolean isDownloadAllowed(Context context) {
        return isNetworkAvailable(context);
    }

    // ---- Game timing and views ----

    /**
     * How long a game waits after an answer before the next round: the word's sound, then a pause
     * of half a second after a right answer at the first try, or of 1.5 s after a mistake plus
     * reading time for the word shown, so the right answer can be read.
     */
    public static long computeSoundDuration(Context context, long soundDuration, String word, int answer) {
        // A negative sound duration counts as 0.
        long wait = Math.max(0L, soundDuration);
        // A 1200 ms sound gives 1700 ms after a right answer at the first try.
        if (answer == 1) {
            return wait + 500L;
        }
        // After a mistake on "Hund": 1200 + 1500 + 4 × 50 = 2900 ms; a null word adds no reading
        // time.
        return wait + 1500L + (word != null ? 50L * word.length() : 0L);
    }

    /** The hands-free pause of the course type being played (AppPreferences.getHandsFreePause, seconds), in millis. */
    public static long getTimeoutMillis(Context context) {
        // The pause is stored per course and course type; 2.5 s gives 2500 ms, rounded to the
        // nearest millisecond.
        return Math.round(AppPreferences.getHandsFreePause(context, getLanguageId(context), getCurrentAppType(context)) * 1000.0);
    }

    /** The total duration of an animation's frames, in millis. */
    public static int getTotalSize(AnimationDrawable animation) {
        int total = 0;
        if (animation != null) {
            // Adds up each frame's duration, so 10 frames of 40 ms give 400; a null animation
            // gives 0.
            for (int i = 0; i < animation.getNumberOfFrames(); i++) {
                total += animation.getDuration(i);
            }
        }
        return total;
    }

    /** Where a view lies inside another (its ancestor), in pixels: {left, top}. */
    public static int[] getRelativeLocation(View root, View view) {
        int[] rootLocation = new int[2];
        int[] viewLocation = new int[2];
        // Both positions are read in window coordinates, so their difference is the offset even
        // across scrolled parents; both views must be attached to the same window.
        root.getLocationInWindow(rootLocation);
        view.getLocationInWindow(viewLocation);
        return new int[]{viewLocation[0] - rootLocation[0], viewLocation[1] - rootLocation[1]};
    }

    /** Padding {left, top, right, bottom} of a promo step row; the challenge row (key 1) has none. */
    public static int[] getLevelLimits(boolean compact, int key) {
        return new int[]{0, 0, 0, 0};
    }

    /** The bee animation (a Lottie file of the assets) for a progress of 0..1: five steps. */
    public static String getBeeAnimationFile(float progress) {
        // Progress is scaled to 0..4, truncated and clamped: 0.49 gives step 1, 0.99 gives 3, and
        // only 1.0 or more gives 4. Negative progress gives 0.
        int step = Math.max(0, Math.min(4, (int) (progress * 4)));
        return "bee_progress_" + step + ".json";
    }

    /** Mode 1 shows the activity full screen (the system bars hidden). */
    public static void applyScreenMode(Activity activity, int mode) {
        if (activity == null) {
            return;
        }
        // FLAG_FULLSCREEN hides the status bar; any other mode clears the flag.
        if (mode == 1) {
            activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            applyDefaultScreenMode(activity);
        }
    }

    /** The activity with its system bars (not full screen). */
    public static void applyDefaultScreenMode(Activity activity) {
        if (activity != null) {
            activity.getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /** Fades the text out, changes it, and fades it in again, in duration millis. */
    public static void crossFadeText(final TextView view, final String text, final int duration) {
        if (view == null) {
            return;
        }
        // With animations off, the text changes at once.
        if (shouldDisableAnimations()) {
            view.setText(text);
            return;
        }
        // Each half takes duration / 2 in integer division, so 301 gives 150 ms each; the new text
        // is set while the view is invisible.
        view.animate().alpha(0f).setDuration(duration / 2).withEndAction(() -> {
            view.setText(text);
            view.animate().alpha(1f).setDuration(duration / 2).start();
        }).start();
    }

    /** The text's colour goes from the first colour to the second and back, in duration millis. */
    public static void animateTextColorBlink(Context context, final TextView view, int fromColorRes, int toColorRes, long duration) {
        if (context == null || view == null) {
            return;
        }
        // ofArgb blends each colour channel on its own.
        ValueAnimator animator = ValueAnimator.ofArgb(ContextCompat.getColor(context, fromColorRes), ContextCompat.getColor(context, toColorRes));
        animator.setDuration(Math.max(1L, duration / 2));
        // One reverse repeat plays from the first colour to the second and back. Each half takes
        // duration / 2 (at least 1 ms), and the text ends on the first colour.
        animator.setRepeatCount(1);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        // The update listener sets the colour on each frame; it keeps the view referenced until
        // the animation ends.
        animator.addUpdateListener(animation -> view.setTextColor((Integer) animation.getAnimatedValue()));
        animator.start();
    }

    /** The view's background goes from the first drawable to the second, then to the third, in duration millis. */
    public static void crossfadeLoop(Context context, final View view, int firstRes, int secondRes, final int thirdRes, final int duration) {
        if (context == null || view == null) {
            return;
        }
        final Drawable first = ContextCompat.getDrawable(context, firstRes);
        final Drawable second = ContextCompat.getDrawable(context, secondRes);
        final Drawable third = ContextCompat.getDrawable(context, thirdRes);
        // A missing drawable stops the method before anything on the view changes.
        if (first == null || second == null || third == null) {
            return;
        }
        // The first transition runs for half the duration.
        TransitionDrawable toSecond = new TransitionDrawable(new Drawable[]{first, second});
        view.setBackground(toSecond);
        toSecond.startTransition(duration / 2);
        // Posted after that half, the second transition runs from the second drawable to the
        // third, which stays as the view's background.
        view.postDelayed(() -> {
            TransitionDrawable toThird = new TransitionDrawable(new Drawable[]{second, third});
            view.setBackground(toThird);
            toThird.startTransition(duration / 2);
        }, duration / 2);
    }

    /** Draws attention to a view: it pulses (grows and shrinks) the given number of times. */
    public static void scheduleViewAnimation(Context context, final View view, final int times) {
        // A null view, a count of 0 or less, or animations switched off leave the view as it is.
        if (view == null || times <= 0 || shouldDisableAnimations()) {
            return;
        }
        // Scaling to 1.15 times around the view's centre keeps it in place while it pulses.
        android.view.animation.ScaleAnimation pulse = new android.view.animation.ScaleAnimation(1f, 1.15f, 1f, 1.15f,
                android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f, android.view.animation.Animation.RELATIVE_TO_SELF, 0.5f);
        pulse.setDuration(300);
        pulse.setStartOffset(500);
        // Each pulse is one grow and one shrink, so n pulses need 2n runs, hence a repeat count of
        // 2n − 1: 3 pulses take 6 × 300 ms after the 500 ms delay.
        pulse.setRepeatCount(times * 2 - 1);
        pulse.setRepeatMode(android.view.animation.Animation.REVERSE);
        view.startAnimation(pulse);
    }
}
