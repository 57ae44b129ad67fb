/*
 * Wraps Android SharedPreferences so the rest of the app reads and writes its persisted state
 * through static calls. Most state lives in the "languages_preferences" file, with separate files
 * for user settings, courses, tutorials, the challenge and the fireBase status flags. Most
 * accessors resolve their file, return a fixed default when the Context is null, and write one key
 * with apply(). Many keys embed the value of getCurrentUserDb, so each profile keeps its own copy,
 * and several temporary-counter writers skip the default "languages_user_data.db" profile.
 * Compound readers such as getCourseSettings, getTimeSettings and getNativeLanguageCodeOrDefault
 * fall back from the current profile's key to that default profile's key, and then to a computed
 * value. A small instance form made by getInstance keeps a Context for callers that read the
 * search mode.
 */
package com.norvotix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.time.Instant;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import settings.AppSettings;
import offers.LifetimeDiscountOffers;

import org.json.JSONArray;
import org.json.JSONException;

import app.integrity.ConfigLoader;

import app.sync.UserDataSync;

/**
 * Static accessors for the app's SharedPreferences files.
 */
public abstract class AppPreferences {
    /**
     * Central lookup for the main preferences file that nearly every accessor below goes through.
     * A null Context yields null, which callers turn into their own default instead of throwing.
     * Context.getSharedPreferences returns the same instance for the same name within a process,
     * so calling it on every access is cheap.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context != null ?
                context.getSharedPreferences("languages_preferences", Context.MODE_PRIVATE) :
                null;
    }

    /**
     * Defaults to true when the key was never written, but a null Context yields false.
     * setEndGameLevel writes the same key, which is global rather than per profile.
     */
    public static boolean isEndGameLevel(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("end_game_level", true);
    }

    /**
     * Keyed by course only, so every profile shares it: course 3 uses "except_order_id_3".
     * getExceptOrderId returns -1 until this has run for that course.
     */
    public static void setExceptOrderId(Context mContext, int course, int exceptOrderId) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            // The null check on the editor recurs throughout the class. apply() updates the
            // in-memory map at once and writes the file in the background, so a read made straight
            // after already sees the new value.
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("except_order_id_" + course, exceptOrderId);
                editor.apply();
            }
        }
    }

    public static int getExceptOrderId(Context mContext, int course) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns -1 both when nothing was stored for the course and when the Context is null.
        return preferences != null ? preferences.getInt("except_order_id_" + course, -1) : -1;
    }

    public static void setTimestamp(Context mContext, int course, int game, long timestamp) {
        // The key joins the current profile database, course and game: profile "a.db", course 2,
        // game 7 gives "timeStamp_a.db_2_7". After a profile switch through setCurrentUserDb, the
        // same course and game point at a different value.
        String profile_timeStamp_key = "timeStamp_" + AppPreferences.getCurrentUserDb(mContext) + "_" + course + "_" + game;

        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putLong(profile_timeStamp_key, timestamp);
                editor.apply();
            }
        }
    }

    public static long getTimestamp(Context mContext, int course, int game) {
        // Must build exactly the key setTimestamp builds, or stored times become unreachable.
        // Returns 0 when unset or when the Context is null.
        String profile_timeStamp_key = "timeStamp_" + AppPreferences.getCurrentUserDb(mContext) + "_" + course + "_" + game;

        SharedPreferences preferences = getPreferences(mContext);

        return preferences != null ? preferences.getLong(profile_timeStamp_key, 0) : 0;
    }

    public static void setCnlTimestamp(Context mContext, String table, long timestamp) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            // Writes are skipped while the default profile "languages_user_data.db" is current, so
            // getCnlTimestamp keeps returning 0 for that profile.
            if (editor != null && !AppPreferences.getCurrentUserDb(mContext).equalsIgnoreCase("languages_user_data.db")) {
                editor.putLong("cnl_timestamp_" + AppPreferences.getCurrentUserDb(mContext) + "_" + table, timestamp);
                editor.apply();
            }
        }
    }

    public static long getCnlTimestamp(Context mContext, String table) {
        SharedPreferences preferences = getPreferences(mContext);

        // Reads the key of the profile that is current at call time, "cnl_timestamp_<db>_<table>".
        // Returns 0 when nothing was stored.
        return preferences != null ? preferences.getLong("cnl_timestamp_" + AppPreferences.getCurrentUserDb(mContext) + "_" + table, 0) : 0;
    }

    public static AppSettings getSettings(Context mContext) {
        // Delegates to getCourseSettings with the course AppUtils.getLanguageId reports, so the
        // result follows whichever course is open.
        return getCourseSettings(mContext, AppUtils.getLanguageId(mContext));
    }

    public static void resetShowAdCount(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes 0 directly; incrementShowAdCount treats 0 as the start of its cycle.
                editor.putInt("show_ad_count", 0);
                editor.apply();
            }
        }
    }

    public static void incrementShowAdCount(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // the counter wraps back to 0 after 5
            int count = 0;
            // The current value is read from the in-memory map, which earlier apply() calls have
            // already updated, so quick successive calls build on each other.
            int currentCount = preferences.getInt("show_ad_count", 0);
            // Worked values: stored 0 gives 1, stored 4 gives 5, and stored 5 gives 0. Any stored
            // value above 4, however it got there, also restarts the cycle at 0.
            if (currentCount <= 4) {
                count = currentCount + 1;
            }
            if (editor != null) {
                editor.putInt("show_ad_count", count);
                editor.apply();
            }
        }
    }

    public static int getShowAdCount(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // Returns 0 before the first increment and whenever the Context is null.
        return preferences != null ? preferences.getInt("show_ad_count", 0) : 0;
    }

    public static void setAnimationsState(Context mContext, boolean animationsState) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("app_animations_state", animationsState);
                editor.apply();
            }
        }
    }

    public static boolean isAnimationsEnabled(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // True only when the stored flag (default true) is on and AppUtils.shouldDisableAnimations
        // returns false. A null Context yields false.
        return preferences != null && preferences.getBoolean("app_animations_state", true)
                && !AppUtils.shouldDisableAnimations();
    }

    public static void setScreenState(Context mContext, boolean screenState) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global flag, not keyed by profile. getScreenState defaults to false.
                editor.putBoolean("screen_state", screenState);
                editor.apply();
            }
        }
    }

    public static boolean getScreenState(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        return preferences != null && preferences.getBoolean("screen_state", false);
    }

    public static void setShowPushAboutTrial(Context mContext, boolean value) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global flag. isShowPushAboutTrial reads false until a true value has been
                // stored.
                editor.putBoolean("pref_show_push_notification_about_trial", value);
                editor.apply();
            }
        }
    }

    public static boolean isShowPushAboutTrial(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        return preferences != null && preferences.getBoolean("pref_show_push_notification_about_trial", false);
    }

    public static void setShowConsentSettings(Context context, boolean isShow) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Read back by isConsentScreenShown; setConsentScreenShow further down delegates
                // here and writes the same key.
                editor.putBoolean("pref_consent_screen_show", isShow);
                editor.apply();
            }
        }
    }

    public static boolean isConsentScreenShown(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // False until setShowConsentSettings or setConsentScreenShow stores true.
        return preferences != null && preferences.getBoolean("pref_consent_screen_show", false);
    }

    public static void setConsentSettings(Context context, boolean restricted, int userId) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Keyed by the caller's integer user id, not by the profile database: userId 12
                // gives "pref_consent_settings-12".
                editor.putBoolean("pref_consent_settings-" + userId, restricted);
                editor.apply();
            }
        }
    }

    public static boolean isConsentSettingsEnabled(Context context, int userId) {
        SharedPreferences preferences = getPreferences(context);
        // Defaults to false for any user id that was never stored.
        return preferences != null && preferences.getBoolean("pref_consent_settings-" + userId, false);
    }

    public static boolean getDialogPriorityState(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // Defaults to false, and also returns false when the Context is null.
        return preferences != null ? preferences.getBoolean("dialog_priority_state", false) : false;
    }

    public static void setDialogPriorityState(Context mContext, boolean dialogState) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("dialog_priority_state", dialogState);
                editor.apply();
            }
        }
    }

    public static int getKeyboardSetting(Context mContext) {
        SharedPreferences preferences = getUserSettingsPreferences(mContext);
        // Reads the user-settings file rather than the main file, under a key that has the profile
        // database but no course segment. Returns 0 when unset.
        return preferences != null ? preferences.getInt("setting_" + getCurrentUserDb(mContext) + "_kb", 0) : 0;
    }

    public static int getLastApp(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Defaults to 2 when no app was recorded or the Context is null.
        return preferences != null ? preferences.getInt("last_app", 2) : 2;
    }

    public static void setLastApp(Context mContext, int app) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Global value; getLastApp returns 2 until this has run.
                editor.putInt("last_app", app);
                editor.apply();
            }
        }
    }

    public static void setReviewLastApp(Context mContext, int app) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Global value; getReviewLastApp defaults to 0.
                editor.putInt("review_last_app", app);
                editor.apply();
            }
        }
    }

    public static int getReviewLastApp(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        return preferences != null ? preferences.getInt("review_last_app", 0) : 0;
    }

    public static void setFirstOpenAppTimestamp(Context mContext, long first_open_app_timestamp) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Read before any write, so the decision below depends on what is stored and not
                // on the argument alone.
                long currentStoredValue = preferences.getLong("first_open_app_timestamp", 0);
                // 1st time Or force
                if ((currentStoredValue == 0 && first_open_app_timestamp > 0) ||
                        (currentStoredValue > 0 && first_open_app_timestamp == -1)) {
                    // Worked cases: stored 0 with argument 500 writes 500; stored 500 with
                    // argument 800 writes nothing; stored 500 with argument -1 writes -1. Once -1
                    // is stored it is neither 0 nor positive, so no later call matches either
                    // branch and the value stays -1.
                    editor.putLong("first_open_app_timestamp", first_open_app_timestamp);
                    editor.apply();
                }
            }
        }
    }

    public static long getFirstOpenAppTimestamp(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns 0 until setFirstOpenAppTimestamp has accepted a value.
        return preferences != null ? preferences.getLong("first_open_app_timestamp", 0) : 0;
    }

    public static void setFirstStartAppTimestampIfUnset(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                long currentStoredValue = preferences.getLong("first_start_app_timestamp", 0);
                // Writes the AppUtils.getTrueTimeMillis time only when the key still holds 0, so
                // the first recorded start survives later launches.
                if (currentStoredValue == 0) {
                    editor.putLong("first_start_app_timestamp", AppUtils.getTrueTimeMillis());
                    editor.apply();
                }
            }
        }
    }

    public static long getFirstStartAppTimestamp(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns 0 until setFirstStartAppTimestampIfUnset has run once.
        return preferences != null ? preferences.getLong("first_start_app_timestamp", 0) : 0;
    }


    public static void setTextFontDimension(Context context, int dimension) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global value; getTextFontDimension further down defaults to 1 when unset.
                editor.putInt("text_font_dimension", dimension);
                editor.apply();
            }
        }
    }

    public static void setStoreLastTab(Context mContext, int lastTab) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("store_last_tab", lastTab);
                editor.apply();
            }
        }
    }

    public static void setSurveyLastShowTime(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Stamps the AppUtils.getTrueTimeMillis time rather than a caller value;
                // getSurveyLastShowTime returns 0 when the survey was never shown.
                editor.putLong("survey_last_show_time", AppUtils.getTrueTimeMillis());
                editor.apply();
            }
        }
    }

    public static long getSurveyLastShowTime(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        return preferences != null ? preferences.getLong("survey_last_show_time", 0) : 0;
    }

    public static void setShowSurvey(Context mContext, int showSurveyCount) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Stores the caller's count as given; getShowSurvey returns 0 until then.
                editor.putInt("pref_show_survey", showSurveyCount);
                editor.apply();
            }
        }
    }

    public static int getShowSurvey(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        return preferences != null ? preferences.getInt("pref_show_survey", 0) : 0;
    }

    public static void setLastOpenedTopic(Context mContext, int course, int scene, int topic) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Keyed by course and scene only, not by profile: course 1 and scene 3 give
                // "lastOpenedTopic_1_3".
                editor.putInt("lastOpenedTopic_" + course + "_" + scene, topic);
                editor.apply();
            }
        }
    }

    public static int getLastOpenedTopic(Context mContext, int course, int scene) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns -1 when no topic was saved for that course and scene, or when the Context is
        // null.
        return preferences != null ? preferences.getInt("lastOpenedTopic_" + course + "_" + scene, -1) : -1;
    }

    public static void setEndGameRate(Context mContext, long time) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Global long under "end_game_rate"; getEndGameRate returns 0 when unset.
                editor.putLong("end_game_rate", time);
                editor.apply();
            }
        }
    }

    public static long getEndGameRate(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        return preferences != null ? preferences.getLong("end_game_rate", 0) : 0;
    }

    public static String getReferUserId(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // The default "not_referred" doubles as the no-referrer marker, and it is returned both
        // when the key is missing and when the Context is null.
        return preferences != null ? preferences.getString("refer_user_id", "not_referred") : "not_referred";
    }

    public static void setReferUserId(Context mContext, String referUserID) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("refer_user_id", referUserID);
                editor.apply();
            }
        }
    }

    public static void resetReferredCount(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // The profile database name is appended with no separator: "referred_count" and
                // "a.db" give "referred_counta.db". getReferredCount and addReferredCount build
                // the same key.
                editor.putInt("referred_count" + curUserDBName, 0);
                editor.apply();
            }
        }
    }

    public static int getReferredCount(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
        // Returns 0 for a profile with no stored count.
        return preferences != null ? preferences.getInt("referred_count" + curUserDBName, 0) : 0;
    }

    public static void addReferredCount(Context mContext, int addingCount) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
            // Read-add-write on the current profile's value. A negative addingCount lowers it and
            // nothing clamps at 0: stored 2 plus 3 gives 5, and stored 2 plus -5 gives -3.
            int currentCount = preferences.getInt("referred_count" + curUserDBName, 0);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("referred_count" + curUserDBName, currentCount + addingCount);
                editor.apply();
            }
        }
    }

    public static int getReferredTotalCount(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
        // Same no-separator style as the referred count: "referred_total_count" followed by the
        // profile database name.
        return preferences != null ? preferences.getInt("referred_total_count" + curUserDBName, 0) : 0;
    }

    public static void setReferredTotalCount(Context mContext, int totalCount) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("referred_total_count" + curUserDBName, totalCount);
                editor.apply();
            }
        }
    }

    public static void setOfferTextId(Context mContext, int textId) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Per profile with no separator before the database name; getOfferTextId returns 0
                // until set.
                editor.putInt("offer_text_id" + curUserDBName, textId);
                editor.apply();
            }
        }
    }

    public static int getOfferTextId(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
        return preferences != null ? preferences.getInt("offer_text_id" + curUserDBName, 0) : 0;
    }

    public static void setInviteAndEarnTop(Context mContext, boolean referredUser) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Global flag; the parameter name and key name differ, but the stored value is
                // exactly the argument.
                editor.putBoolean("invite_and_earn_top", referredUser);
                editor.apply();
            }
        }
    }

    public static void incrementAdOfferDashboardSession(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
            SharedPreferences.Editor editor = preferences.edit();
            // The session is read through getAdOfferDashboardSession, which builds the same
            // per-profile key this method writes.
            int session = getAdOfferDashboardSession(mContext);
            // Cycles the per-profile counter through 1, 2, 3. Stored 0 gives 1, 1 gives 2 and 2
            // gives 3. Stored 3 resets to 0 and is then pre-incremented to 1. A stored value above
            // 3 also restarts at 1.
            if (session >= 3) session = 0;
            if (editor != null) {
                editor.putInt("ad_offer_dashboard_" + curUserDBName + "_session", ++session);
                editor.apply();
            }
        }
    }

    public static int getAdOfferDashboardSession(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
        // Returns 0 before the first increment and when the Context is null.
        return preferences != null ? preferences.getInt("ad_offer_dashboard_" + curUserDBName + "_session", 0) : 0;
    }

    public static void setAdOfferDashboard(Context mContext, String adOffer) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Stored under "ad_offer_dashboard_<db>", next to the session key
                // "ad_offer_dashboard_<db>_session"; the two keys differ only by that suffix.
                editor.putString("ad_offer_dashboard_" + curUserDBName, adOffer);
                editor.apply();
            }
        }
    }

    public static String getAdOfferDashboard(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        String curUserDBName = AppPreferences.getCurrentUserDb(mContext);
        // Returns null when no offer string was stored for the current profile.
        return preferences != null ? preferences.getString("ad_offer_dashboard_" + curUserDBName, null) : null;
    }

    public static void setShareAndEarnDialogCycle(Context mContext, int totalCount) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global integer; getShareAndEarnDialogCycle returns 0 when unset.
                editor.putInt("share_and_earn_dialog_cycle", totalCount);
                editor.apply();
            }
        }
    }

    public static int getShareAndEarnDialogCycle(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        return preferences != null ? preferences.getInt("share_and_earn_dialog_cycle", 0) : 0;
    }

    public static boolean hasNewOnBoardingOffer(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // Treats a missing key and an empty string alike: both count as no offer.
        return preferences != null && !preferences.getString("new_on_boarding_offer", "").isEmpty();
    }

    public static String getNewOnBoardingOffer(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns "" rather than null when nothing is stored, matching the test in
        // hasNewOnBoardingOffer.
        return preferences != null ? preferences.getString("new_on_boarding_offer", "") : "";
    }

    public static void setCourseNotification(Context mContext, int course, int dayNumber, boolean active) {
        // Uses the separate "languages_courses" file through getCoursesPreferences, not the main
        // file.
        SharedPreferences preferences = getCoursesPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Keyed by course and day number, e.g. course 2 and day 5 give "course_notif_2_5".
                // isCourseNotificationEnabled reads false when unset.
                editor.putBoolean("course_notif_" + course + "_" + dayNumber, active);
                editor.apply();
            }
        }
    }

    public static boolean isCourseNotificationEnabled(Context mContext, int course, int dayNumber) {
        SharedPreferences preferences = getCoursesPreferences(mContext);

        return preferences != null && preferences.getBoolean("course_notif_" + course + "_" + dayNumber, false);
    }

    public static void setEndGameInviteSession(Context mContext, boolean isShow) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Defaults to true on read, so the flag must be written false to switch the
                // session invite off.
                editor.putBoolean("end_game_invite_session", isShow);
                editor.apply();
            }
        }
    }

    public static boolean isEndGameInviteSession(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // An unset key reads true, but a null Context gives false. isSpacedRepeatOfferEnabled
        // combines this with isEndGameInvite.
        if (preferences != null)
            return preferences.getBoolean("end_game_invite_session", true);
        else
            return false;
    }

    public static void setEndGameInvite(Context mContext, boolean isShow) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Same pattern as the session flag: default true on read, false with no Context.
                editor.putBoolean("end_game_invite", isShow);
                editor.apply();
            }
        }
    }

    public static boolean isEndGameInvite(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // An unset key reads true; a null Context gives false.
        if (preferences != null)
            return preferences.getBoolean("end_game_invite", true);
        else
            return false;
    }

    public static void setFavoriteChooseGamesScreen(Context mContext, boolean isFirst) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            String curUserDBName = getCurrentUserDb(mContext);

            if (editor != null) {
                // Per profile through the database name suffix; isFavoriteChooseGamesScreen reads
                // true until false is stored.
                editor.putBoolean("favorite_choose_games_screen_" + curUserDBName, isFirst);
                editor.apply();
            }
        }
    }

    public static boolean isFavoriteChooseGamesScreen(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        String curUserDBName = getCurrentUserDb(mContext);
        return preferences != null && preferences.getBoolean("favorite_choose_games_screen_" + curUserDBName, true);
    }

    public static boolean hasGoalTimeChanged(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Compared with the stored day value for the open course. The result is true when they
        // differ, which includes the case where nothing was stored and the stored side reads 0.
        long today = AppUtils.getTodayMillis();
        long goalTime = preferences != null ? preferences.getLong("last_goal_time_" + AppUtils.getLanguageId(mContext), 0) : 0;

        // setLastGoalTime stores today's AppUtils.getTodayMillis value, so this stays false until
        // that value changes.
        return today != goalTime;
    }

    public static void setLastGoalTime(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Keyed by the course AppUtils.getLanguageId reports, so each course tracks its
                // own last goal day.
                editor.putLong("last_goal_time_" + AppUtils.getLanguageId(mContext), AppUtils.getTodayMillis());
                editor.apply();
            }
        }
    }

    public static boolean hasStreakTimeChanged(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        long today = AppUtils.getTodayMillis();
        // Same comparison as hasGoalTimeChanged, but on the "last_streak_time_<course>" key.
        long streakTime = preferences != null ? preferences.getLong("last_streak_time_" + AppUtils.getLanguageId(mContext), 0) : 0;

        return today != streakTime;
    }

    public static void setStartOfWeek(Context mContext, String startOfWeek) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Global string under "start_of_week"; stored as given.
                editor.putString("start_of_week", startOfWeek);
                editor.apply();
            }
        }
    }

    public static boolean isHandsFreeViewed(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Defaults to false; setHandsFreeViewed stores the caller's value.
        return preferences != null && preferences.getBoolean("pref_hands_free_viewed", false);
    }

    public static void setHandsFreeViewed(Context context, boolean viewed) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_viewed", viewed);
                editor.apply();
            }
        }
    }

    public static boolean isHandsFreePlayNext(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("pref_hands_free_play_next", false);
    }

    public static void setHandsFreePlayNext(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes true only; resetHandsFreePlayNext writes false to the same key.
                editor.putBoolean("pref_hands_free_play_next", true);
                editor.apply();
            }
        }
    }

    public static void resetHandsFreePlayNext(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_play_next", false);
                editor.apply();
            }
        }
    }

    public static boolean isHandsFreePlayPrev(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Defaults to false; setHandsFreePlayPrev and resetHandsFreePlayPrev switch it.
        return preferences != null && preferences.getBoolean("pref_hands_free_play_prev", false);
    }

    public static void setHandsFreePlayPrev(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_play_prev", true);
                editor.apply();
            }
        }
    }

    public static void resetHandsFreePlayPrev(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_play_prev", false);
                editor.apply();
            }
        }
    }

    public static boolean isHandsFreePlayState(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("pref_hands_free_play_state", false);
    }

    public static void toggleHandsFreePlayState(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Reads the current state through isHandsFreePlayState and writes the inverse.
                // Because apply() updates memory at once, two toggles in a row return to the
                // starting value.
                boolean state = isHandsFreePlayState(context);
                editor.putBoolean("pref_hands_free_play_state", !state);
                editor.apply();
            }
        }
    }

    public static boolean isOnboardingShowLanguageShort(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Defaults to true, so the short language screen shows until false is stored.
        return preferences != null && preferences.getBoolean("pref_onboarding_show_language_short", true);
    }

    public static void setOnboardingShowLanguageShort(Context context, boolean show) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_onboarding_show_language_short", show);
                editor.apply();
            }
        }
    }

    public static boolean isOnboardingAdParam(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Defaults to false; setOnboardingAdParam stores the caller's value.
        return preferences != null && preferences.getBoolean("pref_onboarding_ad_param", false);
    }

    public static void setOnboardingAdParam(Context context, boolean onboard) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_onboarding_ad_param", onboard);
                editor.apply();
            }
        }
    }

    public static int getLastVisitedOnboarding(Context context) {
        // Returns -1 when no onboarding step was recorded.
        return getPreferences(context).getInt("pref_last_visited_onboarding", -1);
    }

    public static void setLastVisitedOnboarding(Context context, int lastVisited) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_last_visited_onboarding", lastVisited);
                editor.apply();
            }
        }
    }

    public static void setUserCreationTime(Context mContext, String courseDB, long time) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // courseDB is appended with no separator. getUserCreationTime strips ".db" from
                // the current profile name before building its key, so callers pass the bare name:
                // "a" gives "user_creation_timea".
                editor.putLong("user_creation_time" + courseDB, time);
                editor.apply();
            }
        }
    }

    public static long getUserCreationTime(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // Strips ".db" so the key matches what setUserCreationTime stores for the bare name.
        String curUserDBName = getCurrentUserDb(mContext).replace(".db", "");
        // When unset, the current true time is returned as the default, so the creation time reads
        // as now on every call until a value is stored.
        return preferences != null ? preferences.getLong("user_creation_time" + curUserDBName, AppUtils.getTrueTimeMillis())
                : AppUtils.getTrueTimeMillis();
    }

    public static void setUserSignInType(Context context, int signInType) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_user_sign_in_type", signInType);
                editor.apply();
            }
        }
    }

    public static int getUserSignInType(Context context) {
        // Returns 3 when no sign-in type was stored.
        return getPreferences(context).getInt("pref_user_sign_in_type", 3);
    }

    public static boolean isProfileImagesUploaded(Context context, String userDb, int index) {
        SharedPreferences preferences = getPreferences(context);
        // userDb and index are concatenated directly: "a.db" and 2 give
        // "pref_profile_images_uploaded_a.db2".
        return preferences != null && preferences.getBoolean("pref_profile_images_uploaded_" + userDb + index, false);
    }

    public static void setProfileImagesUploaded(Context context, String userDb, int index, boolean uploaded) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_profile_images_uploaded_" + userDb + index, uploaded);
                editor.apply();
            }
        }
    }

    public static void resetProfileImagesUploaded(Context context, String userDb) {
        // Clears indices 1, 2 and 3, each through its own editor and apply().
        setProfileImagesUploaded(context, userDb, 1, false);
        setProfileImagesUploaded(context, userDb, 2, false);
        setProfileImagesUploaded(context, userDb, 3, false);
    }

    public static void setAlphabetMigrated(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            String curUserDBName = getCurrentUserDb(context);
            if (editor != null) {
                // Writes true only, per profile and course; isAlphabetMigrated reads false until
                // then.
                editor.putBoolean("alphabet_migrated_" + curUserDBName + "_" + course, true);
                editor.apply();
            }
        }
    }

    public static boolean isAlphabetMigrated(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String curUserDBName = getCurrentUserDb(context);
        return preferences != null && preferences.getBoolean("alphabet_migrated_" + curUserDBName + "_" + course, false);
    }

    public static void setDeepLinkParamOnboard(Context context, String param, int value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // param is appended directly after "deep_link_param_onboard";
                // getDeepLinkParamOnboard returns 1 when unset.
                editor.putInt("deep_link_param_onboard" + param, value);
                editor.apply();
            }
        }
    }

    public static int getDeepLinkParamOnboard(Context context, String param) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("deep_link_param_onboard" + param, 1) : 1;
    }

    public static boolean isDeepLinkOnboardingCaught(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("deep_link_onboarding_catched", false);
    }

    public static void setDeepLinkOnboardingCaught(Context context, boolean caught) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // The key spelling "catched" is shared by this setter and
                // isDeepLinkOnboardingCaught, so both must change together.
                editor.putBoolean("deep_link_onboarding_catched", caught);
                editor.apply();
            }
        }
    }

    public static void setDeepLinkOffer(Context context, String productId, long timestamp, String offerSku, int discount) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // The product id, time, sku and discount go through one editor and one apply(), so
                // the four values change together.
                editor.putString("deep_link_offer__productId", productId);
                editor.putLong("deep_link_offer__time", timestamp);
                editor.putString("deep_link_offer__sku", offerSku);
                editor.putInt("deep_link_offer__discount", discount);
                editor.apply();
            }
        }
    }

    public static String getDeepLinkProductId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Falls back to the fixed product id string when no deep-link offer was stored;
        // getOfferProductId further down returns the same value.
        return preferences != null ? preferences.getString("deep_link_offer__productId", "com.fel.one.subscription") : "com.fel.one.subscription";
    }

    public static long getDeepLinkTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 until setDeepLinkOffer has stored a time.
        return preferences != null ? preferences.getLong("deep_link_offer__time", 0) : 0;
    }

    public static String getDeepLinkSku(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns null until setDeepLinkOffer has stored a sku.
        return preferences != null ? preferences.getString("deep_link_offer__sku", null) : null;
    }

    public static boolean isShowRuleExp(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("show_rule_exp", false);
    }

    public static void setShowRuleExp(Context context, boolean showRuleExp) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global flag; isShowRuleExp defaults to false.
                editor.putBoolean("show_rule_exp", showRuleExp);
                editor.apply();
            }
        }
    }

    public static int getHandsFreeHidden(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 when unset or when the Context is null.
        return preferences != null ? preferences.getInt("pref_hands_free_hidden", 0) : 0;
    }

    public static void setHandsFreeHidden(Context context, int hidden) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_hands_free_hidden", hidden);
                editor.apply();
            }
        }
    }

    public static int getSubscriptionPrice(Context context) {
        SharedPreferences preferences = getPreferences(context);
        int price = 0;
        if (preferences != null) {
            price = preferences.getInt("flowers_subscription_price", 0);
        }
        // A stored 0 and a missing key are treated the same and replaced by 20000.
        // setFlowersSubscriptionPrice writes the key.
        return price == 0 ? 20000 : price;
    }

    public static void setPhrasesImagePlacement(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes false and never true. isPhrasesImagePlacement defaults to true, so it
                // reads true until this has run once.
                editor.putBoolean("pref_phrases_image_placement", false);
                editor.apply();
            }
        }
    }

    public static void setWordsImagePlacement(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes false only; isWordsImagePlacement defaults to true until then.
                editor.putBoolean("pref_words_image_placement", false);
                editor.apply();
            }
        }
    }

    public static boolean isPhrasesImagePlacement(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        return preferences != null && preferences.getBoolean("pref_phrases_image_placement", true);
    }

    public static boolean isWordsImagePlacement(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        return preferences != null && preferences.getBoolean("pref_words_image_placement", true);
    }

    public static void setPhrasesAudioPlacement(Context mContext, int scene) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // The scene is appended with no separator, e.g. scene 2 gives
                // "pref_phrases_audio_placement2". Only false is written.
                editor.putBoolean("pref_phrases_audio_placement" + scene, false);
                editor.apply();
            }
        }
    }

    public static void setWordsAudioPlacement(Context mContext, int scene) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Same pattern as the phrases variant: the scene is appended directly and false is
                // written.
                editor.putBoolean("pref_words_audio_placement" + scene, false);
                editor.apply();
            }
        }
    }

    public static boolean isPhrasesAudioPlacement(Context mContext, int scene) {
        SharedPreferences preferences = getPreferences(mContext);
        // Reads true for any scene that was never marked.
        return preferences != null && preferences.getBoolean("pref_phrases_audio_placement" + scene, true);
    }

    public static boolean isWordsAudioPlacement(Context mContext, int scene) {
        SharedPreferences preferences = getPreferences(mContext);
        return preferences != null && preferences.getBoolean("pref_words_audio_placement" + scene, true);
    }

    public static long getLifetimeOffer(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns 0 when no lifetime offer time was stored; setLifetimeOfferTime delegates to the
        // setter below.
        return preferences != null ? preferences.getLong("lifetime_offer", 0) : 0;
    }

    public static void setLifetimeOffer(Context mContext, long timeMillis) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putLong("lifetime_offer", timeMillis);
                editor.apply();
            }
        }
    }

    public static long getFamilyOffer(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns 0 when no family offer time was stored.
        return preferences != null ? preferences.getLong("family_offer", 0) : 0;
    }

    public static void setFamilyOffer(Context mContext, long timeMillis) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putLong("family_offer", timeMillis);
                editor.apply();
            }
        }
    }

    public static String getFamilySubscriptionOfferId(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns "" when unset or when the Context is null.
        return preferences != null ? preferences.getString("family_subscription_offer_id", "") : "";
    }

    public static void setFamilySubscriptionOfferId(Context mContext, String offerID) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("family_subscription_offer_id", offerID);
                editor.apply();
            }
        }
    }

    public static void setFlowersSubscriptionPrice(Context mContext, int subscriptionPrice) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Read back by getSubscriptionPrice, which replaces a stored 0 with 20000.
                editor.putInt("flowers_subscription_price", subscriptionPrice);
                editor.apply();
            }
        }
    }

    public static void setTrialOffer(Context mContext, long timeMillis) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // getTrialOfferDay further down reads this key and converts it to a day number.
                editor.putLong("trial_offer", timeMillis);
                editor.apply();
            }
        }
    }

    public static String getCountryCode(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns "" when no country code was stored.
        return preferences != null ? preferences.getString("pref_country_code", "") : "";
    }

    public static void setCountryCode(Context mContext, String countryCode) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("pref_country_code", countryCode);
                editor.apply();
            }
        }
    }

    public static String getRemoveAccountUid(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // Returns "" when no uid was stored.
        return preferences != null ? preferences.getString("remove_account_uid", "") : "";
    }

    public static void setRemoveAccountUid(Context mContext, String removeAccountUid) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("remove_account_uid", removeAccountUid);
                editor.apply();
            }
        }
    }

    public static void markPurchaseStateSent(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes true only; wasPurchaseStateSent reads false until then.
                editor.putBoolean("was_send_purchase_state", true);
                editor.apply();
            }
        }
    }

    public static boolean wasPurchaseStateSent(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("was_send_purchase_state", false);
    }

    // Only a known sku whose product is already among the stored purchases is reported as unavailable
    public static boolean isPurchaseAvailable(Context context, String productId, String sku) {
        // Starts as available. A null Context or sku, or a sku that AppUtils.isKnownSku rejects,
        // returns true without looking at any purchases.
        boolean available = true;
        if (context != null && sku != null && AppUtils.isKnownSku(sku)) {
            Set<String> purchases = getUserPurchases(context);
            // An empty or missing purchase set also leaves it available. Otherwise the product id
            // is checked in the stored set and in AppUtils.getCombinedIdsB(), so a product id in
            // that second list counts as bought whenever any purchase at all is stored.
            if (purchases != null && !purchases.isEmpty()
                    && (purchases.contains(productId) || AppUtils.getCombinedIdsB().contains(productId))) {
                available = false;
            }
        }

        return available;
    }

    public static boolean isOfferEligible(Context context, Plan.BillingProduct offer) {
        // Requires a non-null, active offer, then defers to isPurchaseAvailable with the offer's
        // own product id and sku.
        return context != null && offer != null && offer.isActive()
                && AppPreferences.isPurchaseAvailable(context, offer.getProductId(), offer.getSku());
    }

    public static boolean isSubscriptionEligible(Context context, LifetimeDiscountOffers offer) {
        // Tests the opposite activity state from isOfferEligible: the offer's product must not be
        // active and the offer not purchased. isPurchaseAvailable is then given an empty sku.
        return context != null && offer != null
                && !offer.getDetails().getProduct().isActive()
                && !offer.isPurchased()
                && AppPreferences.isPurchaseAvailable(context, offer.getProductId(), "");
    }

    public static void setUserLevelsAvailability(Context context, boolean available) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global flag; isUserLevelsAvailable reads false until true is stored.
                editor.putBoolean("pref_user_levels_availability", available);
                editor.apply();
            }
        }
    }

    public static boolean isUserLevelsAvailable(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("pref_user_levels_availability", false);
    }

    public static void setRateAppState(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes true only; isRateAppState reads false until then.
                editor.putBoolean("rate_app_state", true);
                editor.apply();
            }
        }
    }

    public static boolean isRateAppState(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("rate_app_state", false);
    }

    public static void setRateAppEarning(Context context, int courseId, int type, int quality) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Key "rate_app_earning-<course>-<type>". getRateAppEarningTotal sums types 0 to 3
                // only, so a value stored for any other type is kept but not counted.
                editor.putInt("rate_app_earning-" + courseId + "-" + type, quality);
                editor.apply();
            }
        }
    }

    public static void setRateAppStateFor(Context context, int courseId) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per course, true only; isRateAppStateFor reads false until then.
                editor.putBoolean("rate_app_state_" + courseId, true);
                editor.apply();
            }
        }
    }

    public static boolean isRateAppStateFor(Context context, int courseId) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("rate_app_state_" + courseId, false);
    }

    public static int getRateAppEarningTotal(Context context, int courseId) {
        SharedPreferences preferences = getPreferences(context);
        int total = 0;
        if (preferences != null) {
            // Sums types 0 to 3 for the course: stored values 2, 0, 5 and 1 give 8. Missing types
            // count as 0.
            for (int i = 0; i < 4; i++) {
                total += preferences.getInt("rate_app_earning-" + courseId + "-" + i, 0);
            }
        }

        return total;
    }

    public static SharedPreferences getFirebasePreferences(Context mContext) {
        // A separate "languages_fireBase" file that holds the synchronization status flags. The
        // firebase message token and action URL accessors further down read the main file, not
        // this one.
        return mContext != null ? mContext.getSharedPreferences("languages_fireBase", Context.MODE_PRIVATE) : null;
    }

    public static void setSynchronizationStatus(Context context, int courseId, int type, boolean status) {
        SharedPreferences preferences = getFirebasePreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Key "synchronization_status_<course>_<type>" in the fireBase file;
                // clearFirebasePreferences wipes all of them.
                editor.putBoolean("synchronization_status_" + courseId + "_" + type, status);
                editor.apply();
            }
        }
    }

    public static boolean isSynchronizationDone(Context context, int courseId, int type) {
        SharedPreferences preferences = getFirebasePreferences(context);
        return preferences != null && preferences.getBoolean("synchronization_status_" + courseId + "_" + type, false);
    }

    public static void markSynchronized(Context activity, int courseID, int type) {
        // A null activity is skipped here; setSynchronizationStatus would also return quietly,
        // because its preferences lookup yields null.
        if (activity != null) setSynchronizationStatus(activity, courseID, type, true);
    }

    public static Set<String> getUserPurchases(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // Returns the set instance SharedPreferences holds. Its contract says that instance must
        // not be modified, which is why addUserPurchase copies before adding. Returns null when
        // nothing is stored.
        return preferences != null ? preferences.getStringSet("all_user_purchases", null) : null;
    }

    public static void addUserPurchase(Context context, String productId) {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            Set<String> userPurchases = sharedPreferences.getStringSet("all_user_purchases", null);
            // A fresh HashSet is filled and stored, so the held instance is never mutated in place
            // and a new instance is written. Adding an id that is already present leaves the
            // contents unchanged.
            Set<String> newSetOfPurchases = new HashSet<>();
            if (userPurchases != null) {
                newSetOfPurchases.addAll(userPurchases);
            }
            newSetOfPurchases.add(productId);
            if (editor != null) {
                editor.putStringSet("all_user_purchases", newSetOfPurchases);
                editor.apply();
            }
        }
    }

    public static String getPurchase(Context context, String sku) {
        SharedPreferences preferences = getPreferences(context);
        // The receipt string per sku, or null when none is stored.
        return preferences != null ? preferences.getString("purchases_" + sku, null) : null;
    }

    public static void setPurchase(Context context, String sku, String receipt) {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("purchases_" + sku, receipt);
            editor.apply();
        }
    }

    public static void clearPurchase(Context context, String sku) {
        SharedPreferences sharedPreferences = getPreferences(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // Storing null through Editor.putString is equivalent to remove(), so getPurchase
            // returns null afterwards.
            editor.putString("purchases_" + sku, null);
            editor.apply();
        }
    }

    public static boolean isUluFlag(Context context) {
        if (context != null) {
            // Reads the separate "UserPreferences" file. The methods of this class only read that
            // file and never write it.
            SharedPreferences preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

            return preferences != null && preferences.getBoolean("ulu", false);
        } else {
            return false;
        }
    }

    public static boolean isUpFlag(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

            // Same file and pattern as isUluFlag: false when unset or when the Context is null.
            return preferences != null && preferences.getBoolean("up", false);
        } else {
            return false;
        }
    }

    public static boolean isIntermediatePurchased(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

            // Reads "intermediate_purchased" from the "UserPreferences" file; false by default.
            return preferences != null && preferences.getBoolean("intermediate_purchased", false);
        } else {
            return false;
        }
    }

    public static boolean isAdvancedPurchased(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

            // Reads "advanced_purchased" from the "UserPreferences" file; false by default.
            return preferences != null && preferences.getBoolean("advanced_purchased", false);
        } else {
            return false;
        }
    }

    public static int getUserDiff(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

            // Defaults to 1 both for a missing key and for a null Context.
            return preferences != null ? preferences.getInt("uDiff", 1) : 1;
        } else {
            return 1;
        }
    }

    public static String getUserLangCode(Context context) {
        String langCode = "en";

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

            // Defaults to "en" when the key is missing or no preferences are available.
            if (preferences != null) langCode = preferences.getString("uLangCode", "en");
        }
        return langCode;
    }

    public static boolean hasUserLangCode(Context context) {
        boolean hasUser = false;

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

            if (preferences != null) {
                // "+++" serves as a sentinel default. Any stored code, even "" or "en", counts as
                // present, and only a missing key or a null Context gives false.
                String langCode = preferences.getString("uLangCode", "+++");
                hasUser = !langCode.equals("+++");
            }
        }
        return hasUser;
    }

    public static void setAppearanceState(Context context, int appearanceState) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global integer; getAppearanceState returns -1 when unset.
                editor.putInt("appearance_state", appearanceState);
                editor.apply();
            }
        }
    }

    public static int getAppearanceState(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("appearance_state", -1) : -1;
    }

    public static boolean isApplyTagForChildren(Context context) {
        boolean isApplyTag = false;

        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);

            // Reads the "UserPreferences" file, like the other user flags; false by default.
            if (preferences != null)
                isApplyTag = preferences.getBoolean("user_apply_tag_for_children", false);
        }
        return isApplyTag;
    }

    public static String getUserMail(Context context) {
        // Returns "" when no mail was stored.
        return getPreferences(context).getString("pref_user_mail", "");
    }

    public static void setUserMail(Context context, String userMail) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("pref_user_mail", userMail);
                editor.apply();
            }
        }
    }

    public static int getUserAge(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 when no age was stored.
        return preferences != null ? preferences.getInt("user_age", 0) : 0;
    }

    public static void setUserAge(Context context, int userAge) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("user_age", userAge);
                editor.apply();
            }
        }
    }

    public static String getUserNickName(Context context) {
        return getPreferences(context).getString("pref_user_nick_name", "");
    }

    public static void setUserNickName(Context context, String userNickName) {
        if (userNickName != null && userNickName.contains(" ")) {
            userNickName.indexOf(" ");
        }
        // The nickname is stored exactly as given, spaces included.
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("pref_user_nick_name", userNickName);
                editor.apply();
            }
        }
    }

    public static int getNativeLanguageCodeOrDefault(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // deviceNative from AppUtils.getResourceInt is the last fallback, and also the result when
        // no preferences are available.
        int deviceNative = AppUtils.getResourceInt(context);
        if (preferences != null) {
            int ifLLNativeDefault;
            String currentUserDatabaseName = getCurrentUserDb(context);
            // Trace: with the default profile current and nothing stored, the result is the device
            // value. For signed-in profile "a.db" with no value of its own but guest value 7, the
            // result is 7. Once "a.db" stores 4, the result is 4 regardless of the others.
            if (currentUserDatabaseName.equalsIgnoreCase("languages_user_data.db")) {
                ifLLNativeDefault = deviceNative;
            } else {
                // a signed-in profile falls back to the guest profile's native language
                ifLLNativeDefault = preferences.getInt("pref_native_language_code_languages_user_data.db", deviceNative);
            }
            return preferences.getInt("pref_native_language_code_" + currentUserDatabaseName, ifLLNativeDefault);
        } else {
            return deviceNative;
        }
    }

    public static boolean isNativeLanguageUnset(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Checks only the current profile's key, with -1 as sentinel. A guest-profile value that
        // getNativeLanguageCodeOrDefault would fall back to does not count as set.
        return preferences == null || preferences.getInt("pref_native_language_code_" + getCurrentUserDb(context), -1) == -1;
    }

    public static void setNativeLanguageCode(Context context, Integer code) {
        // The locale is applied before storing, so the change happens even when no preferences
        // file is available. code is unboxed by putInt, so it must not be null.
        AppUtils.applyLocale(context, code);
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_native_language_code_" + getCurrentUserDb(context), code);
                editor.apply();
            }
        }
    }

    public static void setNativeLanguageCodeSynced(Context context, Integer code) {
        setNativeLanguageCode(context, code);
        // Stores locally first, then uploads through UserDataSync.
        // setNativeLanguageCodeFromFirebase below stores without the upload.
        new UserDataSync().uploadNativeLanguage(context, code);
    }

    public static void setNativeLanguageCodeFromFirebase(Context context, Integer code) {
        // Same local store and locale change as setNativeLanguageCodeSynced, but no upload.
        setNativeLanguageCode(context, code);
    }

    public static int getNativeLanguageCode(Context context, boolean fromFireBase) {
        SharedPreferences preferences = getPreferences(context);
        // With fromFireBase true, the stored value is ignored and AppUtils.getDeviceLanguage is
        // returned. Otherwise the current profile's code is returned, with the device language as
        // default. There is no guest-profile fallback here, unlike getNativeLanguageCodeOrDefault.
        if (preferences != null && !fromFireBase) {
            return preferences.getInt("pref_native_language_code_" + getCurrentUserDb(context), AppUtils.getDeviceLanguage(context));
        } else {
            return AppUtils.getDeviceLanguage(context);
        }
    }

    public static void setOneSignalTimestamp(Context mContext, long timestamp) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global long; getOneSignalTimestamp reads it with default 0.
                editor.putLong("one_signal_timeStamp", timestamp);
                editor.apply();
            }
        }
    }

    public static int getOneSignalValue(Context mContext, String key) {
        SharedPreferences sharedPreferences = getPreferences(mContext);
        // Key "one_signal_<key>"; returns 0 for any key never stored.
        return sharedPreferences != null ? sharedPreferences.getInt("one_signal_" + key, 0) : 0;
    }

    public static void setOneSignalValue(Context mContext, String key, int value) {

        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("one_signal_" + key, value);
                editor.apply();
            }
        }
    }

    public static long getLastRunAppTime(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        return preferences != null ? preferences.getLong("last_run_app_time", 0) : 0;
    }

    public static void setLastRunAppTime(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Stamps the AppUtils.getTrueTimeMillis time on each call, unlike the first-run
                // stamp, which is written once.
                editor.putLong("last_run_app_time", AppUtils.getTrueTimeMillis());
                editor.apply();
            }
        }
    }

    public static void setFirstRunAppTimeIfUnset(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            long currentStoredValue = preferences.getLong("first_run_app_time", 0);
            // The check runs before an editor is created, so nothing changes once a first-run time
            // exists. getFirstRunAppTime reads it, and getTimeSettings uses it for its hour
            // fallback.
            if (currentStoredValue == 0) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putLong("first_run_app_time", AppUtils.getTrueTimeMillis());
                    editor.apply();
                }
            }
        }
    }

    public static long getInfoToolbarTimestamp(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns 0 when no info toolbar time was stored.
        return preferences != null ? preferences.getLong("info_toolbar_timestamp", 0) : 0;
    }

    public static void setInfoToolbarTimestamp(Context mContext, long infoToolbarTimestamp) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putLong("info_toolbar_timestamp", infoToolbarTimestamp);
                editor.apply();
            }
        }
    }

    public static boolean isInfoToolbarTimestampWarning(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Global warning flag; false by default.
        return preferences != null && preferences.getBoolean("info_toolbar_timestamp_warning", false);
    }

    public static void setInfoToolbarTimestampWarning(Context mContext, boolean infoToolbarTimestampWarning) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("info_toolbar_timestamp_warning", infoToolbarTimestampWarning);
                editor.apply();
            }
        }
    }

    public static boolean isPurchaseEnd(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Global flag; false by default.
        return preferences != null && preferences.getBoolean("purchase_end", false);
    }

    public static void setPurchaseEnd(Context context, boolean purchaseEnd) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("purchase_end", purchaseEnd);
                editor.apply();
            }
        }
    }

    public static int getDaysUntilExpiry(Context context) {
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
            if (preferences != null) {
                long inApp = preferences.getLong("iet", 0);

                // A missing "iet" value (0) or an expiry that has already passed returns 0.
                if (inApp <= System.currentTimeMillis()) {
                    return 0;
                }
                Calendar c2 = new GregorianCalendar();
                Calendar initInApp = new GregorianCalendar();
                initInApp.setTimeInMillis(inApp);
                // Both calendars hold the epoch millis they were built from, so diff is plain
                // milliseconds. Trace: 50 hours left gives 50 / 24 = 2, then 3 days; 1 hour left
                // gives 0 + 1 = 1; exactly 48 hours gives 2 + 1 = 3. The int cast truncates the
                // hours.
                long diff = initInApp.getTimeInMillis() - c2.getTimeInMillis();
                int diffHours = (int) (diff / 3600000L);
                return diffHours / 24 + 1;
            }
        }
        return 0;
    }

    public static Long getPurchasesLastTryTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 when no attempt was recorded.
        return preferences != null ? preferences.getLong("purchases_last_try_time", 0L) : 0L;
    }

    public static void setPurchasesLastTryTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Stamps the device clock through Calendar.getInstance(), not
            // AppUtils.getTrueTimeMillis as most other stamps here do.
            editor.putLong("purchases_last_try_time", Calendar.getInstance().getTimeInMillis());
            editor.apply();
        }
    }

    public static void addUserPurchaseOrder(Context context, String orderId) {
        // A null orderId is ignored. Otherwise the set is copied, extended and stored as a new
        // instance, as in addUserPurchase, under "all_user_purchases_order".
        if (orderId != null) {
            SharedPreferences sharedPreferences = getPreferences(context);
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                Set<String> userPurchases = sharedPreferences.getStringSet("all_user_purchases_order", null);
                Set<String> newSetOfPurchases = new HashSet<>();
                if (userPurchases != null) {
                    newSetOfPurchases.addAll(userPurchases);
                }
                newSetOfPurchases.add(orderId);
                if (editor != null) {
                    editor.putStringSet("all_user_purchases_order", newSetOfPurchases);
                    editor.apply();
                }
            }
        }
    }

    public static int getNotificationEarningInsFollow(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 when no bonus was stored; the four notification-earning values are global, not
        // per profile.
        return preferences != null ? preferences.getInt("pref_notification_earning_ins_follow", 0) : 0;
    }

    public static void setNotificationEarningInsFollow(Context context, int bonus) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_notification_earning_ins_follow", bonus);
                editor.apply();
            }
        }
    }

    public static void setNotificationEarningInsShare(Context context, int bonus) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_notification_earning_ins_share", bonus);
                editor.apply();
            }
        }
    }

    public static int getNotificationEarningFbLike(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("pref_notification_earning_fb_like", 0) : 0;
    }

    public static void setNotificationEarningFbLike(Context context, int bonus) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_notification_earning_fb_like", bonus);
                editor.apply();
            }
        }
    }

    public static int getNotificationEarningFbShare(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("pref_notification_earning_fb_share", 0) : 0;
    }

    public static void setNotificationEarningFbShare(Context context, int bonus) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_notification_earning_fb_share", bonus);
                editor.apply();
            }
        }
    }

    public static boolean isDashFirstStart(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        // Per course, false by default; setDashFirstStart stores the caller's value.
        return preferences != null && preferences.getBoolean("dash_first_start_" + course, false);

    }

    public static void setDashFirstStart(Context context, int course, boolean isVisible) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("dash_first_start_" + course, isVisible);
                editor.apply();
            }
        }
    }

    public static boolean isDashTabApp(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        // Per course, false by default; setDashTabApp writes true and unsetDashTabApp writes
        // false.
        return preferences != null && preferences.getBoolean("dash_tab_app_" + course, false);

    }

    public static void unsetDashTabApp(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("dash_tab_app_" + course, false);
                editor.apply();
            }
        }
    }

    public static void setDashTabApp(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("dash_tab_app_" + course, true);
                editor.apply();
            }
        }
    }

    public static void resetDashTabApps(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Clears courses 1, 2 and 3 only, in one apply(). A dash tab flag stored for any
                // other course number is left as it is.
                editor.putBoolean("dash_tab_app_1", false);
                editor.putBoolean("dash_tab_app_2", false);
                editor.putBoolean("dash_tab_app_3", false);
                editor.apply();
            }
        }
    }

    public static void incrementAppSessionCount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Reads the count through getAppSessionCount and writes it plus one; the first
                // call stores 1.
                editor.putInt("app_session_count", getAppSessionCount(context) + 1);
                editor.apply();
            }
        }
    }

    public static int getAppSessionCount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("app_session_count", 0) : 0;
    }

    public static void incrementGeneralSessionCount(Context context, String dashId) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per dashId, e.g. "val_general_session_count_main" for dashId "main";
                // resetGeneralSessionCount writes 0 to the same key.
                editor.putInt("val_general_session_count_" + dashId, getGeneralSessionCount(context, dashId) + 1);
                editor.apply();
            }
        }
    }

    public static int getGeneralSessionCount(Context context, String dashId) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("val_general_session_count_" + dashId, 0) : 0;
    }

    public static void resetGeneralSessionCount(Context context, String dashId) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("val_general_session_count_" + dashId, 0);
                editor.apply();
            }
        }
    }

    public static boolean isOldNewAppUpgradeDialogShown(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Global flag set once by setOldNewAppUpgradeDialogShown; false until then.
        return preferences != null && preferences.getBoolean("val_dialog_upgrade_old_new_app", false);
    }

    public static void setOldNewAppUpgradeDialogShown(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("val_dialog_upgrade_old_new_app", true);
                editor.apply();
            }
        }
    }

    public static long getFirstRunAppTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 until setFirstRunAppTimeIfUnset has run.
        return preferences != null ? preferences.getLong("first_run_app_time", 0) : 0;
    }

    public static void setGamesScrollY(Context context, int scene, int scrollY) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per scene only, not per course or profile.
                editor.putInt("games_scroll_y_" + scene, scrollY);
                editor.apply();
            }
        }
    }

    public static int getGamesScrollY(Context context, int scene) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("games_scroll_y_" + scene, 0) : 0;
    }

    public static int getMoreMenuScrollY(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // setMenuScrollPosition further down delegates to the setter below.
        return preferences != null ? preferences.getInt("more_menu_scroll_y", 0) : 0;
    }

    public static void setMoreMenuScrollY(Context context, int scrollY) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("more_menu_scroll_y", scrollY);
                editor.apply();
            }
        }
    }

    public static int getCourseLanguageGroupsCreatedForPhrases(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The four "groups created" values default to -1 when unset, separately for course and
        // native language and for phrases and words.
        return preferences != null ? preferences.getInt("pref_course_language_groups_created_for_phrases", -1) : -1;
    }

    public static void setCourseLanguageGroupsCreatedForPhrases(Context context, int value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_course_language_groups_created_for_phrases", value);
                editor.apply();
            }
        }
    }

    public static int getNativeLanguageGroupsCreatedForPhrases(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("pref_native_language_groups_created_for_phrases", -1) : -1;
    }

    public static void setNativeLanguageGroupsCreatedForPhrases(Context context, int value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_native_language_groups_created_for_phrases", value);
                editor.apply();
            }
        }
    }

    public static int getCourseLanguageGroupsCreatedForWords(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("pref_course_language_groups_created_for_words", -1) : -1;
    }

    public static void setCourseLanguageGroupsCreatedForWords(Context context, int value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_course_language_groups_created_for_words", value);
                editor.apply();
            }
        }
    }

    public static int getNativeLanguageGroupsCreatedForWords(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("pref_native_language_groups_created_for_words", -1) : -1;
    }

    public static void setNativeLanguageGroupsCreatedForWords(Context context, int value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_native_language_groups_created_for_words", value);
                editor.apply();
            }
        }
    }

    public static int getHardPayValue(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns -1 when no value was stored.
        return preferences != null ? preferences.getInt("pref_hard_pay_value", -1) : -1;
    }

    public static void setHardPayValue(Context context, int hpayValue) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_hard_pay_value", hpayValue);
                editor.apply();
            }
        }
    }

    public static int getLastSavedCourseForPatch(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // Holds a course id, or -1 when none was saved.
        return preferences != null ? preferences.getInt("pref_last_saved_course_for_patch", -1) : -1;
    }

    public static void setLastSavedCourseForPatch(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Stores the course AppUtils.getLanguageId reports at call time, not a caller
                // value.
                editor.putInt("pref_last_saved_course_for_patch", AppUtils.getLanguageId(mContext));
                editor.apply();
            }
        }
    }

    public static long getLastPatchFileDownload(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        return preferences != null ? preferences.getLong("pref_last_patch_file_download", 0) : 0;
    }

    public static void setLastPatchFileDownload(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Stamps the AppUtils.getTrueTimeMillis time; getLastPatchFileDownload returns 0
                // before the first download.
                editor.putLong("pref_last_patch_file_download", AppUtils.getTrueTimeMillis());
                editor.apply();
            }
        }
    }

    public static int getSkipEndGameAnimation(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        return preferences != null ? preferences.getInt("skip_end_game_animation", 0) : 0;
    }

    public static void incrementSkipEndGameAnimation(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Reads through getSkipEndGameAnimation and writes it plus one.
                editor.putInt("skip_end_game_animation", getSkipEndGameAnimation(mContext) + 1);
                editor.apply();
            }
        }
    }

    public static void setLevelWarningSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes true only; resetLevelWarningSession writes false to the same key.
                editor.putBoolean("pref_level_warning_session", true);
                editor.apply();
            }
        }
    }

    public static boolean isLevelWarningSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // An unset key reads true, but a null Context gives false.
        return preferences != null ? preferences.getBoolean("pref_level_warning_session", true) : false;
    }

    public static void resetLevelWarningSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_level_warning_session", false);
                editor.apply();
            }
        }
    }

    public static boolean isLevelWarningShow(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Same defaults as isLevelWarningSession: true when unset, false with no Context.
        return preferences != null ? preferences.getBoolean("pref_level_warning_show", true) : false;
    }

    public static void setLevelWarningShow(Context context, boolean visible) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_level_warning_show", visible);
                editor.apply();
            }
        }
    }

    public static int getPlacementLevelReady(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Holds a course id, or -1 when none is ready.
        return preferences != null ? preferences.getInt("pref_placement_level_ready", -1) : -1;
    }

    public static void setPlacementLevelReady(Context context, int courseId) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("pref_placement_level_ready", courseId);
                editor.apply();
            }
        }
    }

    public static boolean isPlacementTestForCourse(Context context, int courseId) {
        SharedPreferences preferences = getPreferences(context);
        // The course id is appended with no separator, e.g. "pref_placement_test_for_course3".
        // Reads true until disablePlacementTestForCourse runs, and false with no Context.
        return preferences != null ? preferences.getBoolean("pref_placement_test_for_course" + courseId, true) : false;
    }

    public static void disablePlacementTestForCourse(Context context, int courseId) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_placement_test_for_course" + courseId, false);
                editor.apply();
            }
        }
    }

    public static void setIntermediateFlowersOldApp(Context mContext, int intermediateFlowersOldApp) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // The three old-app flower counts are global integers under separate keys.
                editor.putInt("intermediate_flowers_old_app", intermediateFlowersOldApp);
                editor.apply();
            }
        }
    }

    public static void setAdvancedFlowersOldApp(Context mContext, int advancedFlowersOldApp) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("advanced_flowers_old_app", advancedFlowersOldApp);
                editor.apply();
            }
        }
    }

    public static void setBeginnerFlowersOldApp(Context mContext, int beginnerFlowersOldApp) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("beginner_flowers_old_app", beginnerFlowersOldApp);
                editor.apply();
            }
        }
    }

    public static void setOldProgressDialogShown(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Writes true only; isOldProgressDialogShown reads false until then.
                editor.putBoolean("old_progress_dialog", true);
                editor.apply();
            }
        }
    }

    public static boolean isOldProgressDialogShown(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        return preferences != null && preferences.getBoolean("old_progress_dialog", false);
    }

    public static boolean getNeedToRewriteProgress(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Defaults to true until markProgressRewriteDone writes false. The v2 flag below is a
        // separate key with the same default.
        return preferences != null && preferences.getBoolean("need_to_rewrite_progress", true);
    }

    public static boolean needsProgressRewriteV2(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Defaults to true until markProgressRewriteV2Done runs; independent of the first rewrite
        // flag.
        return preferences != null && preferences.getBoolean("need_to_rewrite_progress_v2", true);
    }

    public static void markProgressRewriteV2Done(Context context) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("need_to_rewrite_progress_v2", false);
                editor.apply();
            }
        }
    }

    public static void markProgressRewriteDone(Context context) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean("need_to_rewrite_progress", false);
                editor.apply();
            }
        }
    }

    public static boolean isWordsDatabaseExists(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Global flag; false by default.
        return preferences != null && preferences.getBoolean("pref_words_database_exists", false);
    }

    public static void setWordsDatabaseExists(Context mContext, boolean wordsDatabaseExists) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("pref_words_database_exists", wordsDatabaseExists);
                editor.apply();
            }
        }
    }

    public static int getWordsDatabaseVersion(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Defaults to 1 until setWordsDatabaseVersionLatest stores its constant.
        return preferences != null ? preferences.getInt("pref_words_database_version", 1) : 1;
    }

    public static void setWordsDatabaseVersionLatest(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Writes the fixed 33, which getWordsDatabaseVersion then reports.
                editor.putInt("pref_words_database_version", 33);
                editor.apply();
            }
        }
    }

    public static boolean isPhrasesDatabaseExists(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        return preferences != null && preferences.getBoolean("pref_phrases_database_exists", false);
    }

    public static void setPhrasesDatabaseExists(Context mContext, boolean phrasesDatabaseExists) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("pref_phrases_database_exists", phrasesDatabaseExists);
                editor.apply();
            }
        }
    }

    public static int getPhrasesDatabaseVersion(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Defaults to 1 until setPhrasesDatabaseVersionLatest stores its constant.
        return preferences != null ? preferences.getInt("pref_phrases_database_version", 1) : 1;
    }

    public static void setPhrasesDatabaseVersionLatest(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Writes the fixed 29.
                editor.putInt("pref_phrases_database_version", 29);
                editor.apply();
            }
        }
    }

    public static boolean isPhrasesLevelsDatabaseUpToDate(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Uses >= 17, so any larger stored value also counts as current; the setter below writes
        // 17 exactly.
        return preferences != null && preferences.getInt("pref_last_phrases_levels_database_version", 0) >= 17;
    }

    public static void setPhrasesLevelsDatabaseVersionLatest(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("pref_last_phrases_levels_database_version", 17);
                editor.apply();
            }
        }
    }

    public static boolean isWordsLevelsDatabaseUpToDate(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Uses >= 18, so a larger stored value also counts as current; the setter writes 18.
        return preferences != null && preferences.getInt("pref_last_words_levels_database_version", 0) >= 18;
    }

    public static void setWordsLevelsDatabaseVersionLatest(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("pref_last_words_levels_database_version", 18);
                editor.apply();
            }
        }
    }

    public static boolean isEndGameFavorite(Context context) {
        SharedPreferences preferences = getPreferences(context);

        // An unset key reads true; a null Context gives false.
        return preferences != null ? preferences.getBoolean("end_game_favorite", true) : false;
    }

    public static void setEndGameFavorite(Context context, boolean visible) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("end_game_favorite", visible);
                editor.apply();
            }
        }
    }

    public static SharedPreferences getCoursesPreferences(Context context) {
        // The separate "languages_courses" file, used here only by the course notification flags.
        return context != null ? context.getSharedPreferences("languages_courses", Context.MODE_PRIVATE) : null;
    }

    public static boolean isCoursesDatabaseExists(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // Kept in the main file, not in the courses file, despite the name.
        return preferences != null && preferences.getBoolean("pref_courses_database_exists", false);
    }

    public static void setCoursesDatabaseExists(Context mContext, boolean coursesDatabaseExists) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("pref_courses_database_exists", coursesDatabaseExists);
                editor.apply();
            }
        }
    }

    public static int getCoursesDatabaseVersion(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Defaults to 1 until setCoursesDatabaseVersionLatest writes 13.
        return preferences != null ? preferences.getInt("pref_courses_database_version", 1) : 1;
    }

    public static void setCoursesDatabaseVersionLatest(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("pref_courses_database_version", 13);
                editor.apply();
            }
        }
    }

    // Reads the flag once and clears it for the rest of the session
    public static boolean consumeShowNoSoundPerSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        boolean keyNoSound = true;

        if (preferences != null) {
            keyNoSound = preferences.getBoolean("pref_show_no_sound_per_session", true);
            // The flag is cleared after reading, so the first call returns the stored value (true
            // when unset) and later calls return false until setShowNoSoundPerSession(true)
            // restores it. With no preferences, true is returned and nothing is cleared.
            setShowNoSoundPerSession(context, false);
        }

        return keyNoSound;
    }

    public static void setShowNoSoundPerSession(Context context, boolean show) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("pref_show_no_sound_per_session", show);
                editor.apply();
            }
        }
    }

    public static boolean isAudioSpeechDenied(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Global flag; setAudioSpeechDenied only ever writes true.
        return preferences != null && preferences.getBoolean("pref_audio_speech_denied", false);
    }

    public static void setAudioSpeechDenied(Context context) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("pref_audio_speech_denied", true);
                editor.apply();
            }
        }
    }

    public static boolean isNewAlphabetSoundFull(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Global flag; false by default.
        return preferences != null && preferences.getBoolean("pref_new_alphabet_sound_full", false);
    }

    public static void setNewAlphabetSoundFull(Context mContext, boolean soundFull) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("pref_new_alphabet_sound_full", soundFull);
                editor.apply();
            }
        }
    }

    public static int getAlphabetResourcesVersion(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // Defaults to 1 until setAlphabetResourcesVersionLatest writes 2.
        return preferences != null ? preferences.getInt("pref_alphabet_resources_version", 1) : 1;
    }

    public static void setAlphabetResourcesVersionLatest(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putInt("pref_alphabet_resources_version", 2);
                editor.apply();
            }
        }
    }

    public static boolean isCheckDeviceRam(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);
        // Global flag; setCheckDeviceRam only writes true.
        return preferences != null && preferences.getBoolean("pref_check_device_ram", false);
    }

    public static void setCheckDeviceRam(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("pref_check_device_ram", true);
                editor.apply();
            }
        }
    }

    public static boolean isHotOfferEnabled(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Defaults to true; setHotOffer with 0 switches it off.
        return preferences != null && preferences.getBoolean("hot_offer_state", true);
    }

    public static void setHotOfferState(Context mContext, boolean state) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putBoolean("hot_offer_state", state);
                editor.apply();
            }
        }
    }

    public static long getHotOffer(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns 0 when no hot offer was stored.
        return preferences != null ? preferences.getLong("hot_offer", 0) : 0;
    }

    public static void setHotOffer(Context mContext, long hotOffer) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putLong("hot_offer", hotOffer);
                editor.apply();
            }
        }

        // Storing 0 also switches the hot-offer state off. A non-zero value does not switch it
        // back on; setHotOfferState must do that.
        if (hotOffer == 0) setHotOfferState(mContext, false);
    }

    public static String getFirebaseMessageToken(Context mContext) {
        SharedPreferences firebasePreferences = getPreferences(mContext);
        // Reads the main preferences file, so clearFirebasePreferences leaves the token in place;
        // clearFirebaseMessageToken empties it instead.
        return firebasePreferences.getString("firebase_message_token", "");
    }

    public static void setFirebaseMessageToken(Context mContext, String token) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("firebase_message_token", token);
                editor.apply();
            }
        }
    }

    public static void clearFirebaseMessageToken(Context mContext) {
        // Stores "" rather than removing the key; the getter returns "" either way.
        setFirebaseMessageToken(mContext, "");
    }

    public static String getFirebaseMessageActionUrl(Context mContext) {
        SharedPreferences firebasePreferences = getPreferences(mContext);
        // Also read from the main file, so clearing the fireBase file leaves the URL in place.
        return firebasePreferences.getString("firebase_message_action_url", "");
    }

    public static void setFirebaseMessageActionUrl(Context mContext, String url) {
        SharedPreferences preferences = getPreferences(mContext);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("firebase_message_action_url", url);
                editor.apply();
            }
        }
    }

    public static void clearFirebaseMessageActionUrl(Context mContext) {
        setFirebaseMessageActionUrl(mContext, "");
    }

    public static void clearFirebasePreferences(Context mContext) {
        SharedPreferences firebasePreferences = getFirebasePreferences(mContext);

        if (firebasePreferences != null) {
            SharedPreferences.Editor editor = firebasePreferences.edit();

            if (editor != null) {
                // Clears every key of the "languages_fireBase" file, so isSynchronizationDone
                // reads false for every course and type afterwards.
                editor.clear();
                editor.apply();
            }
        }
    }

    public static List<Integer> getFavoriteGames(Context context, String suffix) {
        List<Integer> favoriteGames = new ArrayList<>();
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            // suffix picks the list, e.g. "words" gives "favorite_games_words". A missing set
            // gives an empty list.
            Set<String> favoriteGamesNames = preferences.getStringSet("favorite_games_" + suffix, null);
            if (favoriteGamesNames != null) {
                // Both filters are computed once, before the loop. "dm" falls into the course-less
                // branch of getSettingValue, where an unset value means -1, so that filter is off
                // until "dm" is stored as 1.
                boolean isFreeUser = AppUtils.isFreeUser(context);
                boolean dmEnabled = getSettingValue(context, 0, "dm") == 1;
                for (String favoriteGamesName : favoriteGamesNames) {
                    // Each stored string must parse as an integer. The HashSet storage keeps no
                    // order, so the list comes out in whatever order the set yields.
                    int gameId = Integer.parseInt(favoriteGamesName);
                    // free users skip games 209 and 304; with "dm" set only non-excluded games are kept
                    if (isFreeUser && (gameId == 209 || gameId == 304) || dmEnabled && !AppUtils.isNotExcludedId(gameId)) {
                        continue;
                    }
                    favoriteGames.add(gameId);
                }
            }
        }
        return favoriteGames;
    }

    public static void setFavoriteGames(Context context, String suffix, List<Integer> favoriteGames) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            // Converting into a new HashSet drops duplicates and order. An empty list stores an
            // empty set, which getFavoriteGames returns as an empty list.
            Set<String> favoriteGamesNames = new HashSet<>();
            for (Integer favoriteGame : favoriteGames) {
                favoriteGamesNames.add(String.valueOf(favoriteGame));
            }

            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putStringSet("favorite_games_" + suffix, favoriteGamesNames);
                editor.apply();
            }
        }
    }

    public static void setFavoriteGamesChanged(Context context, String suffix, boolean isChanged) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Key "favorite_games_<suffix>_changed"; isFavoriteGamesChanged reads true until
                // false is stored.
                editor.putBoolean("favorite_games_" + suffix + "_changed", isChanged);
                editor.apply();
            }
        }
    }

    public static boolean isFavoriteGamesChanged(Context context, String suffix) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("favorite_games_" + suffix + "_changed", true);
    }

    public static void setLearnGames(Context context, List<Integer> favoriteGames) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            Set<String> favoriteGamesNames = new HashSet<>();
            for (int i = 0; i < favoriteGames.size(); i++) {
                favoriteGamesNames.add(String.valueOf(favoriteGames.get(i)));
            }

            // Per profile, under "learn_games_<db>", unlike the favourite lists, which are keyed
            // by suffix only.
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putStringSet("learn_games_" + curUserDBName, favoriteGamesNames);
                editor.apply();
            }
        }
    }

    public static List<Integer> getLearnGames(Context context) {
        List<Integer> favoriteGames = new ArrayList<>();
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            // Reads the current profile's set; the values must parse as integers, and the order is
            // the set's iteration order.
            Set<String> favoriteGamesNames = preferences.getStringSet("learn_games_" + curUserDBName, null);
            if (favoriteGamesNames != null) {
                for (String favoriteGamesName : favoriteGamesNames) {
                    favoriteGames.add(Integer.parseInt(favoriteGamesName));
                }
            }
        }

        return favoriteGames;
    }

    public static void setSavedFavorite(Context mContext, String savedFavUrl) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putString("saved_favorite", savedFavUrl);
                editor.apply();
            }
        }
    }

    public static String getSavedFavorite(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        // Returns null when unset or after clearSavedFavorite removes the key.
        return preferences != null ? preferences.getString("saved_favorite", null) : null;
    }

    public static void clearSavedFavorite(Context mContext) {
        SharedPreferences preferences = getPreferences(mContext);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.remove("saved_favorite");
                editor.apply();
            }
        }
    }

    // Keys without a course are global; "go" and "rs" default to 1, "dm" to -1, "so" to 1
    public static int getSettingValue(Context context, int course, String key) {
        SharedPreferences sharedPreferences = getUserSettingsPreferences(context);

        if (sharedPreferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(context);

            // The nine listed keys are per course: "la" for course 5 in profile "a.db" reads
            // "setting_a.db_5_la". Every other key is read without a course, so the course
            // argument has no effect for them.
            switch (key) {
                case "go":
                case "ir":
                case "js":
                case "kb":
                case "la":
                case "rs":
                case "sf":
                case "sm":
                case "tr":
                    return sharedPreferences.getInt("setting_" + curUserDBName + "_" + course + "_" + key,
                            key.equalsIgnoreCase("go") || key.equalsIgnoreCase("rs") ? 1 : 0);
                default:
                    return sharedPreferences.getInt("setting_" + curUserDBName + "_" + key,
                            key.equalsIgnoreCase("dm") ? -1 : key.equalsIgnoreCase("so") ? 1 : 0);
            }
        }
        // Without a preferences file, only "go" reports 1. "rs", "so" and "dm" fall to 0 here,
        // unlike their stored-read defaults.
        return key.equalsIgnoreCase("go") ? 1 : 0;
    }

    public static int[] getTimeSettings(Context context, int course) {

        // Result layout is {hour, minute}.
        int[] result = new int[2];

        SharedPreferences sharedPreferences = getUserSettingsPreferences(context);

        if (sharedPreferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            result[0] = sharedPreferences.getInt("setting_" + curUserDBName + "_" + course + "_t_h", -1);
            result[1] = sharedPreferences.getInt("setting_" + curUserDBName + "_" + course + "_t_m", -1);
        }
        // Both parts must be found for the current profile. If either is -1, both are re-read from
        // the default profile's keys.
        if (result[0] == -1 || result[1] == -1) {
            // fall back to the guest profile's time, or to the hour of the first app run
            result[0] = sharedPreferences.getInt("setting_languages_user_data.db_" + course + "_t_h", -1);
            result[1] = sharedPreferences.getInt("setting_languages_user_data.db_" + course + "_t_m", -1);
            if (result[0] != -1 && result[1] != -1) {
                // When the default profile has a complete time, that time is returned and handed
                // to AppSettings.saveTimeSettings.
                new AppSettings().saveTimeSettings(context, result);
            } else {
                // Otherwise the hour of the first recorded run is used and the minute is 0: a
                // first run at 08:45 on AppUtils.getCurrentCalendar gives {8, 0}.
                long startTime = getFirstRunAppTime(context);
                Calendar c = AppUtils.getCurrentCalendar();
                c.setTimeInMillis(startTime);
                result[0] = c.get(Calendar.HOUR_OF_DAY);
                result[1] = 0;
            }
        }
        return result;
    }

    public static float getFloatSetting(Context context, int course, int scene, String key) {
        SharedPreferences sharedPreferences = getUserSettingsPreferences(context);

        if (sharedPreferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            // Key "setting_<db>_<course>_<scene>_<key>". The default is 1.0 and values above 2.0
            // are capped: stored 2.5 gives 2.0, stored 0.3 stays 0.3.
            return Math.min(sharedPreferences.getFloat("setting_" + curUserDBName + "_" + course + "_" + scene + "_" + key, 1.0f), 2.0f);
        } else {
            return 1.0f;
        }
    }

    public static int getIntSetting(Context context, int course, int scene, String key, int index) {
        SharedPreferences sharedPreferences = getUserSettingsPreferences(context);

        if (sharedPreferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            // The key adds an index after the setting key, matching what setSetting writes for
            // "ir" with a non-zero scene. The default comes from a new ConfigLoader on each call.
            return sharedPreferences.getInt("setting_" + curUserDBName + "_" + course + "_" + scene + "_" + key + "_" + index,
                    new ConfigLoader().getDefaultSettingValue(context));
        } else {
            // Without preferences, only "go" gives 1; everything else gives 0.
            return key.equalsIgnoreCase("go") ? 1 : 0;
        }
    }

    public static void incrementTutorialCount(Context context, int scene, int level) {
        // Reads, then writes. After disableTutorialState, getTutorialCount returns 10 regardless,
        // so this stores 11 and later reads still show 10.
        setTutorialCount(context, scene, level, getTutorialCount(context, scene, level) + 1);
    }

    public static void setTutorialCount(Context context, int scene, int level, int count) {
        SharedPreferences preferences = getTutorialPreferences(context);
        if (preferences != null) {
            new StringBuilder().append("Preferences - scene: ").append(scene).append(" gameID: ").append(level)
                    .append(" count: ").append(count);
            // Stored in the separate "tutorial_state" file, under "tutorial_<scene>_<level>".
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("tutorial_" + scene + "_" + level, count);
                editor.apply();
            }
        }
    }

    public static int getTutorialCount(Context context, int scene, int level) {
        SharedPreferences preferences = getTutorialPreferences(context);
        // The "tutorial_st" flag gates every read. True or unset gives the stored count (0 when
        // none); false or no preferences gives 10.
        return preferences != null && preferences.getBoolean("tutorial_st", true)
                ? preferences.getInt("tutorial_" + scene + "_" + level, 0)
                : 10;
    }

    public static void setTutorialScene(Context context, int scene, boolean isConsumed) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Stored in the main file, so clearTutorialState, which clears only the tutorial
                // file, leaves these scene flags in place.
                editor.putBoolean("tutorial_scene_" + scene, isConsumed);
                editor.apply();
            }
        }
    }

    public static boolean isTutorialSceneShown(Context context, int scene) {
        // Scene 4 reports shown without any read. Scene 2 defaults to shown and every other scene
        // to not shown, until setTutorialScene stores a value.
        if (scene == 4) {
            return true;
        } else {
            SharedPreferences preferences = getPreferences(context);
            return preferences != null ? preferences.getBoolean("tutorial_scene_" + scene, scene == 2) : scene == 2;
        }
    }

    public static void disableTutorialState(Context context) {
        SharedPreferences preferences = getTutorialPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // After this, every getTutorialCount call returns 10 until clearTutorialState
                // wipes the flag.
                editor.putBoolean("tutorial_st", false);
                editor.apply();
            }
        }
    }

    public static void clearTutorialState(Context context) {
        SharedPreferences preferences = getTutorialPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Clears the whole tutorial file, counts and the "tutorial_st" flag alike.
                // Counting restarts from 0, and any earlier disableTutorialState is undone.
                editor.clear();
                editor.apply();
            }
        }
    }

    public static SharedPreferences getTutorialPreferences(Context context) {
        // The "tutorial_state" file used by the tutorial count methods above.
        return context != null ? context.getSharedPreferences("tutorial_state", Context.MODE_PRIVATE) : null;
    }

    public static void setStatsBattery(Context context, int scene, int course, float value) {
        SharedPreferences sharedPreferences = getPreferences(context);

        if (sharedPreferences != null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();

            if (editor != null) {
                // Key "stats_battery_<scene>_<course>", scene first; global rather than per
                // profile.
                editor.putFloat("stats_battery_" + scene + "_" + course, value);
                editor.apply();
            }
        }
    }

    public static SharedPreferences getChallengePreferences(Context context) {
        // The separate "languages_challenge" file used for challenge words, times and hints.
        return context != null ? context.getSharedPreferences("languages_challenge", Context.MODE_PRIVATE) : null;
    }

    public static long getChallengeWordsTime(Context context, int word) {
        SharedPreferences preferences = getChallengePreferences(context);
        // Per word id in the challenge file; 0 when unset.
        return preferences != null ? preferences.getLong("challenge_words_time_" + word, 0) : 0;
    }

    public static void setChallengeWordsTime(Context context, int word, long wordTime) {
        SharedPreferences preferences = getChallengePreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                editor.putLong("challenge_words_time_" + word, wordTime);
                editor.apply();
            }
        }
    }

    public static void setChallengeDialogState(Context context, int dialogCode, boolean isShow) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();

            if (editor != null) {
                // Code 1 records when the first dialog was shown, together with its flag.
                if (dialogCode == 1) {
                    editor.putLong("challenge_dialog_state_" + dialogCode + "_time", AppUtils.getTrueTimeMillis());
                }
                // Code 2 stores today's UTC day value for the open course and clears its
                // first-popup flag; isShow is ignored for it.
                if (dialogCode == 2) {
                    editor.putLong("challenge_dialog_state_" + AppUtils.getLanguageId(context) + "_" + dialogCode + "_time", AppUtils.getTodayUtcMillis());
                    editor.putBoolean("challenge_dialog_state_" + AppUtils.getLanguageId(context) + "_" + dialogCode + "_firstPopup", false);
                }

                // Code 3 stores only its flag. Any other code writes nothing, but apply() is still
                // called.
                if (dialogCode == 1 || dialogCode == 3) {
                    editor.putBoolean("challenge_dialog_state_" + dialogCode, isShow);
                }
                editor.apply();
            }
        }
    }

    public static boolean isChallengeDialogShown(Context context, int dialogCode) {
        SharedPreferences preferences = getPreferences(context);
        long dailyTimeMax = 86400000;     // 24h
        long popupTimeMax = 300000;     // 5 min
        boolean result = false;

        if (dialogCode == 2) {
            int lang = AppUtils.getLanguageId(context);
            long currentTime = AppUtils.getTrueTimeMillis();
            long popupTime = preferences != null ? preferences.getLong("challenge_dialog_state_" + lang + "_" + dialogCode + "_time", 0) : 0;
            long firstTimeShow = preferences != null ? preferences.getLong("challenge_dialog_state_1_time", 0) : 0;
            // diff is measured from the code-1 show time, not from code 2's own time. If code 1
            // never ran, firstTimeShow is 0 and diff exceeds a day.
            long diff = currentTime - firstTimeShow;

            if (diff < dailyTimeMax) {
                boolean isFirstPopup = preferences != null && preferences.getBoolean("challenge_dialog_state_" + lang + "_" + dialogCode + "_firstPopup", true);
                // Within 24 hours of dialog 1, dialog 2 qualifies once: the first-popup flag must
                // still be true and 5 minutes must have passed. Dialog 1 at t and now t+3 min
                // gives false; t+6 min with the flag unset gives true; after
                // setChallengeDialogState(2) the flag is false, which gives false.
                result = isFirstPopup && diff >= popupTimeMax;
                new StringBuilder().append(dialogCode).append(" ").append(6).append(currentTime).append(" ").append(popupTime)
                        .append(" ").append(firstTimeShow).append(" ").append(isFirstPopup);
            } else {
                long utcNow = AppUtils.getTodayUtcMillis();
                // After 24 hours, dialog 2 qualifies when its stored value is earlier than today's
                // UTC value. Once setChallengeDialogState(2) stores today's value, this is false
                // for the rest of that day.
                result = popupTime < utcNow;
            }
        } else {
            // Codes other than 2 read their stored flag: true when unset, false with no
            // preferences.
            result = preferences != null && preferences.getBoolean("challenge_dialog_state_" + dialogCode, true);
        }
        return result;
    }

    public static void setChallengeWord(Context context, int word, String wtxt) {
        SharedPreferences preferences = getChallengePreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Keyed by course only, not by profile, so every profile on the device shares today's
            // challenge word.
            String text = "challenge_" + AppUtils.getLanguageId(context);

            if (editor != null) {
                // The stored day index lets the two getters below treat a word from an earlier day
                // as absent.
                editor.putInt(text + "_day", AppUtils.getTodayDayIndex());
                editor.putInt(text + "_worID", word);
                editor.putString(text + "_word", wtxt);
                editor.apply();
            }
        }
    }

    public static String getChallengeWord(Context context) {
        SharedPreferences preferences = getChallengePreferences(context);
        String result = null;

        if (preferences != null) {
            int today = AppUtils.getTodayDayIndex();
            String text = "challenge_" + AppUtils.getLanguageId(context);
            int day = preferences.getInt(text + "_day", 0);
            // Returns the text only when the stored day matches AppUtils.getTodayDayIndex. On any
            // other day, or with no preferences, the result is null.
            result = day == today ? preferences.getString(text + "_word", null) : null;
        }
        return result;
    }

    public static int getChallengeWordId(Context context) {
        SharedPreferences preferences = getChallengePreferences(context);
        int result = 0;

        if (preferences != null) {
            int today = AppUtils.getTodayDayIndex();
            String text = "challenge_" + AppUtils.getLanguageId(context);
            int day = preferences.getInt(text + "_day", 0);
            // Same day check as getChallengeWord; 0 when the day differs or nothing is stored.
            result = day == today ? preferences.getInt(text + "_worID", 0) : result;
        }
        return result;
    }

    public static void setChallengeHint(Context context, int word, String wtxt, String hint) {
        SharedPreferences preferences = getChallengePreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Per profile and course, and holds one hint at a time: storing a hint for a new word
            // replaces the previous one.
            String text = "challenge_" + AppPreferences.getCurrentUserDb(context) + "_" + AppUtils.getLanguageId(context) + "_hint_";
            if (editor != null) {
                editor.putInt(text + "wordID", word);
                editor.putString(text + "word", wtxt);
                editor.putString(text + "wordHint", hint);
                editor.apply();
            }
        }
    }

    public static String getChallengeHint(Context context, int word, String wtxt) {
        SharedPreferences preferences = getChallengePreferences(context);

        if (preferences != null) {
            String text = "challenge_" + AppPreferences.getCurrentUserDb(context) + "_" + AppUtils.getLanguageId(context) + "_hint_";
            int wordId = preferences.getInt(text + "wordID", 0);
            String word_str = preferences.getString(text + "word", null);

            // The hint is returned only for the same word id and the same text, case ignored, and
            // wtxt must be non-null. A match with no stored hint gives null; any mismatch or
            // missing preferences gives "".
            if (wordId == word && wtxt.equalsIgnoreCase(word_str)) {
                return preferences.getString(text + "wordHint", null);
            }
        }
        return "";
    }

    public static void setFavoritesLastChanges(Context context, long timestamp) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            int courseId = AppUtils.getLanguageId(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per profile and course, "favorites_last_changes_<db>_<course>";
                // getFavoritesLastChanges returns 0 when unset.
                editor.putLong("favorites_last_changes_" + curUserDBName + "_" + courseId, timestamp);
                editor.apply();
            }
        }
    }

    public static long getFavoritesLastChanges(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String curUserDBName = AppPreferences.getCurrentUserDb(context);
        int courseId = AppUtils.getLanguageId(context);
        return preferences != null ? preferences.getLong("favorites_last_changes_" + curUserDBName + "_" + courseId, 0) : 0;
    }

    public static boolean isFavoritesSynced(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String curUserDBName = AppPreferences.getCurrentUserDb(context);
        int courseId = AppUtils.getLanguageId(context);
        // Per profile and course; false until setFavoritesSync stores true.
        return preferences != null && preferences.getBoolean("favorites_sync_" + curUserDBName + "_" + courseId, false);
    }

    public static void setFavoritesSync(Context context, boolean status) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            int courseId = AppUtils.getLanguageId(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("favorites_sync_" + curUserDBName + "_" + courseId, status);
                editor.apply();
            }
        }
    }

    public static void setFreeHintsValues(Context context, int course, int value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per course only; getFreeHintsValues returns 0 when unset.
                editor.putInt("free_hints_values_" + course, value);
                editor.apply();
            }
        }
    }

    public static int getFreeHintsValues(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getInt("free_hints_values_" + course, 0) : 0;
    }

    public static void resetFreeHintsValues(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Resets courses 1 and 2 only, in one apply(); values stored for other course
                // numbers are left as they are.
                editor.putInt("free_hints_values_1", 0);
                editor.putInt("free_hints_values_2", 0);
                editor.apply();
            }
        }
    }

    public static boolean isNeedResetFreeHints(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Global flag; false by default.
        return preferences != null && preferences.getBoolean("need_reset_free_hints", false);
    }

    public static void setNeedResetFreeHints(Context context, boolean status) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("need_reset_free_hints", status);
                editor.apply();
            }
        }
    }

    public static void setDialogHiddenWp(Context context) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes true only, under "dialog_hidden_wp_state".
                editor.putBoolean("dialog_hidden_wp_state", true);
                editor.apply();
            }
        }
    }

    public static long getChallengeLastChanges(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String curUserDBName = AppPreferences.getCurrentUserDb(context);
        int courseId = AppUtils.getLanguageId(context);
        // Per profile and course, like the favourites stamp; 0 when unset.
        return preferences != null ? preferences.getLong("challenge_last_changes_" + curUserDBName + "_" + courseId, 0) : 0;
    }

    public static void setChallengeLastChanges(Context context, long timestamp) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            int courseId = AppUtils.getLanguageId(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putLong("challenge_last_changes_" + curUserDBName + "_" + courseId, timestamp);
                editor.apply();
            }
        }
    }

    public static int getBestStreakCurrent(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String curUserDBName = AppPreferences.getCurrentUserDb(context);
        // The best-streak values share the prefix "best_streak_<db>_<course>_" and differ by
        // suffix: current, total_duration, last_day, best_last_day and best.
        return preferences != null ? preferences.getInt("best_streak_" + curUserDBName + "_" + course + "_current", 0) : 0;
    }

    public static void setBestStreakCurrent(Context context, int course, int streak) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            if (editor != null) {
                editor.putInt("best_streak_" + curUserDBName + "_" + course + "_current", streak);
                editor.apply();
            }
        }
    }

    public static int getBestStreakTotalDuration(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String curUserDBName = AppPreferences.getCurrentUserDb(context);
        return preferences != null ? preferences.getInt("best_streak_" + curUserDBName + "_" + course + "_total_duration", 0) : 0;
    }

    public static void setBestStreakTotalDuration(Context context, int course, int totalDuration) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            if (editor != null) {
                editor.putInt("best_streak_" + curUserDBName + "_" + course + "_total_duration", totalDuration);
                editor.apply();
            }
        }
    }

    public static void setBestStreakLastDay(Context context, int course, long lastDay) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            if (editor != null) {
                editor.putLong("best_streak_" + curUserDBName + "_" + course + "_last_day", lastDay);
                editor.apply();
            }
        }
    }

    public static long getBestStreakLastDay(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String curUserDBName = AppPreferences.getCurrentUserDb(context);
        // Returns 0 when no last day was stored for the profile and course.
        return preferences != null ? preferences.getLong("best_streak_" + curUserDBName + "_" + course + "_last_day", 0) : 0;
    }

    public static void setBestStreakBestLastDay(Context context, int course, long lastDay) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            if (editor != null) {
                editor.putLong("best_streak_" + curUserDBName + "_" + course + "_best_last_day", lastDay);
                editor.apply();
            }
        }
    }

    public static int getBestStreakBest(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String curUserDBName = AppPreferences.getCurrentUserDb(context);
        // Returns 0 when no best streak was stored.
        return preferences != null ? preferences.getInt("best_streak_" + curUserDBName + "_" + course + "_best", 0) : 0;
    }

    public static void setBestStreakBest(Context context, int course, int streak) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            String curUserDBName = AppPreferences.getCurrentUserDb(context);
            if (editor != null) {
                editor.putInt("best_streak_" + curUserDBName + "_" + course + "_best", streak);
                editor.apply();
            }
        }
    }

    public static int getAvailableResource(Context context, String resource) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null)
            return preferences.getInt("available_resource_" + resource, 0);
        return 0;
    }

    public static void setAvailableResource(Context context, String resource, int available) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("available_resource_" + resource, available);
                editor.apply();
            }
        }
    }

    public static void setSaveImagesInDevice(Context context, boolean save) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global flag; isSaveImagesInDevice reads false until true is stored.
                editor.putBoolean("pref_save_images_in_devices", save);
                editor.apply();
            }
        }
    }

    public static int getGuestCount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Per profile; 0 when unset.
        return preferences != null ? preferences.getInt("guest_count_" + getCurrentUserDb(context), 0) : 0;
    }

    public static String getRemoteConfigJson(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        // Key "remote_config_json_<key>"; null when nothing was stored for that key.
        return preferences != null ? preferences.getString("remote_config_json_" + key, null) : null;
    }

    public static void setCurrentUserDb(Context context, String userDb) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Appends ".db" to the argument, so callers pass the bare name and "a" is stored
                // as "a.db". Because apply() updates memory at once, every per-profile key built
                // after this call uses the new name.
                editor.putString("current_user_db", userDb + ".db");
                editor.apply();
            }
        }
    }

    public static void setLastTrackedUserId(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global string; getLastTrackedUserId returns null when unset.
                editor.putString("last_tracked_user_id", userId);
                editor.apply();
            }
        }
    }

    public static int[] getPurchaseHintInform(Context context) {
        // Returns {first, second} counters, both 0 with no preferences. addPurchaseHintInform adds
        // to them and resetPurchaseHintInform zeroes them.
        int[] values = new int[2];
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            values[0] = preferences.getInt("purchase_hint_inform_1", 0);
            values[1] = preferences.getInt("purchase_hint_inform_2", 0);
        }
        return values;
    }

    public static int getWhatsNewBuildNumber(Context context) {
        // Defaults to 1802 when unset; any exception raised while reading is swallowed and also
        // yields 1802.
        int buildNumber = 1802;
        try {
            SharedPreferences preferences = getPreferences(context);
            if (preferences != null) {
                buildNumber = preferences.getInt("whats_new_build_number", 1802);
            }
        } catch (Exception e) {}
        return buildNumber;
    }

    public static void setCurrentUserId(Context context, String userId) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global, not per profile; canSyncProgress tests it for null.
                editor.putString("current_user_id", userId);
                editor.apply();
            }
        }
    }

    public static void setEndGameLevel(Context context, boolean visible) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("end_game_level", visible);
                editor.apply();
            }
        }
    }

    public static int getHintsTemp(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Per profile and course; addHintsTemp adds to it.
            return preferences.getInt("hints_temp_" + getCurrentUserDb(context) + "_" + course, 0);
        }
        return 0;
    }

    public static long getRevertTrialStartDay(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // Per profile; 0 when unset.
        return preferences != null ? preferences.getLong("revert_trial_start_day_" + userDb, 0L) : 0L;
    }

    public static int getWordsOrder(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        // Per course only; setWordsOrder writes it.
        return preferences != null ? preferences.getInt("words_order_" + course, 0) : 0;
    }

    public static int getBeesTemp(Context context, int course, int game) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Per profile, course and game; addBeesTemp and resetBeesTemp write it.
            return preferences.getInt("bees_temp_" + getCurrentUserDb(context) + "_" + course + "_" + game, 0);
        }
        return 0;
    }

    public static boolean isIntegrityCheckCompleted(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Global flag; markIntegrityCheckCompleted writes true.
        return preferences != null && preferences.getBoolean("integrity_check_completed", false);
    }

    public static boolean isFirstApplicationStartUp(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // An unset key and a missing preferences file both read true. The "_first_session" key
            // that disableFirstApplicationStartUpFirstSession writes is a different key.
            return preferences.getBoolean("pref_first_application_start_up", true);
        }
        return true;
    }

    public static List<Integer> getScreenViewList(Context context) {
        List<Integer> screens = new ArrayList<>();
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            Set<String> stringSet = preferences.getStringSet("screen_view_list", null);
            if (stringSet != null) {
                for (String screen : stringSet) {
                    // Each stored string must parse as an integer; the order follows the set's
                    // iteration.
                    screens.add(Integer.parseInt(screen));
                }
            }
        }
        return screens;
    }

    public static void setNeedShowGoogleInAppReview(Context context, boolean show) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global flag; isNeedShowGoogleInAppReview reads false until true is stored.
                editor.putBoolean("need_show_google_in_app_review", show);
                editor.apply();
            }
        }
    }

    public static String getIntegrityCheckResult(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns "" when no result was stored.
        return preferences != null ? preferences.getString("integrity_check_result", "") : "";
    }

    public static void setNeedToSynchroniseOldApp(Context context, boolean needToSynchronise) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("need_to_synchronise_old_app", needToSynchronise);
                editor.apply();
            }
        }
    }

    public static ArrayList<String> getSearchSuggestions(Context context, int scene) {
        // Key "pref_search_suggestion_<scene>", holding a JSON array string that
        // addSearchSuggestion writes.
        String json = getPreferences(context).getString("pref_search_suggestion_" + scene, null);
        ArrayList<String> suggestions = new ArrayList<>();
        if (json != null) {
            try {
                // A malformed string makes the JSONArray constructor throw; the exception is
                // printed and an empty list is returned. optString coerces each element to a
                // string.
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    suggestions.add(array.optString(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return suggestions;
    }

    public static void setShakeOfferShowIndex(Context context, int course, int index) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String userDb = getCurrentUserDb(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per course and profile, course first: "shake_offer_show_index_2_a.db".
                editor.putInt("shake_offer_show_index_" + course + "_" + userDb, index);
                editor.apply();
            }
        }
    }

    public static void setFlowersTransferCountTransferred(Context context, int count) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global count; getFlowersTransferCountTransferred returns 0 when unset.
                editor.putInt("flowers_transfer_count_transferred", count);
                editor.apply();
            }
        }
    }

    public static boolean isHandsFreePauseRepeatLoop(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Global flag; setHandsFreePauseRepeatLoop writes it, and isPauseRepeatLoop delegates
        // here.
        return preferences != null && preferences.getBoolean("pref_hands_free_settings_pause_repeat_loop", false);
    }

    public static int getAppSessionIdCount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Defaults to 1; startNewAppSession resets it to 1.
        return preferences != null ? preferences.getInt("app_session_id_count", 1) : 1;
    }

    public static int getHandsFreeFilter(Context context, int course, int scene) {
        String key = "pref_hands_free_settings_filter_" + course + "_" + scene;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // The hands-free filter, order and pronunciation values are per course and scene and
            // default to 1; repeat count is per course only.
            return preferences.getInt(key, 1);
        }
        return 1;
    }

    public static int getHandsFreeOrder(Context context, int course, int scene) {
        String key = "pref_hands_free_settings_order_" + course + "_" + scene;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            return preferences.getInt(key, 1);
        }
        return 1;
    }

    public static int getShakeOfferIndex(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // Per course and profile; 0 when unset.
        return preferences != null ? preferences.getInt("shake_offer_index_" + course + "_" + userDb, 0) : 0;
    }

    public static int getCurrentCourseCode(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // Per profile; -1 when no course code was stored.
        return preferences != null ? preferences.getInt("current_course_code_" + userDb, -1) : -1;
    }

    public static int getLastDbVersion(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 when no version was recorded.
        return preferences != null ? preferences.getInt("last_db_version", 0) : 0;
    }

    public static float getHandsFreePause(Context context, int course, int scene) {
        String key = "pref_hands_free_settings_pause_" + course + "_" + scene;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Defaults to 2.0 both when unset and with no preferences.
            return preferences.getFloat(key, 2.0F);
        }
        return 2.0F;
    }

    public static int getShakeShowDay(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // Per course and profile; setShakeShowDay stores today's day index here.
        return preferences != null ? preferences.getInt("shake_show_day_" + course + "_" + userDb, 0) : 0;
    }

    public static void setFamilyMembers(Context context, String key, String members) {
        // Stored in the user-settings file, not the main file, under "family_members" followed
        // directly by key.
        SharedPreferences preferences = getUserSettingsPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("family_members" + key, members);
                editor.apply();
            }
        }
    }

    public static void setNeedToUploadOldAppData(Context context, boolean needToUpload) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global flag; isNeedToUploadOldAppData reads false until true is stored.
                editor.putBoolean("need_to_upload_old_app_data", needToUpload);
                editor.apply();
            }
        }
    }

    public static long getAppSessionId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The session id is the start time that startNewAppSession stamped; 0 before the first
        // session.
        return preferences != null ? preferences.getLong("app_session_id", 0L) : 0L;
    }

    public static long getLastErrorReport(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 when no error report time was stored.
        return preferences != null ? preferences.getLong("last_error_report", 0L) : 0L;
    }

    public static int getHandsFreePronunciation(Context context, int course, int scene) {
        String key = "pref_hands_free_settings_pronunciation_" + course + "_" + scene;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            return preferences.getInt(key, 1);
        }
        return 1;
    }

    public static int getSkipShakeDays(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // Per course and profile; 0 when unset.
        return preferences != null ? preferences.getInt("skip_shake_days_" + course + "_" + userDb, 0) : 0;
    }

    public static void resetBeesTemp(Context context, int course, int game) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String userDb = getCurrentUserDb(context);
                // The default profile is skipped, so its bees temp value is never reset here.
                if (!userDb.equalsIgnoreCase("languages_user_data.db")) {
                    editor.putInt("bees_temp_" + userDb + "_" + course + "_" + game, 0);
                    editor.apply();
                }
            }
        }
    }

    public static void setUserAccess(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per profile, true only; hasUserAccess reads false until then, and
                // setUserAccessGranted delegates here.
                editor.putBoolean("user_access_" + getCurrentUserDb(context), true);
                editor.apply();
            }
        }
    }

    public static int getHandsFreeRepeatCount(Context context, int course) {
        String key = "pref_hands_free_settings_repeat_count_" + course;
        // Per course only; defaults to 1.
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            return preferences.getInt(key, 1);
        }
        return 1;
    }

    public static long getTrialDialogShowedTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 until setTrialDialogShowedTimeIfUnset has stamped a time.
        return preferences != null ? preferences.getLong("pref_trial_dialog_showed_time", 0L) : 0L;
    }

    public static void resetFlowersTemp(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String userDb = getCurrentUserDb(context);
                // The default profile is skipped, as in the other temporary-counter writers.
                if (!userDb.equalsIgnoreCase("languages_user_data.db")) {
                    editor.putInt("flowers_temp_" + userDb, 0);
                    editor.apply();
                }
            }
        }
    }

    public static String getCurrentUserDb(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Source of the profile segment in most per-profile keys. "languages_user_data.db" is both
        // the default when unset and the profile the temporary-counter writers skip. Each accessor
        // reads it at call time, so it follows the latest setCurrentUserDb.
        return preferences != null ? preferences.getString("current_user_db", "languages_user_data.db")
                : "languages_user_data.db";
    }

    public static void resetPurchaseHintInform(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // The editor is used without the null check most other writers apply; both counters go
            // in one apply().
            editor.putInt("purchase_hint_inform_1", 0);
            editor.putInt("purchase_hint_inform_2", 0);
            editor.apply();
        }
    }

    public static String getCurrentUserId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns null when no user id was stored; canSyncProgress depends on that null.
        return preferences != null ? preferences.getString("current_user_id", null) : null;
    }

    public static boolean isSaveImagesInDevice(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("pref_save_images_in_devices", false);
    }

    public static void setHandsFreeSettingStart(Context context, boolean start) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global flag; isHandsFreeSettingStart reads false until true is stored.
                editor.putBoolean("pref_hands_free_setting_start", start);
                editor.apply();
            }
        }
    }

    // "t" stores hour and minute, "sr" a float, "ir" a per-scene value when a scene is given
    public static void setSetting(Context context, int course, int scene, String key, int index, Object value) {
        SharedPreferences preferences = getUserSettingsPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String userDb = getCurrentUserDb(context);
                // The user-settings file holds these keys. The switch decides whether a key
                // carries a course, a scene and an index.
                switch (key) {
                    case "t": {
                        String hourKey = "setting_" + userDb + "_" + course + "_" + key + "_h";
                        // value must be an int[] with at least two entries {hour, minute}.
                        // getTimeSettings reads the same "_t_h" and "_t_m" keys.
                        int[] time = (int[]) value;
                        editor.putInt(hourKey, time[0]);
                        editor.putInt("setting_" + userDb + "_" + course + "_" + key + "_m", time[1]);
                        break;
                    }
                    case "go":
                    case "js":
                    case "kb":
                    case "la":
                    case "rs":
                    case "sf":
                    case "sm":
                    case "tr": {
                        // These eight keys need an Integer value; their course key is the one
                        // getSettingValue reads.
                        editor.putInt("setting_" + userDb + "_" + course + "_" + key, (Integer) value);
                        break;
                    }
                    case "ir": {
                        // With scene 0, "ir" is stored like the other course keys. With a scene,
                        // the key gains the scene and the index, as getIntSetting reads it.
                        if (scene == 0) {
                            editor.putInt("setting_" + userDb + "_" + course + "_" + key, (Integer) value);
                            break;
                        }
                        editor.putInt("setting_" + userDb + "_" + course + "_" + scene + "_" + key + "_" + index, (Integer) value);
                        break;
                    }
                    case "sr": {
                        // "sr" with scene 0 is profile-wide and ignores the course;
                        // getCourseSettings reads it as "setting_<db>_sr". With a scene it becomes
                        // the per-scene float that getFloatSetting caps at 2.0. Both forms need a
                        // Float value.
                        if (scene == 0) {
                            editor.putFloat("setting_" + userDb + "_" + key, (Float) value);
                            break;
                        }
                        editor.putFloat("setting_" + userDb + "_" + course + "_" + scene + "_" + key, (Float) value);
                        break;
                    }
                    default: {
                        // Any other key is profile-wide and needs an Integer; a Float or an int[]
                        // here throws ClassCastException.
                        editor.putInt("setting_" + userDb + "_" + key, (Integer) value);
                        break;
                    }
                }
                // One apply() commits the one or two puts together.
                editor.apply();
            }
        }
    }

    public static String getLastTrackedUserId(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getString("last_tracked_user_id", null) : null;
    }

    public static void setSceneSetting(Context context, int course, int scene, String key, Object value) {
        // Passes index 0, so a per-scene "ir" value lands at index 0.
        setSetting(context, course, scene, key, 0, value);
    }

    public static void setLastSeenTodayTasks(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stamps the AppUtils.getTrueTimeMillis time; isTodayTasksSeenToday compares its
                // calendar date with today's.
                editor.putLong("pref_last_seen_today_tasks", AppUtils.getTrueTimeMillis());
                editor.apply();
            }
        }
    }

    public static void setCourseSetting(Context context, int course, String key, Object value) {
        // Scene 0 and index 0, so "ir" and "sr" take their scene-less forms.
        setSetting(context, course, 0, key, 0, value);
    }

    public static SharedPreferences getUserSettingsPreferences(Context context) {
        // The separate "languages_user_settings" file that setSetting, getSettingValue and
        // getCourseSettings share.
        return context != null ? context.getSharedPreferences("languages_user_settings", Context.MODE_PRIVATE) : null;
    }

    // Moves the skip step up (max 5) or down (min 0) for the given course
    public static void updateFindPairsSkipStep(Context context, int course, boolean increase) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String userDb = getCurrentUserDb(context);
            // Trace: step 5 increased stays 5; step 0 decreased stays 0; step 2 increased becomes
            // 3, which getFindPairsSkipCount maps to 20.
            int step = preferences.getInt("find_pairs_skip_" + userDb + "_" + course + "_step", 0);
            int newStep;
            if (increase) {
                step++;
                newStep = Math.min(5, step);
            } else {
                step--;
                newStep = Math.max(0, step);
            }
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("find_pairs_skip_" + userDb + "_" + course + "_step", newStep);
                editor.apply();
            }
        }
    }

    public static void setShowWhatsNewScreen(Context context, boolean show) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global flag, written as given.
                editor.putBoolean("pref_show_whats_new_screen", show);
                editor.apply();
            }
        }
    }

    public static void setGlobalSetting(Context context, String key, Object value) {
        // Course 0 and scene 0: a per-course key passed here is stored under course 0, and "t"
        // writes course 0's time.
        setSetting(context, 0, 0, key, 0, value);
    }

    public static void setFindPairsSkipTimestamp(Context context, int course, long timestamp) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String userDb = getCurrentUserDb(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per profile and course; getFindPairsSkipTimestamp returns 0 when unset.
                editor.putLong("find_pairs_skip_" + userDb + "_" + course + "_timestamp", timestamp);
                editor.apply();
            }
        }
    }

    public static void setSaveSoundsInDevice(Context context, boolean save) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global flag; isSaveSoundsInDevice reads false until true is stored.
                editor.putBoolean("pref_save_sounds_in_devices", save);
                editor.apply();
            }
        }
    }

    public static boolean isNeedShowGoogleInAppReview(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Returns false when unset or with no preferences.
            return preferences.getBoolean("need_show_google_in_app_review", false);
        }
        return false;
    }

    public static void setLastPaidSku(Context context, int sku) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global integer; getLastPaidSku returns 0 when unset, and getLastProductId
                // delegates there.
                editor.putInt("last_paid_sku", sku);
                editor.apply();
            }
        }
    }

    public static void addBeesTemp(Context context, int course, int game, int amount) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String userDb = getCurrentUserDb(context);
                // The default profile is skipped.
                if (!userDb.equalsIgnoreCase("languages_user_data.db")) {
                    // Only the stored part is clamped at 0, so the total can still go negative:
                    // stored -2 plus 3 gives 3, while stored 4 plus -6 gives -2, which is stored
                    // as it is.
                    int total = Math.max(0, preferences.getInt("bees_temp_" + userDb + "_" + course + "_" + game, 0)) + amount;
                    editor.putInt("bees_temp_" + userDb + "_" + course + "_" + game, total);
                    editor.apply();
                }
            }
        }
    }

    public static int getStartAppSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 before the first increment.
        return preferences != null ? preferences.getInt("start_app_session", 0) : 0;
    }

    public static void disableFirstApplicationStartUpFirstSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes false to a key separate from "pref_first_application_start_up", which
                // disableFirstApplicationStartUp writes.
                editor.putBoolean("pref_first_application_start_up_first_session", false);
                editor.apply();
            }
        }
    }

    public static void setUserNormalName(Context context, String name) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global string; getUserNormalName returns "" when unset.
                editor.putString("pref_user_normal_name", name);
                editor.apply();
            }
        }
    }

    public static void setWhatsNewBuildNumber(Context context) {
        // Writes the fixed 1802, the same value getWhatsNewBuildNumber uses as its default;
        // exceptions are swallowed.
        try {
            SharedPreferences preferences = getPreferences(context);
            if (preferences != null) {
                SharedPreferences.Editor editor = preferences.edit();
                if (editor != null) {
                    editor.putInt("whats_new_build_number", 1802);
                    editor.apply();
                }
            }
        } catch (Exception e) {}
    }

    public static int getDefaultUserFlowers(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Reads the default profile's flower key directly, whichever profile is current.
            return preferences.getInt("flowers_languages_user_data.db", 0);
        }
        return 0;
    }

    public static boolean isNeedToSynchroniseOldApp(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("need_to_synchronise_old_app", false);
    }

    public static void setWordsOrder(Context context, int course, int order) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per course only; getWordsOrder returns 0 when unset.
                editor.putInt("words_order_" + course, order);
                editor.apply();
            }
        }
    }

    public static void addFlowers(Context context, int amount) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String userDb = getCurrentUserDb(context);
                int total = preferences.getInt("flowers_" + userDb, 0) + amount;
                // Clamped at 0: stored 5 plus -8 gives -3, so 0 is stored. Unlike addFlowersTemp,
                // this also runs for the default profile.
                editor.putInt("flowers_" + userDb, total >= 0 ? total : 0);
                editor.apply();
            }
        }
    }

    public static void addFlowersTemp(Context context, int amount) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String userDb = getCurrentUserDb(context);
                // The default profile is skipped.
                if (!userDb.equalsIgnoreCase("languages_user_data.db")) {
                    // Only the stored part is clamped at 0 before adding, so a negative amount can
                    // still leave a negative total.
                    int total = Math.max(0, preferences.getInt("flowers_temp_" + userDb, 0)) + amount;
                    editor.putInt("flowers_temp_" + userDb, total);
                    editor.apply();
                }
            }
        }
    }

    public static int getShakeOfferShowIndex(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // Per course and profile; 0 when unset.
        return preferences != null ? preferences.getInt("shake_offer_show_index_" + course + "_" + userDb, 0) : 0;
    }

    public static int getTextFontDimension(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Defaults to 1 when unset or with no preferences.
        return preferences != null ? preferences.getInt("text_font_dimension", 1) : 1;
    }

    public static void setFlowers(Context context, int flowers) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Overwrites the current profile's count without clamping; addFlowers is the
                // clamped path.
                editor.putInt("flowers_" + getCurrentUserDb(context), flowers);
                editor.apply();
            }
        }
    }

    public static void addPurchaseHintInform(Context context, int[] values) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // values must have at least two entries. Trace: stored {1, 0} plus {2, 3} gives {3,
            // 3}.
            int[] totals = {preferences.getInt("purchase_hint_inform_1", 0) + values[0],
                    preferences.getInt("purchase_hint_inform_2", 0) + values[1]};
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("purchase_hint_inform_1", totals[0]);
            editor.putInt("purchase_hint_inform_2", totals[1]);
            editor.apply();
        }
    }

    public static void setLastFlowersEarned(Context context, int flowers) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            String userDb = getCurrentUserDb(context);
            if (editor != null) {
                // The profile database name follows "last_flowers_earned" with no separator.
                editor.putInt("last_flowers_earned" + userDb, flowers);
                editor.apply();
            }
        }
    }

    public static void setLastOpenTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stamps the AppUtils.getTrueTimeMillis time; getInactivityLevel reads it.
                editor.putLong("pref_last_open_time", AppUtils.getTrueTimeMillis());
                editor.apply();
            }
        }
    }

    public static int getFlowersTransferCountTransferred(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 when unset.
        return preferences != null ? preferences.getInt("flowers_transfer_count_transferred", 0) : 0;
    }

    public static void setFlowersTransferCount(Context context, int count) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putInt("flowers_transfer_count", count);
                editor.apply();
            }
        }
    }

    public static void disableCleanOldAlphabetData(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes false; isCleanOldAlphabetData reads true until then.
                editor.putBoolean("pref_clean_old_alphabet_data", false);
                editor.apply();
            }
        }
    }

    public static void incrementStartAppSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // Read-increment-write; the first call stores 1.
            int session = preferences.getInt("start_app_session", 0);
            if (editor != null) {
                session++;
                editor.putInt("start_app_session", session);
                editor.apply();
            }
        }
    }

    public static String getFamilyMembers(Context context, String key) {
        SharedPreferences preferences = getUserSettingsPreferences(context);
        // Returns null when no members were stored for that key.
        return preferences != null ? preferences.getString("family_members" + key, null) : null;
    }

    public static void setGuestCount(Context context, int count) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per profile; getGuestCount returns 0 when unset.
                editor.putInt("guest_count_" + getCurrentUserDb(context), count);
                editor.apply();
            }
        }
    }

    // 3 after 30 days without opening the app, 2 after 7 days, otherwise 1
    public static int getInactivityLevel(Context context) {
        long lastOpenTime = getPreferences(context).getLong("pref_last_open_time", 0L);
        // Measured against System.currentTimeMillis, while setLastOpenTime stores
        // AppUtils.getTrueTimeMillis. A never-set value of 0 gives an elapsed span far over 30
        // days, which is level 3. An app last opened 10 days ago gives level 2.
        long elapsed = System.currentTimeMillis() - lastOpenTime;
        if (elapsed >= 2592000000L) {
            return 3;
        }
        if (elapsed >= 604800000L) {
            return 2;
        }
        return 1;
    }

    public static void addHintsTemp(Context context, int course, int amount) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                String userDb = getCurrentUserDb(context);
                // The default profile is skipped.
                if (!userDb.equalsIgnoreCase("languages_user_data.db")) {
                    // No clamping: a negative amount can take the stored value below 0.
                    int total = preferences.getInt("hints_temp_" + userDb + "_" + course, 0) + amount;
                    editor.putInt("hints_temp_" + userDb + "_" + course, total);
                    editor.apply();
                }
            }
        }
    }

    public static long getOneSignalTimestamp(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getLong("one_signal_timeStamp", 0L) : 0L;
    }

    public static boolean isNeedToUploadOldAppData(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Global flag; false by default.
        return preferences != null && preferences.getBoolean("need_to_upload_old_app_data", false);
    }

    public static boolean isTodayTasksSeenToday(Context context) {
        // Compares calendar dates in the device zone. The -1 default lies just before the epoch,
        // so an unset value never matches a present-day date.
        return Instant.ofEpochMilli(getLastSeenTodayTasks(context)).atZone(ZoneId.systemDefault()).toLocalDate()
                .equals(Instant.ofEpochMilli(AppUtils.getTrueTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    public static boolean hasUserAccess(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Per profile; false until setUserAccess has run for that profile.
            return preferences.getBoolean("user_access_" + getCurrentUserDb(context), false);
        }
        return false;
    }

    public static void setShakeShowDay(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String userDb = getCurrentUserDb(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stores today's AppUtils.getTodayDayIndex value for the course and profile.
                editor.putInt("shake_show_day_" + course + "_" + userDb, AppUtils.getTodayDayIndex());
                editor.apply();
            }
        }
    }

    public static boolean isSaveSoundsInDevice(Context context) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null && preferences.getBoolean("pref_save_sounds_in_devices", false);
    }

    public static void setVal20kTime(Context context, long time) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String userDb = getCurrentUserDb(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per profile; getVal20kTime returns 0 when unset.
                editor.putLong("val_20k_time_" + userDb, time);
                editor.apply();
            }
        }
    }

    public static void markIntegrityCheckCompleted(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes true only.
                editor.putBoolean("integrity_check_completed", true);
                editor.apply();
            }
        }
    }

    public static void setRevertTrialStartDayState(Context context, boolean state) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String userDb = getCurrentUserDb(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per profile, with "_state" after the database name; isRevertTrialStartDayState
                // reads true until false is stored.
                editor.putBoolean("revert_trial_start_day_" + userDb + "_state", state);
                editor.apply();
            }
        }
    }

    public static void setIntegrityCheckResult(Context context, String result) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putString("integrity_check_result", result);
                editor.apply();
            }
        }
    }

    public static void resetDefaultUserFlowers(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Zeroes the default profile's flowers directly, whichever profile is current.
                editor.putInt("flowers_languages_user_data.db", 0);
                editor.apply();
            }
        }
    }

    public static int getFindPairsSkipCount(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // Maps the step to a count: step 0 gives 5, step 1 gives 10, and so on up to step 5, which
        // gives 30. updateFindPairsSkipStep keeps the step within 0 to 5, the array's index range.
        return (new int[]{5, 10, 15, 20, 25, 30})[preferences != null
                ? preferences.getInt("find_pairs_skip_" + userDb + "_" + course + "_step", 0) : 0];
    }

    public static boolean isHandsFreeSettingStart(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Global flag; false by default.
        return preferences != null && preferences.getBoolean("pref_hands_free_setting_start", false);
    }

    public static String getUserNormalName(Context context) {
        // Returns "" when no name was stored; getPrimaryInfo falls back to the nickname in that
        // case.
        return getPreferences(context).getString("pref_user_normal_name", "");
    }

    public static void disableFirstApplicationStartUp(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Writes false; isFirstApplicationStartUp reads true until then.
                editor.putBoolean("pref_first_application_start_up", false);
                editor.apply();
            }
        }
    }

    public static void setRemoteConfigJson(Context context, String key, String json) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Key "remote_config_json_<key>"; getRemoteConfigJson returns null until this
                // stores a value.
                editor.putString("remote_config_json_" + key, json);
                editor.apply();
            }
        }
    }

    public static long getFindPairsSkipTimestamp(Context context, int course) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // Returns 0 when no skip time was stored for the profile and course.
        return preferences != null ? preferences.getLong("find_pairs_skip_" + userDb + "_" + course + "_timestamp", 0L) : 0L;
    }

    public static void startNewAppSession(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stamps the session id as the current true time and resets the id count to 1, in
                // one apply().
                editor.putLong("app_session_id", AppUtils.getTrueTimeMillis());
                editor.putInt("app_session_id_count", 1);
                editor.apply();
            }
        }
    }

    public static Long getLastSeenTodayTasks(Context context) {
        // Returns a boxed Long with -1 as the unset value.
        return getPreferences(context).getLong("pref_last_seen_today_tasks", -1L);
    }

    public static void setRevertTrialStartDay(Context context, long day) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String userDb = getCurrentUserDb(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per profile; getRevertTrialStartDay returns 0 when unset.
                editor.putLong("revert_trial_start_day_" + userDb, day);
                editor.apply();
            }
        }
    }

    public static void setHandsFreePlayState(Context context, boolean state) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Sets the state directly, where toggleHandsFreePlayState inverts it.
                editor.putBoolean("pref_hands_free_play_state", state);
                editor.apply();
            }
        }
    }

    public static void setHandsFreePauseRepeatLoop(Context context, boolean loop) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putBoolean("pref_hands_free_settings_pause_repeat_loop", loop);
                editor.apply();
            }
        }
    }

    public static void setScreenViewList(Context context, List<Integer> screens) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            Set<String> screenSet = new HashSet<>();
            // Duplicates collapse in the HashSet, and getScreenViewList returns the set's
            // iteration order.
            for (int i = 0; i < screens.size(); i++) {
                screenSet.add(String.valueOf(screens.get(i)));
            }
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putStringSet("screen_view_list", screenSet);
                editor.apply();
            }
        }
    }

    public static long getVal20kTime(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // Per profile; 0 when unset.
        return preferences != null ? preferences.getLong("val_20k_time_" + userDb, 0L) : 0L;
    }

    public static int getLastPaidSku(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Returns 0 when unset or with no preferences.
            return preferences.getInt("last_paid_sku", 0);
        }
        return 0;
    }

    public static void setHandsFreeFilter(Context context, int course, int scene, int filter) {
        String key = "pref_hands_free_settings_filter_" + course + "_" + scene;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Key "pref_hands_free_settings_filter_<course>_<scene>".
                editor.putInt(key, filter);
                editor.apply();
            }
        }
    }

    public static boolean isRevertTrialStartDayState(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // An unset key reads true for the profile; a null Context gives false.
        return preferences != null && preferences.getBoolean("revert_trial_start_day_" + userDb + "_state", true);
    }

    public static int getFlowers(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Per profile; 0 when unset.
            return preferences.getInt("flowers_" + getCurrentUserDb(context), 0);
        }
        return 0;
    }

    public static void setLastDbVersion(Context context, int version) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Global integer; getLastDbVersion returns 0 when unset.
                editor.putInt("last_db_version", version);
                editor.apply();
            }
        }
    }

    public static void setHandsFreeOrder(Context context, int course, int scene, int order) {
        String key = "pref_hands_free_settings_order_" + course + "_" + scene;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Key "pref_hands_free_settings_order_<course>_<scene>"; default 1 on read.
                editor.putInt(key, order);
                editor.apply();
            }
        }
    }

    // Puts the new text first and keeps at most 10 suggestions
    public static void addSearchSuggestion(Context context, int scene, String text) {
        // Unlike most writers here, the edit is finished with commit(), which writes
        // synchronously.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        JSONArray array = new JSONArray();
        ArrayList<String> suggestions = getSearchSuggestions(context, scene);
        // Newest first, and duplicates are kept rather than moved.
        suggestions.add(0, text);
        // Trace: 10 stored plus 1 new gives 11, and the first 10 are kept, dropping the oldest. A
        // list of exactly 10 passes the > 9 test but is sliced to its own length, so nothing is
        // lost.
        if (suggestions.size() > 9) {
            suggestions = new ArrayList<>(suggestions.subList(0, 10));
        }
        for (int i = 0; i < suggestions.size(); i++) {
            array.put(suggestions.get(i));
        }
        editor.putString("pref_search_suggestion_" + scene, array.toString());
        editor.commit();
    }

    public static int getLastFlowersEarned(Context context) {
        SharedPreferences preferences = getPreferences(context);
        String userDb = getCurrentUserDb(context);
        // Uses the same no-separator key as setLastFlowersEarned.
        return preferences != null ? preferences.getInt("last_flowers_earned" + userDb, 0) : 0;
    }

    public static void setLastErrorReport(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Stamps the AppUtils.getTrueTimeMillis time.
                editor.putLong("last_error_report", AppUtils.getTrueTimeMillis());
                editor.apply();
            }
        }
    }

    public static void setHandsFreePause(Context context, int course, int scene, float pause) {
        String key = "pref_hands_free_settings_pause_" + course + "_" + scene;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // getHandsFreePause defaults to 2.0 for any course and scene never set.
                editor.putFloat(key, pause);
                editor.apply();
            }
        }
    }

    public static int getFlowersTransferCount(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns 0 when unset.
        return preferences != null ? preferences.getInt("flowers_transfer_count", 0) : 0;
    }

    public static void setHandsFreePronunciation(Context context, int course, int scene, int pronunciation) {
        String key = "pref_hands_free_settings_pronunciation_" + course + "_" + scene;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Key "pref_hands_free_settings_pronunciation_<course>_<scene>"; default 1 on
                // read.
                editor.putInt(key, pronunciation);
                editor.apply();
            }
        }
    }

    public static void setShakeOfferIndex(Context context, int course, int index) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String userDb = getCurrentUserDb(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per course and profile, course first in the key.
                editor.putInt("shake_offer_index_" + course + "_" + userDb, index);
                editor.apply();
            }
        }
    }

    public static AppSettings getCourseSettings(Context context, int course) {
        // With no preferences, the no-argument AppSettings is returned unchanged.
        AppSettings settings = new AppSettings();
        SharedPreferences preferences = getUserSettingsPreferences(context);
        if (preferences != null) {
            String userDb = getCurrentUserDb(context);
            int soSetting = preferences.getInt("setting_" + userDb + "_so", 1);
            // The profile-wide value has no cap and defaults to 0.6.
            float srSetting = preferences.getFloat("setting_" + userDb + "_sr", 0.6F);
            // The per-scene values for scenes 2 and 3 are capped at 2.0, as in getFloatSetting.
            float scene2Sr = Math.min(preferences.getFloat("setting_" + userDb + "_" + course + "_2_sr", 1.0F), 2.0F);
            float scene3Sr = Math.min(preferences.getFloat("setting_" + userDb + "_" + course + "_3_sr", 1.0F), 2.0F);
            int goSetting = preferences.getInt("setting_" + userDb + "_" + course + "_go", -1);
            if (goSetting == -1) {
                // fall back to the guest profile's value, then to 1
                goSetting = preferences.getInt("setting_languages_user_data.db_" + course + "_go", -1);
                if (goSetting == -1) {
                    goSetting = 1;
                }
                // The resolved value is handed to AppSettings.saveGamesOrder only when the current
                // profile had none of its own.
                new AppSettings().saveGamesOrder(context, goSetting);
            }
            int rsSetting = preferences.getInt("setting_" + userDb + "_" + course + "_rs", 1);
            // Reuses getTimeSettings, so its default-profile and first-run fallbacks apply here
            // too.
            int[] time = getTimeSettings(context, course);
            int chSetting = preferences.getInt("setting_" + userDb + "_ch", 0);
            int laSetting = preferences.getInt("setting_" + userDb + "_" + course + "_la", 1);
            int dmSetting = preferences.getInt("setting_" + userDb + "_dm", -1);
            // "js" is forced to 0 when "dm" is 1, whatever is stored.
            int jsSetting = dmSetting == 1 ? 0 : preferences.getInt("setting_" + userDb + "_" + course + "_js", 0);
            int smSetting = preferences.getInt("setting_" + userDb + "_" + course + "_sm", 0);
            int trSetting = preferences.getInt("setting_" + userDb + "_" + course + "_tr", 1);
            int kbSetting = preferences.getInt("setting_" + userDb + "_" + course + "_kb", 0);
            int sfSetting = preferences.getInt("setting_" + userDb + "_" + course + "_sf", 0);
            // "kb" is kept only for courses that AppUtils.isKeyboardHintSupported accepts;
            // otherwise 0.
            int keyboard = AppUtils.isKeyboardHintSupported(course) ? kbSetting : 0;
            int dpSetting = preferences.getInt("setting_" + userDb + "_dp", 0);
            int cgSetting = preferences.getInt("setting_" + userDb + "_cg", 0);
            // The argument order must match the AppSettings constructor exactly. Several values
            // share the int type, so a swap would still compile.
            settings = new AppSettings(soSetting, srSetting, scene2Sr, scene3Sr, goSetting, chSetting, 1, laSetting, jsSetting,
                    smSetting, trSetting, keyboard, dpSetting, sfSetting, rsSetting, time, dmSetting, cgSetting);
        }
        return settings;
    }

    public static int getFlowersTemp(Context context) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Per profile; the temp writers skip the default profile, so that profile reads 0
            // unless set another way.
            return preferences.getInt("flowers_temp_" + getCurrentUserDb(context), 0);
        }
        return 0;
    }

    public static void setHandsFreeRepeatCount(Context context, int course, int count) {
        String key = "pref_hands_free_settings_repeat_count_" + course;
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per course only, key "pref_hands_free_settings_repeat_count_<course>".
                editor.putInt(key, count);
                editor.apply();
            }
        }
    }

    public static void setSkipShakeDays(Context context, int course, int days) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            String userDb = getCurrentUserDb(context);
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per course and profile; getSkipShakeDays returns 0 when unset.
                editor.putInt("skip_shake_days_" + course + "_" + userDb, days);
                editor.apply();
            }
        }
    }

    public static boolean isCleanOldAlphabetData(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Defaults to true until disableCleanOldAlphabetData writes false.
        return preferences != null && preferences.getBoolean("pref_clean_old_alphabet_data", true);
    }

    public static void setCurrentCourseCode(Context context, int courseCode) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                // Per profile; getCurrentCourseCode returns -1 when unset.
                editor.putInt("current_course_code_" + getCurrentUserDb(context), courseCode);
                editor.apply();
            }
        }
    }

    public static void setTrialDialogShowedTimeIfUnset(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // The first stamp is kept: nothing is written once a non-zero time is stored.
        if (preferences != null && preferences.getLong("pref_trial_dialog_showed_time", 0L) == 0L) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                editor.putLong("pref_trial_dialog_showed_time", AppUtils.getTrueTimeMillis());
                editor.apply();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Added for the callers (utils2). Members that name a value already stored above read and write
    // that value (same key); the others keep their value in "languages_preferences", per profile
    // (the current user database) where the value belongs to the user.
    // ---------------------------------------------------------------------------------------------

    public static void putInt(Context context, String key, int value) {
        // Generic writers over the main file with the caller's raw key. A key carries no profile
        // segment unless it was built with userKey.
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        }
    }

    public static int getInt(Context context, String key, int fallback) {
        SharedPreferences preferences = getPreferences(context);
        // Returns fallback both for a missing key and for a null Context.
        return preferences != null ? preferences.getInt(key, fallback) : fallback;
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Same raw-key pattern for longs.
            preferences.edit().putLong(key, value).apply();
        }
    }

    public static long getLong(Context context, String key, long fallback) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getLong(key, fallback) : fallback;
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Same raw-key pattern for booleans.
            preferences.edit().putBoolean(key, value).apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean fallback) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getBoolean(key, fallback) : fallback;
    }

    public static void remove(Context context, String key) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Removes the raw key, so the matching getter returns its fallback afterwards.
            preferences.edit().remove(key).apply();
        }
    }

    /** A key of the current profile: "key_<user db>". */
    public static String userKey(Context context, String key) {
        // The profile name goes last, unlike the older per-profile keys that place it in the
        // middle: "counter_x" becomes "counter_x_a.db".
        return key + "_" + getCurrentUserDb(context);
    }

    // Joined names of values stored above.

    /** The per-profile part of keys: the current user database. */
    public static String getUserKey(Context context) {
        // Returns the same value as getCurrentUserDb, including its "languages_user_data.db"
        // default.
        return getCurrentUserDb(context);
    }

    public static String getCurrentDatabaseName(Context context) {
        return getCurrentUserDb(context);
    }

    public static void setUserAccessGranted(Context context) {
        setUserAccess(context);
    }

    /** A setting of the course (e.g. "la", "js", "sm"), the same value setCourseSetting stores. */
    public static void setSceneSettingValue(Context context, int course, String key, Object value) {
        // Stores through setCourseSetting, so scene and index are 0.
        setCourseSetting(context, course, key, value);
    }

    public static void setGlobalSettingValue(Context context, String key, Object value) {
        // Stores under course 0 and scene 0 through setGlobalSetting.
        setGlobalSetting(context, key, value);
    }

    /** A stored setting value (see getSettingValue). */
    public static int getInt(Context context, int course, String key) {
        // This overload (int course, String key) runs getSettingValue on the user-settings file,
        // while getInt(Context, String, int) reads the main file; the argument types decide which
        // one runs.
        return getSettingValue(context, course, key);
    }

    public static int getLanguageSetting(Context context, int course, String key) {
        // Same lookup as getSettingValue, with the same per-course and global key rules.
        return getSettingValue(context, course, key);
    }

    public static AppSettings getSettingsForCourse(Context context, int course) {
        return getCourseSettings(context, course);
    }

    public static void setConsentScreenShow(Context context, boolean shown) {
        setShowConsentSettings(context, shown);
    }

    public static boolean isPauseRepeatLoop(Context context) {
        return isHandsFreePauseRepeatLoop(context);
    }

    public static void setMenuScrollPosition(Context context, int scrollY) {
        setMoreMenuScrollY(context, scrollY);
    }

    public static int getFindPairsSkipValue(Context context, int course) {
        // Returns the pair count, not the step.
        return getFindPairsSkipCount(context, course);
    }

    public static long getTrialDialogShownTime(Context context) {
        return getTrialDialogShowedTime(context);
    }

    public static boolean isLastSeenToday(Context context) {
        // Compares calendar dates, as isTodayTasksSeenToday does.
        return isTodayTasksSeenToday(context);
    }

    public static String getUsername(Context context) {
        return getUserNormalName(context);
    }

    public static String getDisplayName(Context context) {
        return getUserNickName(context);
    }

    public static String getEmail(Context context) {
        return getUserMail(context);
    }

    /** The user's level (1..7), the "uDiff" value. */
    public static int getLevel(Context context) {
        return getUserDiff(context);
    }

    /** The profile's name line: the name, else the nickname. */
    public static String getPrimaryInfo(Context context) {
        String name = getUserNormalName(context);
        // Trace: an empty name gives the nickname; name "X" gives "X". The nickname can itself be
        // "".
        return name != null && !name.isEmpty() ? name : getUserNickName(context);
    }

    /** The profile's second line: the e-mail address. */
    public static String getSecondaryInfo(Context context) {
        return getUserMail(context);
    }

    public static int getLastProductId(Context context) {
        return getLastPaidSku(context);
    }

    public static void setLifetimeOfferTime(Context context, long timeMillis) {
        setLifetimeOffer(context, timeMillis);
    }

    public static void setFamilyOfferTime(Context context, long timeMillis) {
        setFamilyOffer(context, timeMillis);
    }

    /**
     * The purchase history: every product the store reported as bought at some time (expired and
     * cancelled subscriptions too). Kept apart from getUserPurchases (the purchases in force that
     * the access checks read), so an old purchase never unlocks anything.
     */
    public static Set<String> getPurchasedSkus(Context context) {
        SharedPreferences preferences = getPreferences(context);
        Set<String> skus = preferences != null ? preferences.getStringSet("purchased_skus", null) : null;
        // Returns a new HashSet copy, empty rather than null when unset, so callers may modify it;
        // addPurchasedSku depends on that copy.
        return skus != null ? new HashSet<>(skus) : new HashSet<>();
    }

    public static Set<String> getPurchasedProducts(Context context) {
        return getPurchasedSkus(context);
    }

    /** Records a product in the purchase history (see getPurchasedSkus). */
    public static void addPurchasedSku(Context context, String sku) {
        SharedPreferences preferences = getPreferences(context);
        // A null sku is ignored. The copy from getPurchasedSkus is extended and written back as a
        // new instance.
        if (preferences != null && sku != null) {
            Set<String> skus = getPurchasedSkus(context);
            skus.add(sku);
            preferences.edit().putStringSet("purchased_skus", skus).apply();
        }
    }

    public static void addRestoredOrder(Context context, String orderId) {
        addUserPurchaseOrder(context, orderId);
    }

    // Values of their own.

    public static int getCounter(Context context, String key) {
        // Per profile through userKey: key "x" reads "counter_x_<db>", 0 when unset.
        return getInt(context, userKey(context, "counter_" + key), 0);
    }

    public static void incrementCounter(Context context, String key) {
        // Read-increment-write on the same per-profile key; the first call stores 1.
        putInt(context, userKey(context, "counter_" + key), getCounter(context, key) + 1);
    }

    public static void setGameCounter(Context context, int appId, int count) {
        // Per profile and app id, "game_counter_<appId>_<db>".
        putInt(context, userKey(context, "game_counter_" + appId), count);
    }

    public static int getGameCounter(Context context, int appId) {
        return getInt(context, userKey(context, "game_counter_" + appId), 0);
    }

    /** A game was closed from its menu: the review app's game counter starts again. */
    public static void onGameClosed(Context context) {
        // Stamps the AppUtils.getTrueTimeMillis time under a per-profile key.
        putLong(context, userKey(context, "last_game_closed"), AppUtils.getTrueTimeMillis());
    }

    /**
     * Whether a game of the course type (2 words, 3 phrases) has been played in the current course:
     * its progress table (as a finished game's ProgressTask writes it) holds a played item.
     */
    public static boolean isGamePlayed(Context context, int appId) {
        // Counts rows of the progress table for the open language with gamesPlayedStatus above 0.
        // The table name from TimeCalculator.getTableName(appId) is spliced into the SQL text,
        // while the language id is a bound argument.
        return AppUtils.queryInt(database.DatabaseProvider2.getInstance(context), "Select count(*) from " + app.dashboard4.TimeCalculator.getTableName(appId)
                + " where languageID = ? and gamesPlayedStatus > 0", AppUtils.args(AppUtils.getLanguageId(context)), 0) > 0;
    }

    /** The games saved for a favourite list (the game sheet's choice, getFavoriteGames), as "202,208". */
    public static String getSavedProgress(Context context, String table) {
        // Joined with commas in the order getFavoriteGames returns, which follows the stored set
        // rather than insertion order.
        return android.text.TextUtils.join(",", getFavoriteGames(context, table));
    }

    public static boolean isDownloadPending(Context context) {
        // Global flag; false by default.
        return getBoolean(context, "download_pending", false);
    }

    public static void setDownloadPending(Context context, boolean pending) {
        putBoolean(context, "download_pending", pending);
    }

    public static void setDownloadFinished(Context context, boolean finished) {
        putBoolean(context, "download_finished", finished);
        // Finishing also clears the pending flag. Setting finished to false leaves pending as it
        // is.
        if (finished) {
            setDownloadPending(context, false);
        }
    }

    public static boolean isDownloadFinished(Context context) {
        return getBoolean(context, "download_finished", false);
    }

    public static void setPlacementLanguage(Context context, int languageId) {
        // Per profile; getPlacementLanguage returns -1 when unset.
        putInt(context, userKey(context, "placement_language"), languageId);
    }

    /** The course the placement test was started for; -1 when none. */
    public static int getPlacementLanguage(Context context) {
        return getInt(context, userKey(context, "placement_language"), -1);
    }

    /** Whether the placement test is offered for the course: not yet taken or switched off for it. */
    public static boolean isPlacementEnabled(Context context, int course) {
        // Reads the same key as isPlacementTestForCourse: true until disablePlacementTestForCourse
        // runs for the course.
        return isPlacementTestForCourse(context, course);
    }

    public static boolean isFirstTopicExpanded(Context context, int courseType) {
        // Per profile and course type; false by default.
        return getBoolean(context, userKey(context, "first_topic_expanded_" + courseType), false);
    }

    public static void setFirstTopicExpanded(Context context, int courseType, boolean expanded) {
        putBoolean(context, userKey(context, "first_topic_expanded_" + courseType), expanded);
    }

    /** The dashboard plays its start animation once after the main screen was opened. */
    public static boolean isStartAnimationPending(Context context) {
        // Global flag; setMainOpened(true) raises it and clearStartAnimationPending lowers it.
        return getBoolean(context, "start_animation_pending", false);
    }

    public static void clearStartAnimationPending(Context context) {
        putBoolean(context, "start_animation_pending", false);
    }

    public static void setMainOpened(Context context, boolean opened) {
        putBoolean(context, "main_opened", opened);
        // Opening raises the pending flag. Passing false only records the flag and leaves a
        // pending animation raised.
        if (opened) {
            putBoolean(context, "start_animation_pending", true);
        }
    }

    public static int getLaunchCount(Context context) {
        // Returns 0 before the first counted launch.
        return getInt(context, "launch_count", 0);
    }

    /** Counts a launch of the main screen; the first launch also records the install time. */
    public static void updateLaunchCount(Context context) {
        // The install time is written only while it is still 0, so it records the first counted
        // launch.
        if (getInstallTime(context) == 0L) {
            putLong(context, "install_time", AppUtils.getTrueTimeMillis());
        }
        putInt(context, "launch_count", getLaunchCount(context) + 1);
    }

    public static long getInstallTime(Context context) {
        return getLong(context, "install_time", 0L);
    }

    /** Adds the time since the last session start to the total; the next session starts now. */
    public static void saveSessionTime(Context context) {
        // Trace: start 1000 and now 4000 add 3000 to the total and set start to 4000. With no
        // start stored, start defaults to now and 0 is added; if the clock moved back, Math.max
        // also adds 0.
        long now = AppUtils.getTrueTimeMillis();
        long start = getLong(context, "session_start", now);
        putLong(context, "session_total", getLong(context, "session_total", 0L) + Math.max(0L, now - start));
        putLong(context, "session_start", now);
    }

    public static boolean isWarningStoreDisabled(Context context) {
        // Global flag; false by default.
        return getBoolean(context, "warning_store_disabled", false);
    }

    public static void setWarningStoreVisible(Context context, boolean visible) {
        // Global flag, not per profile; isWarningStoreVisible reads false by default.
        putBoolean(context, "warning_store_visible", visible);
    }

    public static boolean isWarningStoreVisible(Context context) {
        return getBoolean(context, "warning_store_visible", false);
    }

    public static void setWarningStoreDismissTime(Context context, long timeMillis) {
        // Returns 0 through the getter until a dismissal time is stored.
        putLong(context, "warning_store_dismiss_time", timeMillis);
    }

    public static long getWarningStoreDismissTime(Context context) {
        return getLong(context, "warning_store_dismiss_time", 0L);
    }

    public static boolean isStoreBadgeSeen(Context context) {
        // Per profile; setStoreBadgeSeen writes true only.
        return getBoolean(context, userKey(context, "store_badge_seen"), false);
    }

    public static void setStoreBadgeSeen(Context context) {
        putBoolean(context, userKey(context, "store_badge_seen"), true);
    }

    /** An HTML page (a message from the server) waits to be shown. */
    public static boolean isHtmlPagePending(Context context) {
        // Global flag; setHtmlPagePending stores the caller's value.
        return getBoolean(context, "html_page_pending", false);
    }

    public static void setHtmlPagePending(Context context, boolean pending) {
        putBoolean(context, "html_page_pending", pending);
    }

    public static boolean isHtmlPageShown(Context context) {
        // Global flag; setHtmlPageShown writes true only.
        return getBoolean(context, "html_page_shown", false);
    }

    public static void setHtmlPageShown(Context context) {
        putBoolean(context, "html_page_shown", true);
    }

    /** The score of a children's test (1 or 2); 0 when not taken. */
    public static int getTestResult(Context context, int test) {
        // Per profile and test number.
        return getInt(context, userKey(context, "test_result_" + test), 0);
    }

    public static void setTestResult(Context context, int test, int score) {
        putInt(context, userKey(context, "test_result_" + test), score);
    }

    public static boolean areTestsPassed(Context context) {
        // Per profile; false by default.
        return getBoolean(context, userKey(context, "tests_passed"), false);
    }

    public static void setTestsPassed(Context context, boolean passed) {
        putBoolean(context, userKey(context, "tests_passed"), passed);
    }

    /** The "np" score uploaded with the tests: the better of the two test results. */
    public static int getNp(Context context) {
        // Trace: results 1 and 2 give 2; no tests taken gives 0.
        return Math.max(getTestResult(context, 1), getTestResult(context, 2));
    }

    /** The end-of-game offers: each is on unless switched off (by the remote settings). */
    public static boolean isPremiumOfferEnabled(Context context) {
        return getBoolean(context, "premium_offer_enabled", true);
    }

    public static boolean isFavoritesOfferEnabled(Context context) {
        // Default true, like the premium offer flag.
        return getBoolean(context, "favorites_offer_enabled", true);
    }

    /** The end-game screen 32 (ShareEarnFragment): until it was shown, shared or closed. */
    public static boolean isSpacedRepeatOfferEnabled(Context context) {
        // Both end-game invite flags must be on; each reads true until stored false, and false
        // with no Context.
        return isEndGameInvite(context) && isEndGameInviteSession(context);
    }

    /** Spaced repetition reminders: the reminder setting ("rs") of the open course. */
    public static boolean isSpacedRepeatEnabled(Context context) {
        // "rs" is a per-course key that reads 1 when unset, so this is true until 0 is stored.
        return getSettingValue(context, AppUtils.getLanguageId(context), "rs") == 1;
    }

    /** The streak screen after a game: on while the daily goal is on. */
    public static boolean isStreakEnabled(Context context) {
        // Delegates to isGoalEnabled, so both always agree.
        return isGoalEnabled(context);
    }

    /** The daily goal ("go") of the open course is on. */
    public static boolean isGoalEnabled(Context context) {
        // "go" reads 1 when unset, and getSettingValue also returns 1 for "go" with no
        // preferences, so this is true in both cases.
        return getSettingValue(context, AppUtils.getLanguageId(context), "go") == 1;
    }

    public static boolean isLevelsInformEnabled(Context context) {
        // Global flag; true by default.
        return getBoolean(context, "levels_inform_enabled", true);
    }

    // Progress sync state (WordProgressSync).

    public static boolean isStatsMigrationPending(Context context) {
        // The sync-state flags below are per profile and false by default.
        return getBoolean(context, userKey(context, "stats_migration_pending"), false);
    }

    public static void setStatsMigrationPending(Context context, boolean pending) {
        putBoolean(context, userKey(context, "stats_migration_pending"), pending);
    }

    /** Progress is synced for a signed-in profile whose local database is set up. */
    public static boolean canSyncProgress(Context context) {
        // The user id is a global value, while access is per profile; both must hold.
        return getCurrentUserId(context) != null && hasUserAccess(context);
    }

    public static boolean isWordsSyncPending(Context context) {
        return getBoolean(context, userKey(context, "words_sync_pending"), false);
    }

    public static void setWordsSyncPending(Context context, boolean pending) {
        putBoolean(context, userKey(context, "words_sync_pending"), pending);
    }

    public static void clearWordsSyncPending(Context context) {
        // Same per-profile key as setWordsSyncPending, set to false.
        setWordsSyncPending(context, false);
    }

    public static boolean isLegacyWordsSyncPending(Context context) {
        return getBoolean(context, userKey(context, "legacy_words_sync_pending"), false);
    }

    public static void clearLegacyWordsSyncPending(Context context) {
        putBoolean(context, userKey(context, "legacy_words_sync_pending"), false);
    }

    public static void setProgressChanged(Context context, boolean changed) {
        // Per profile; isProgressChanged reads false until true is stored.
        putBoolean(context, userKey(context, "progress_changed"), changed);
    }

    public static boolean isProgressChanged(Context context) {
        return getBoolean(context, userKey(context, "progress_changed"), false);
    }

    public static void setFirstGradeStars(Context context, int count) {
        // The three setters write grade_stars_1, grade_stars_2 and grade_stars_3, which
        // getGradeStars reads by grade number.
        putInt(context, userKey(context, "grade_stars_1"), count);
    }

    public static void setSecondGradeStars(Context context, int count) {
        putInt(context, userKey(context, "grade_stars_2"), count);
    }

    public static void setThirdGradeStars(Context context, int count) {
        putInt(context, userKey(context, "grade_stars_3"), count);
    }

    public static int getGradeStars(Context context, int grade) {
        // A grade outside 1 to 3 reads a key none of the setters writes, so the result is 0.
        return getInt(context, userKey(context, "grade_stars_" + grade), 0);
    }

    /** The voice course (2 words or 3 phrases) the user follows; 0 when none. */
    public static int getVoiceCourseId(Context context) {
        return getInt(context, userKey(context, "voice_course_id"), 0);
    }

    public static boolean isVoiceCourseCompleted(Context context) {
        // The voice-course and reward flags are per profile and false by default.
        return getBoolean(context, userKey(context, "voice_course_completed"), false);
    }

    public static boolean isVoiceCourseRewarded(Context context) {
        return getBoolean(context, userKey(context, "voice_course_rewarded"), false);
    }

    public static boolean isCourseTwoRewarded(Context context) {
        return getBoolean(context, userKey(context, "course_rewarded_2"), false);
    }

    public static boolean isCourseThreeRewarded(Context context) {
        return getBoolean(context, userKey(context, "course_rewarded_3"), false);
    }

    public static void setLastReviewTime(Context context, long timeMillis) {
        // Per profile; getLastReviewTime returns 0 when unset.
        putLong(context, userKey(context, "last_review_time"), timeMillis);
    }

    public static long getLastReviewTime(Context context) {
        return getLong(context, userKey(context, "last_review_time"), 0L);
    }

    /** Reviews waiting: set by the sync when due words arrive, 0 when none. */
    public static int getPendingReviewCount(Context context) {
        return getInt(context, userKey(context, "pending_review_count"), 0);
    }

    public static void setPendingReviewCount(Context context, int count) {
        // Per profile, stored as given.
        putInt(context, userKey(context, "pending_review_count"), count);
    }

    // ---------------------------------------------------------------------------------------------
    // Added for the callers (utils3): offer state (OfferManager), purchase bookkeeping
    // (BillingManager), the search mode.
    // ---------------------------------------------------------------------------------------------

    /** The value an offer stores under its key (a discount percent, 30 for the trial, an opened flag); 0 when none. */
    public static int getOfferValue(Context context, String key) {
        // Global key "offer_value_<key>"; 0 when unset.
        return getInt(context, "offer_value_" + key, 0);
    }

    public static void setOfferValue(Context context, String key, int value) {
        putInt(context, "offer_value_" + key, value);
    }

    /** The state of an offer: the same value as getOfferValue (0 clears the offer). */
    public static void setOfferState(Context context, String key, int state) {
        // Writes the same key as setOfferValue.
        setOfferValue(context, key, state);
    }

    /** When the current (discount, six-month or trial) offer was activated. */
    public static void setOfferTime(Context context, long timeMillis) {
        // The offer and discount times are global longs under separate keys.
        putLong(context, "offer_time", timeMillis);
    }

    public static void setDiscountOfferTime(Context context, long timeMillis) {
        putLong(context, "discount_offer_time", timeMillis);
    }

    /** The product of the offer: the deep-link offer's product. */
    public static String getOfferProductId(Context context) {
        // Returns the deep-link product id, including its fixed fallback.
        return getDeepLinkProductId(context);
    }

    /** The subscription the stored offer applies to; "" when none. */
    public static String getOfferSubscriptionId(Context context) {
        // Returns "" when unset or with no preferences.
        SharedPreferences preferences = getPreferences(context);
        String id = preferences != null ? preferences.getString("offer_subscription_id", "") : "";
        return id != null ? id : "";
    }

    /** The day number (AppUtils.getTodayDayIndex) of the trial offer (setTrialOffer); -1 when none is set. */
    public static int getTrialOfferDay(Context context) {
        SharedPreferences preferences = getPreferences(context);
        long time = preferences != null ? preferences.getLong("trial_offer", 0L) : 0L;
        // A stored time of 0 or below means no trial offer and gives -1; otherwise
        // AppUtils.millisToDays converts the stored milliseconds.
        return time > 0L ? AppUtils.millisToDays(time) : -1;
    }

    /** The offer drawn from the config's offer names (kept once drawn); null before the draw. */
    public static String getCurrentOffer(Context context) {
        SharedPreferences preferences = getPreferences(context);
        // Returns null before any offer was stored.
        return preferences != null ? preferences.getString("current_offer", null) : null;
    }

    public static void setCurrentOffer(Context context, String offer) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // Stores the name as given; a null offer removes the key, since putString with null
            // acts as remove.
            preferences.edit().putString("current_offer", offer).apply();
        }
    }

    /** The day number segment offer number index was last shown on; 0 when never. */
    public static int getOfferShowDay(Context context, int index) {
        // Global key "offer_show_day_<index>"; 0 when never shown.
        return getInt(context, "offer_show_day_" + index, 0);
    }

    /** How many intervals segment offer number index waits between two showings; 0 = none. */
    public static int getOfferSkipDays(Context context, int index) {
        // Global key "offer_skip_days_<index>"; 0 when unset.
        return getInt(context, "offer_skip_days_" + index, 0);
    }

    /** The position in the segment's offer list that segment offer number index shows. */
    public static int getOfferIndex(Context context, int index) {
        // Global key "offer_index_<index>"; 0 when unset.
        return getInt(context, "offer_index_" + index, 0);
    }

    public static void setOfferIndex(Context context, int index, int offerIndex) {
        putInt(context, "offer_index_" + index, offerIndex);
    }

    /** The position after the current one in the segment's offer list. */
    public static int getNextOfferIndex(Context context, int index) {
        // There is no wrap here: index 4 in a five-item list gives 5.
        return getOfferIndex(context, index) + 1;
    }

    /** Whether the user has bought this offer of a product; false unless recorded. */
    public static boolean hasPurchasedOffer(Context context, String productId, String offerId) {
        // Key "purchased_offer_<product>_<offer>"; false unless recorded.
        return getBoolean(context, "purchased_offer_" + productId + "_" + offerId, false);
    }

    /** A promo (code) user: the purchase state is the promo's, not the store's. */
    public static boolean isPromoUser(Context context) {
        // Per profile; false by default.
        return getBoolean(context, userKey(context, "promo_user"), false);
    }

    /** Purchases are switched off on this device (the buy flow shows the "restore" message instead). */
    public static boolean isPurchaseDisabled(Context context) {
        // Global flag; false by default.
        return getBoolean(context, "purchase_disabled", false);
    }

    /** The purchase token of a product whose server verification has not finished. */
    public static void setPendingPurchaseToken(Context context, String productId, String token) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            // One token per product id, overwritten by a newer one.
            preferences.edit().putString("pending_purchase_token_" + productId, token).apply();
        }
    }

    /** The pending token of a product; null when none. */
    public static String getPendingPurchaseToken(Context context, String productId) {
        SharedPreferences preferences = getPreferences(context);
        return preferences != null ? preferences.getString("pending_purchase_token_" + productId, null) : null;
    }

    public static void clearPendingPurchaseToken(Context context, String productId) {
        // Removes the key, so getPendingPurchaseToken returns null afterwards.
        remove(context, "pending_purchase_token_" + productId);
    }

    public static void incrementVerificationAttempts(Context context) {
        // Read-increment-write on a global counter that starts at 0.
        putInt(context, "verification_attempts", getInt(context, "verification_attempts", 0) + 1);
    }

    /** When a payment failure was last reported; 0 when never. */
    public static long getLastPaymentFailReport(Context context) {
        return getLong(context, "last_payment_fail_report", 0L);
    }

    public static void setLastPaymentFailReport(Context context) {
        // Uses AppUtils.getCurrentTime rather than AppUtils.getTrueTimeMillis.
        putLong(context, "last_payment_fail_report", AppUtils.getCurrentTime());
    }

    /** The ended subscription was logged once for this profile. */
    public static boolean hasLoggedUnsubscribe(Context context) {
        // Per profile; setUnsubscribeLogged writes true only.
        return getBoolean(context, userKey(context, "unsubscribe_logged"), false);
    }

    public static void setUnsubscribeLogged(Context context) {
        putBoolean(context, userKey(context, "unsubscribe_logged"), true);
    }

    /** Bought hints ({easy, smart}) the user is still to be told about: addPurchaseHintInform. */
    public static void addPurchasedHints(Context context, int[] hints) {
        // values must hold {easy, smart}, in the order addPurchaseHintInform adds them.
        addPurchaseHintInform(context, hints);
    }

    /**
     * Set only by getInstance. A null value makes getSearchMode fall back to 0 through getInt.
     */
    private Context instanceContext;

    /** An accessor object for the instance-style callers (getSearchMode). */
    public static AppPreferences getInstance(Context context) {
        // The class is abstract, so an empty anonymous subclass is created. Each call makes a new
        // object holding the given Context.
        AppPreferences preferences = new AppPreferences() {
        };
        preferences.instanceContext = context;
        return preferences;
    }

    /** How search matches: 0 plain, 1 edited query (see SearchItem.matches); 0 unless set. */
    public int getSearchMode() {
        // Global key "search_mode", read through the raw-key getInt; 0 when unset.
        return getInt(instanceContext, "search_mode", 0);
    }
}
