/*
 * Every value is kept as a string and converted by typed getters: getInt and getIntArray parse it,
 * getBoolean compares it with true, and JSON arrays become int arrays or string lists. Lookup goes
 * through getString, so a fetched value replaces the shipped one whole; a broken fetched value is
 * not merged with the default but falls to each getter's own fallback. The named getters mostly
 * bind a key and a fallback; a few combine keys, such as per-index offer keys falling back to
 * shared ones.
 */
package app.integrity;

import android.content.Context;

import com.norvotix.utils.AppPreferences;

import app.config.TipInfo;
import models.ReverseTrialConfig;
import offers.CoinAmounts;
import rules.NotificationRules;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's remote configuration. A value fetched from the config server is kept in AppPreferences
 * (setRemoteConfigJson, one entry per key); a key with no fetched value reads its entry in the
 * local default map below, which is the configuration the app ships with.
 */
public class ConfigLoader {

    /** The shipped defaults, by key. Arrays and lists are JSON arrays. */
    public static final Map<String, String> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("default_setting_value", "0");
        // Minutes of study a day for goal levels 1 (intensive) to 4 (casual).
        DEFAULTS.put("goal_minutes", "[20,15,10,5]");
        // Points a finished game adds for goal levels 1 to 4.
        DEFAULTS.put("goal_points", "[20,15,10,5]");
        DEFAULTS.put("premium_ad", "true");
        DEFAULTS.put("clarity_enabled", "false");
        // 50 matches the fallback getRequiredTestScore and getRequiredNp pass, so a missing and a
        // broken fetched value give the same result.
        DEFAULTS.put("required_test_score", "50");
        DEFAULTS.put("required_np", "50");
        DEFAULTS.put("guest_limit", "5");
        DEFAULTS.put("flower_price", "100");
        // Countries where purchases are not offered (ISO codes); empty: every country is allowed.
        DEFAULTS.put("blocked_countries", "[]");
        DEFAULTS.put("share_code", "");
        DEFAULTS.put("family_members", "6");
        DEFAULTS.put("preferred_plan", "single");
        DEFAULTS.put("offer_type", "single");
        DEFAULTS.put("save_percent", "50");
        DEFAULTS.put("period_code", "12");
        DEFAULTS.put("offers_enabled", "true");
        DEFAULTS.put("offer_names", "[]");
        DEFAULTS.put("segment_offers_enabled", "false");
        // Used for every segment offer index that has no offer_interval_<index> entry of its own.
        DEFAULTS.put("offer_interval", "7");
        // The list read for an index whose own segment_offers_<index> list is absent or empty.
        DEFAULTS.put("segment_offers", "[]");
        DEFAULTS.put("invite_reward", "100");
        DEFAULTS.put("referral_reward", "100");
        DEFAULTS.put("invitation_points", "100");
        DEFAULTS.put("postfix", "");
        // Points shown in the game menu: for a game, for a perfect game.
        DEFAULTS.put("summary_counts", "[10,20]");
        // Free hints a new profile gets: easy hints, smart hints.
        DEFAULTS.put("default_hints", "[3,3,0]");
        DEFAULTS.put("hint_counts", "[3,3]");
        DEFAULTS.put("price_label", "");
        DEFAULTS.put("invite_value", "100");
        DEFAULTS.put("footer_label", "");
        // Hint packages {hints, fish}: com.fel.all.gamepackage, gamepackage1 .. gamepackage4.
        DEFAULTS.put("game_package", "[10,10]");
        DEFAULTS.put("game_package1", "[25,25]");
        DEFAULTS.put("game_package2", "[60,60]");
        DEFAULTS.put("game_package3", "[150,150]");
        DEFAULTS.put("game_package4", "[400,400]");
        // Coins one hint and one fish cost in the free (coin) shop.
        DEFAULTS.put("free_hint_coins", "[20,20]");
        // reverse_trial_min_days 3 equals the fallback getReverseTrialConfig passes.
        DEFAULTS.put("reverse_trial_enabled", "false");
        DEFAULTS.put("reverse_trial_min_days", "3");
        DEFAULTS.put("reverse_trial_ignore_free_trial", "false");
        // Purchase checks: restoring purchases from the store and re-checking lifetime purchases
        // are on; payment failures are reported to the server only when switched on.
        DEFAULTS.put("restore_enabled", "true");
        DEFAULTS.put("lifetime_check_enabled", "true");
        DEFAULTS.put("payment_error_reports", "false");
    }

    /** The fetched value of a key, else its shipped default (null when the key has neither). */
    public String getString(Context context, String key) {
        // A null context skips the stored value and reads only the defaults, so a caller without a
        // context still gets the shipped configuration.
        String value = context != null ? AppPreferences.getRemoteConfigJson(context, key) : null;
        return value != null ? value : DEFAULTS.get(key);
    }

    public int getInt(Context context, String key, int fallback) {
        try {
            // getString returns null for an unknown key; trim then throws and the catch returns
            // fallback, as it does for text such as "abc" or "1.5".
            return Integer.parseInt(getString(context, key).trim());
        } catch (Exception e) {
            return fallback;
        }
    }

    public boolean getBoolean(Context context, String key) {
        // Boolean.parseBoolean is true only for "true" in any case; null, "1" or "yes" give false.
        return Boolean.parseBoolean(getString(context, key));
    }

    public int[] getIntArray(Context context, String key) {
        try {
            // A missing key (null) or text that is not a JSON array makes this throw, giving an
            // empty array; one element that cannot be read as an int discards the whole array too.
            JSONArray array = new JSONArray(getString(context, key));
            int[] values = new int[array.length()];
            for (int i = 0; i < values.length; i++) {
                values[i] = array.getInt(i);
            }
            return values;
        } catch (Exception e) {
            return new int[0];
        }
    }

    public ArrayList<String> getStringList(Context context, String key) {
        ArrayList<String> values = new ArrayList<>();
        // A null key or invalid JSON gives an empty list, never null.
        try {
            JSONArray array = new JSONArray(getString(context, key));
            for (int i = 0; i < array.length(); i++) {
                values.add(array.getString(i));
            }
        } catch (Exception ignored) {
        }
        return values;
    }

    /** Value of a per-index setting that the user has not set. */
    public int getDefaultSettingValue(Context context) {
        return getInt(context, "default_setting_value", 0);
    }

    /**
     * The first day of the week as a Calendar day (SUNDAY = 1 ... SATURDAY = 7): the stored
     * "start of week" (a number or an English day name), else the locale's own.
     */
    public int getFirstDayOfWeek(Context context) {
        // AppPreferences.setStartOfWeek writes this value.
        android.content.SharedPreferences preferences = AppPreferences.getPreferences(context);
        // A null preferences object is treated as no stored value.
        String stored = preferences != null ? preferences.getString("start_of_week", null) : null;
        if (stored != null && !stored.isEmpty()) {
            try {
                // A number counts only within 1..7: "2" gives Monday, while "9" skips the name
                // check and falls through to the locale's first day.
                int day = Integer.parseInt(stored.trim());
                if (day >= Calendar.SUNDAY && day <= Calendar.SATURDAY) return day;
            } catch (NumberFormatException ignored) {
                // Names are tried only when the text is not a number; "Monday" is at index 1 and
                // gives SUNDAY + 1 = 2.
                String[] names = {"sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"};
                for (int i = 0; i < names.length; i++) {
                    if (names[i].equalsIgnoreCase(stored.trim())) return Calendar.SUNDAY + i;
                }
            }
        }
        // With nothing usable stored, e.g. a US locale gives SUNDAY (1) and a German one MONDAY
        // (2).
        return Calendar.getInstance(Locale.getDefault()).getFirstDayOfWeek();
    }

    /** Daily study minutes of a goal level (1 intensive ... 4 casual); levels outside the table use the nearest. */
    public int getGoalMinutes(Context context, int goalLevel) {
        // With the defaults [20,15,10,5]: level 2 reads index 1, 15 minutes; level 0 clamps to
        // index 0, 20; level 9 clamps to index 3, 5.
        return pick(getIntArray(context, "goal_minutes"), goalLevel - 1);
    }

    /** Points a finished game adds towards the daily goal of a goal level. */
    public int getGoalPoints(Context context, int goalLevel) {
        return pick(getIntArray(context, "goal_points"), goalLevel - 1);
    }

    private static int pick(int[] values, int index) {
        // An empty or unreadable array gives 0 instead of an index error.
        if (values.length == 0) return 0;
        return values[Math.max(0, Math.min(values.length - 1, index))];
    }

    public boolean isEnabled(Context context, String key) {
        return getBoolean(context, key);
    }

    public boolean isClarityEnabled(Context context) {
        return getBoolean(context, "clarity_enabled");
    }

    public int getRequiredTestScore(Context context) {
        return getInt(context, "required_test_score", 50);
    }

    public int getRequiredNp(Context context) {
        return getInt(context, "required_np", 50);
    }

    public int getGuestLimit(Context context) {
        return getInt(context, "guest_limit", 5);
    }

    public int getFlowerPrice(Context context) {
        // When the value cannot be parsed this returns 0, not the shipped 100.
        return getInt(context, "flower_price", 0);
    }

    public boolean isCountryAllowed(Context context, String country) {
        // The country is upper-cased before the lookup, so "de" and "DE" match the same entry; the
        // blocked entries are compared as given, and a null country is always allowed.
        return country == null || !getStringList(context, "blocked_countries").contains(country.toUpperCase(Locale.ROOT));
    }

    public String getShareCode(Context context) {
        return getString(context, "share_code");
    }

    public int getFamilyMembersCount(Context context) {
        return getInt(context, "family_members", 0);
    }

    public int getFamilyMemberLimit(Context context) {
        // Same key as getFamilyMembersCount, so the three getters always return one value.
        return getFamilyMembersCount(context);
    }

    public int getMaxFamilyMembers(Context context) {
        return getFamilyMembersCount(context);
    }

    public String getPreferredPlan(Context context) {
        return getString(context, "preferred_plan");
    }

    public String getOfferType(Context context) {
        return getString(context, "offer_type");
    }

    public int getSavePercent(Context context) {
        return getInt(context, "save_percent", 0);
    }

    public int getPeriodCode(Context context) {
        return getInt(context, "period_code", 12);
    }

    public boolean isOfferEnabled(Context context) {
        return getBoolean(context, "offers_enabled");
    }

    public ArrayList<String> getOfferNames(Context context) {
        return getStringList(context, "offer_names");
    }

    public boolean isSegmentOfferEnabled(Context context) {
        return getBoolean(context, "segment_offers_enabled");
    }

    /** Minimum days between two showings of segment offer number index. */
    public int getOfferInterval(Context context, int index) {
        // Example: index 2 reads offer_interval_2; when that is absent or not a number, the inner
        // call's offer_interval value is used, which is 7 by default and 7 again if it too fails.
        return getInt(context, "offer_interval_" + index, getInt(context, "offer_interval", 7));
    }

    public ArrayList<String> getSegmentOffers(Context context, int index) {
        ArrayList<String> offers = getStringList(context, "segment_offers_" + index);
        // An empty per-index list, whether absent or fetched as [], falls back to the shared
        // segment_offers list.
        return offers.isEmpty() ? getStringList(context, "segment_offers") : offers;
    }

    public int getInviteReward(Context context) {
        return getInt(context, "invite_reward", 0);
    }

    public String getReferralReward(Context context) {
        // Returned as raw text, unlike getInviteReward; null only when the key has neither a
        // fetched value nor a default.
        return getString(context, "referral_reward");
    }

    public String getInvitationPoints(Context context) {
        return getString(context, "invitation_points");
    }

    public String getPostfix(Context context) {
        return getString(context, "postfix");
    }

    public int[] getSummaryCounts(Context context) {
        return getIntArray(context, "summary_counts");
    }

    public int[] getDefaultHints(Context context) {
        return getIntArray(context, "default_hints");
    }

    public int[] getHintCounts(Context context) {
        return getIntArray(context, "hint_counts");
    }

    public String getConfigValue(Context context) {
        return getString(context, "price_label");
    }

    public int getValue(Context context) {
        return getInt(context, "invite_value", 0);
    }

    public Object getLabel(Context context) {
        return getString(context, "footer_label");
    }

    /** The favourite-list and search-selection limits: fetched values over the local defaults of new TipInfo(). */
    public TipInfo load(Context context) {
        TipInfo defaults = new TipInfo();
        // Each limit falls back to the matching field of the default TipInfo when its key is
        // absent or not a number; none of these keys has a shipped entry, so without fetched
        // values every value is the default's own.
        return new TipInfo(getInt(context, "max_selection", defaults.maxSelection),
                getInt(context, "max_level", defaults.maxLevel),
                getInt(context, "item_limit", defaults.itemLimit),
                getInt(context, "last_fragment", defaults.lastFragment),
                getInt(context, "total_count", defaults.totalCount));
    }

    public TipInfo loadConfig(Context context) {
        return load(context);
    }

    /** Hints and fish of each hint package, and the coin prices of the free shop. */
    public CoinAmounts getCoinAmounts(Context context) {
        return new CoinAmounts(getPair(context, "game_package"), getPair(context, "game_package1"),
                getPair(context, "game_package2"), getPair(context, "game_package3"),
                getPair(context, "game_package4"), getPair(context, "free_hint_coins"));
    }

    /** A two-value array of the config; the shipped default when the fetched one holds fewer values. */
    private int[] getPair(Context context, String key) {
        // Example: a fetched [30] holds one value, so the shipped pair for that key is used; a
        // fetched [30,40,50] is returned whole with its extra value.
        int[] values = getIntArray(context, key);
        if (values.length >= 2) return values;
        try {
            JSONArray array = new JSONArray(DEFAULTS.get(key));
            return new int[]{array.getInt(0), array.getInt(1)};
        } catch (Exception e) {
            // A key whose shipped default is missing or unreadable gives [0,0].
            return new int[2];
        }
    }

    public ReverseTrialConfig getReverseTrialConfig(Context context) {
        // The minimum days fall back to 3 when the value cannot be parsed.
        return new ReverseTrialConfig(getBoolean(context, "reverse_trial_enabled"),
                getInt(context, "reverse_trial_min_days", 3),
                getBoolean(context, "reverse_trial_ignore_free_trial"));
    }

    /** Purchases may be restored from the store (on unless the config turns it off). */
    public boolean isRestoreEnabled(Context context) {
        // Only the text false (any case, spaces trimmed) turns this off; a null value becomes
        // "null" through String.valueOf and counts as on, as does any other text, the reverse of
        // getBoolean, where unknown text means off.
        return !"false".equalsIgnoreCase(String.valueOf(getString(context, "restore_enabled")).trim());
    }

    /** Lifetime purchases are checked again against the store (on unless the config turns it off). */
    public boolean isLifetimeCheckEnabled(Context context) {
        return !"false".equalsIgnoreCase(String.valueOf(getString(context, "lifetime_check_enabled")).trim());
    }

    /** Payment failures are reported to the server. */
    public boolean canReportPaymentErrors(Context context) {
        // Goes through getBoolean, so anything but true keeps reports off.
        return getBoolean(context, "payment_error_reports");
    }

    /** Which reminder notifications are allowed: the config's "notification_rules" JSON object (NotificationRules.fromJson); all allowed without one. */
    public NotificationRules getNotificationRules(Context context) {
        // notification_rules has no shipped entry, so without a fetched value
        // NotificationRules.fromJson receives null.
        return NotificationRules.fromJson(getString(context, "notification_rules"));
    }
}
