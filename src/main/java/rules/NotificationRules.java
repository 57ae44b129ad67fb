/*
 * Turns the remote notification configuration into on/off flags plus an offer rotation. fromJson
 * starts from a fresh object with everything on, overwrites only the fields present, and keeps the
 * offer list as JSON text. loadDiscountOffers later parses that text into the rotation array, or
 * falls back to the defaults. Parsing failures in either step are swallowed, so callers always get
 * a usable object or array.
 */
package rules;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Which reminder notifications the remote configuration allows (ConfigLoader.getNotificationRules,
 * read by AlarmReceiver.showNotification for each alarm). Every type is allowed unless the
 * configuration turns it off. discountOffers is the rotation of offers the DISCOUNT reminder walks
 * through (offer codes such as "m12d30" on the one-language subscription, or lifetime product ids
 * such as "com.fel.premium.lifetime.30off"); it is left null until loadDiscountOffers() fills it
 * from the configured list (discountOffersJson), or from DEFAULT_DISCOUNT_OFFERS when none is set.
 *
 * The configuration value is a JSON object with the field names below, e.g.
 * {"shareEnabled":false,"discountOffers":["m12d50","m6d50"]}; fromJson reads it, missing fields
 * keep their defaults.
 */
public class NotificationRules {

    /**
     * Default rotation, walked in this order when the configuration has no list or the list cannot
     * be parsed.
     */
    public static final String[] DEFAULT_DISCOUNT_OFFERS = {"m12d30", "m6d50", "m12d50",
            "com.fel.premium.lifetime.30off", "com.fel.premium.lifetime.50off"};

    public boolean shareEnabled = true;
    public boolean reviewEnabled = true;
    public boolean discountEnabled = true;
    public boolean courseEnabled = true;
    public boolean subscriptionEnabled = true;
    public boolean dailyReminderEnabled = true;
    public boolean streakReminderEnabled = true;
    public boolean completeDailyEnabled = true;

    /** The DISCOUNT offer rotation; null until loaded. */
    public String[] discountOffers;
    /** The configured rotation as a JSON array, or null for the default one. */
    public String discountOffersJson;

    public NotificationRules() {
    }

    /** The rules from the configuration value; defaults for a null or unreadable value. */
    public static NotificationRules fromJson(String json) {
        NotificationRules rules = new NotificationRules();
        if (json == null || json.isEmpty()) {
            return rules;
        }
        try {
            JSONObject object = new JSONObject(json);
            // optBoolean gets the current value as its fallback, so a missing field keeps the
            // default of true; the same holds for each flag below.
            rules.shareEnabled = object.optBoolean("shareEnabled", rules.shareEnabled);
            rules.reviewEnabled = object.optBoolean("reviewEnabled", rules.reviewEnabled);
            rules.discountEnabled = object.optBoolean("discountEnabled", rules.discountEnabled);
            rules.courseEnabled = object.optBoolean("courseEnabled", rules.courseEnabled);
            rules.subscriptionEnabled = object.optBoolean("subscriptionEnabled", rules.subscriptionEnabled);
            rules.dailyReminderEnabled = object.optBoolean("dailyReminderEnabled", rules.dailyReminderEnabled);
            rules.streakReminderEnabled = object.optBoolean("streakReminderEnabled", rules.streakReminderEnabled);
            rules.completeDailyEnabled = object.optBoolean("completeDailyEnabled", rules.completeDailyEnabled);
            // A discountOffers value that is not an array reads as null here, which leaves
            // discountOffersJson null and the default rotation in force.
            JSONArray offers = object.optJSONArray("discountOffers");
            if (offers != null) {
                // Kept as text rather than parsed now; the array is built only when
                // loadDiscountOffers runs.
                rules.discountOffersJson = offers.toString();
            }
        } catch (Exception ignored) {
            // An unreadable value leaves every default in place.
        }
        return rules;
    }

    /** The offer rotation: the configured list, else the default one. Never null. */
    public String[] loadDiscountOffers() {
        if (discountOffersJson != null) {
            try {
                // Parsed afresh on every call, so each call returns a new array.
                JSONArray array = new JSONArray(discountOffersJson);
                ArrayList<String> offers = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    // A null entry stays null; showNotification skips it.
                    offers.add(array.isNull(i) ? null : array.optString(i));
                }
                // An empty configured array gives an empty rotation, not the default one; the
                // fallback below covers only a null or unparsable list.
                return offers.toArray(new String[0]);
            } catch (Exception ignored) {
                // Falls back to the default rotation.
            }
        }
        // Returns a copy, so a caller that writes into the rotation leaves the shared default
        // array unchanged.
        return DEFAULT_DISCOUNT_OFFERS.clone();
    }
}
