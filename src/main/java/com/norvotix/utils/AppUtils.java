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
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;

import app.dialogs.MessageDialog;
import app.integrity.LocaleTable;
import app.integrity.LocaleUtils;
import auth.credential.x_2;
import models.DebounceResult;

/**
 * Static helpers shared by the whole app: the current course and interface language, clocks and
 * day numbers, network state, the signed-in user, fragment transactions and small text helpers.
 * Language ids are the numeric codes of {@link LocaleTable} (16 = English).
 */
public abstract class AppUtils {
    public static final long DAY_MILLIS = 86400000L;

    /** Country codes of the European Union member states. */
    public static final Set<String> EU_COUNTRIES = new HashSet<>(Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE"));

    /** Characters a uid may not hold when it is used as a key in the cloud database path. */
    public static final Pattern INVALID_KEY_CHARS = Pattern.compile("[.#$\\[\\]/]");

    public static final Pattern EMAIL_PATTERN = Pattern.compile(
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+");

    private static LocaleTable localeTable;

    // =========================================================================
    // Courses and languages
    // =========================================================================

    /** The course (language being learned) the user has open; the build's default course when none is stored. */
    public static int getLanguageId(Context context) {
        return getLanguageId(context, true);
    }

    /**
     * The stored current course of the signed-in profile. With withDefault, a missing value (-1)
     * gives the build's default course instead.
     */
    public static int getLanguageId(Context context, boolean withDefault) {
        int course = AppPreferences.getCurrentCourseCode(context);
        if (course == -1 && withDefault) {
            course = getResourceInt(context);
        }
        return course;
    }

    /** The user's native language, which is also the interface language the app restores. */
    public static int getSavedLanguageId(Context context) {
        return AppPreferences.getNativeLanguageCodeOrDefault(context);
    }

    /** The build's default language id (an integer resource, 16 = English without a context). */
    public static int getResourceInt(Context context) {
        return context != null ? context.getResources().getInteger(R.integer.default_language_id) : 16;
    }

    /** Whether this build offers a single course (a boolean resource). */
    public static boolean isBooleanResourceTrue(Context context) {
        return context != null && context.getResources().getBoolean(R.bool.single_course_app);
    }

    public static synchronized LocaleTable getLocaleTable() {
        if (localeTable == null) {
            localeTable = new LocaleTable();
        }
        return localeTable;
    }

    /** The BCP 47 tag of a language id ("en-GB" for 16); the default language's tag for an unknown id. */
    public static String getLanguageCode(Context context, int languageId) {
        LocaleTable.LocaleEntry entry = getLocaleTable().getLocale(languageId);
        if (entry == null) {
            entry = getLocaleTable().getLocale(getResourceInt(context));
        }
        return entry != null ? entry.getTag() : "en";
    }

    public static Locale parseLocale(String languageTag) {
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
        for (int i = 0; i < table.localeMap.size(); i++) {
            Locale entry = Locale.forLanguageTag(table.localeMap.valueAt(i).getTag());
            if (entry.getLanguage().equals(locale.getLanguage())) {
                if (entry.getCountry().equals(locale.getCountry())) {
                    return table.localeMap.keyAt(i);
                }
                if (languageOnly == -1) {
                    languageOnly = table.localeMap.keyAt(i);
                }
            }
        }
        return languageOnly;
    }

    /** The language id of the device's locale; the build's default language when the table lacks it. */
    public static int getDeviceLanguage(Context context) {
        Locale locale = context != null
                ? context.getResources().getConfiguration().getLocales().get(0)
                : Locale.getDefault();
        int id = getLanguageIdForLocale(locale);
        return id != -1 ? id : getResourceInt(context);
    }

    /**
     * Which of the two onboarding orders applies: 1 for an English device (native language first),
     * 2 otherwise (course first). The onboarding callers name the value 1 "isEnglish".
     */
    public static int getSettingValue(Context context) {
        Locale locale = context != null
                ? context.getResources().getConfiguration().getLocales().get(0)
                : Locale.getDefault();
        return "en".equals(locale.getLanguage()) ? 1 : 2;
    }

    /** Sets the interface language to the given language id, app-wide. */
    public static void applyLocale(Context context, int languageId) {
        Locale locale = parseLocale(getLanguageCode(context, languageId));
        LocaleUtils.setAppLocale(locale);
        if (context != null && locale != null) {
            Resources resources = context.getApplicationContext() != null
                    ? context.getApplicationContext().getResources() : context.getResources();
            Configuration config = new Configuration(resources.getConfiguration());
            config.setLocale(locale);
            config.setLayoutDirection(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    /** Wraps an activity's base context so that it uses the saved interface language. */
    public static Context applyLocale(Context base) {
        if (base == null) {
            return null;
        }
        Locale locale = LocaleUtils.appLocale != null ? LocaleUtils.appLocale
                : parseLocale(getLanguageCode(base, getSavedLanguageId(base)));
        if (locale == null) {
            return base;
        }
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        config.setLayoutDirection(locale);
        return base.createConfigurationContext(config);
    }

    // =========================================================================
    // Appearance
    // =========================================================================

    /** The night-mode setting ("dm"): 1 dark, 0 light, -1 (unset) follows the system. */
    public static void applyNightMode(Context context) {
        int nightMode = AppPreferences.getSettingValue(context, 0, "dm");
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
            return false;
        }
        int nightMode = AppPreferences.getSettingValue(context, 0, "dm");
        if (nightMode == 1 || nightMode == 0) {
            return nightMode == 1;
        }
        int uiMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return uiMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /** True when the system has animations switched off (animator duration scale 0). */
    public static boolean shouldDisableAnimations() {
        return !ValueAnimator.areAnimatorsEnabled();
    }

    // =========================================================================
    // Country
    // =========================================================================

    /** The stored country code, else the device locale's country. */
    public static String getCountryCode(Context context) {
        String country = context != null ? AppPreferences.getCountryCode(context) : "";
        if (country == null || country.isEmpty()) {
            country = Locale.getDefault().getCountry();
        }
        return country;
    }

    /** Whether the user's country is Moldova. */
    public static boolean isMoldovaIncluded(Context context) {
        return "MD".equalsIgnoreCase(getCountryCode(context));
    }

    /** Whether the user's country is in the European Union. */
    public static boolean isEuCountry(Context context) {
        return EU_COUNTRIES.contains(getCountryCode(context).toUpperCase(Locale.ROOT));
    }

    // =========================================================================
    // Time
    // =========================================================================

    public static long getTrueTimeMillis() {
        return System.currentTimeMillis();
    }

    public static long getCurrentTime() {
        return getTrueTimeMillis();
    }

    /** A calendar in the default time zone set to now. */
    public static Calendar getCurrentCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTrueTimeMillis());
        return calendar;
    }

    /** Local midnight at the start of today. */
    public static long getTodayMillis() {
        return startOfDay(getTrueTimeMillis());
    }

    /** Local midnight at the start of the day holding the given time. */
    public static long startOfDay(long timeMillis) {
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
        long local = timeMillis + TimeZone.getDefault().getOffset(timeMillis);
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
            return 0;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null || manager.getActiveNetwork() == null) {
            return 0;
        }
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        if (capabilities == null) {
            return manager.getActiveNetworkInfo() != null && manager.getActiveNetworkInfo().isConnected()
                    ? (manager.isActiveNetworkMetered() ? 1 : 2) : 0;
        }
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) || manager.isActiveNetworkMetered()) {
            return 1;
        }
        return 2;
    }

    public static boolean isNetworkAvailable(Context context) {
        return getUserLanguage(context) != 0;
    }

    // =========================================================================
    // User
    // =========================================================================

    /** Whether a user is signed in on this device (sign-in stores the user id, sign-out clears it). */
    public static boolean isActivityReady(Context context) {
        return context != null && AppPreferences.getCurrentUserId(context) != null;
    }

    /** Whether a uid can be used as a key in the cloud database path: not empty, none of . # $ [ ] /. */
    public static boolean isValidName(String uid) {
        return uid != null && !uid.isEmpty() && !INVALID_KEY_CHARS.matcher(uid).find();
    }

    /** A uid made usable as a database key: the forbidden characters become '_'. */
    public static String transformUid(String uid) {
        return uid == null ? null : INVALID_KEY_CHARS.matcher(uid).replaceAll("_");
    }

    /**
     * The uid the user's cloud data is stored under: the one saved at sign-in (which may come from
     * the ID token when the account's uid is not a valid key), else the account's own uid.
     */
    public static String getCorrectUid(Context context, x_2 user) {
        String saved = context != null ? AppPreferences.getCurrentUserId(context) : null;
        if (isValidName(saved)) {
            return saved;
        }
        return user != null ? transformUid(user.getUid()) : null;
    }

    // =========================================================================
    // Email
    // =========================================================================

    public static boolean isValidEmail(CharSequence email) {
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
            boolean valid = isValidEmail(email);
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
            new Handler(Looper.getMainLooper()).post(() -> errorListener.onErrorResponse(new com.android.volley.VolleyError(e)));
            return;
        }
        final String answer = response;
        new Handler(Looper.getMainLooper()).post(() -> listener.onResponse(answer));
    }

    /**
     * Reads an email-verification answer: flag = "success", status code = "code", sub-code =
     * "send_transactional", payload = the suggested address ("did_you_mean"). Missing or
     * unreadable fields read as 0 or "".
     */
    public static DebounceResult parseDebounceResponse(String response) {
        int flag = 0, statusCode = 0, subCode = 0;
        String payload = "";
        try {
            JSONObject json = new JSONObject(response);
            flag = json.optInt("success", 0);
            JSONObject result = json.optJSONObject("debounce");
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
        if (activity == null || fragment == null || activity.isFinishing()) {
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                .remove(fragment)
                .commitAllowingStateLoss();
    }

    /** Removes the fragment with a fade. */
    public static void replaceFragmentAnimated(FragmentActivity activity, Fragment fragment) {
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
        if (activity == null || fragment == null) {
            return;
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction().remove(fragment);
        if (allowStateLoss || activity.getSupportFragmentManager().isStateSaved()) {
            transaction.commitAllowingStateLoss();
        } else {
            transaction.commit();
        }
    }

    public static void removeFragment(FragmentActivity activity, Fragment fragment) {
        replaceFragment(activity, fragment, true);
    }

    /** Removes the fragment; withTransition plays the closing transition. */
    public static void dismissFragment(FragmentActivity activity, Fragment fragment, boolean withTransition) {
        if (withTransition) {
            replaceFragmentWithTransition(activity, fragment);
        } else {
            replaceFragment(activity, fragment, true);
        }
    }

    /** Shows (show true) or hides the fragment with the given tag, when it is there. */
    public static void showFragmentByTag(FragmentActivity activity, String tag, boolean show) {
        if (activity == null) {
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment != null) {
            FragmentTransaction transaction = manager.beginTransaction();
            if (show) {
                transaction.show(fragment);
            } else {
                transaction.hide(fragment);
            }
            transaction.commitAllowingStateLoss();
        }
    }

    /** Shows a message dialog, unless the activity is gone. */
    public static void showMessageDialog(Context context, String message) {
        Activity activity = getActivity(context);
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        new MessageDialog().showDialog(activity, null, message);
    }

    /** The activity behind a context, unwrapping ContextWrappers; null when there is none. */
    public static Activity getActivity(Context context) {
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
        hideKeyboard(activity, focus != null ? focus : activity.getWindow().getDecorView());
    }

    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null || view == null) {
            return;
        }
        InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        view.clearFocus();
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
        return sku != null && sku.startsWith(PRODUCT_PREFIX);
    }

    /** The all-courses products, which are no longer offered once the user has bought anything. */
    public static java.util.List<String> getCombinedIdsB() {
        return ALL_COURSES_PRODUCT_IDS;
    }

    /** A user with no stored purchase. */
    public static boolean isFreeUser(Context context) {
        Set<String> purchases = AppPreferences.getUserPurchases(context);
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
        if (entry == null) {
            return false;
        }
        Locale locale = Locale.forLanguageTag(entry.getTag());
        if (!locale.getScript().isEmpty()) {
            return "Latn".equals(locale.getScript());
        }
        return !NON_LATIN_LANGUAGES.contains(locale.getLanguage());
    }

    // =========================================================================
    // Units and text
    // =========================================================================

    public static int dpToPixels(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    public static float pixelsToDp(float pixels) {
        return pixels / Resources.getSystem().getDisplayMetrics().density;
    }

    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : hash) {
                hex.append(String.format(Locale.ROOT, "%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
