/*
 * Reads and writes two offer values in one shared private preferences file for its subclasses: the
 * last announced offer and a rotation index. Every accessor opens the file through
 * getOfferPreferences, so all subclasses see the same stored values. Writes use apply, which
 * updates the in-memory values at once, so a following getter in the same process already sees
 * them.
 */
package offer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The offer state the reminder notifications share (app.offer.PreferenceHelper extends it): the
 * offer a DISCOUNT reminder announced last (setActiveOffer when the reminder is allowed, read back by
 * AlarmReceiver.getNotificationTexts to fill in its discount) and the position in the
 * NotificationRules.discountOffers rotation where the next DISCOUNT reminder starts looking. Both
 * live in the "notification_offers" preferences.
 */
public abstract class OfferBase {

    public static final String OFFER_PREFERENCES = "notification_offers";
    public static final String KEY_ACTIVE_OFFER = "active_offer";
    public static final String KEY_OFFER_INDEX = "offer_index";

    /**
     * Final, so no subclass can point the accessors at another file. The file name is the public
     * OFFER_PREFERENCES constant.
     */
    public final SharedPreferences getOfferPreferences(Context context) {
        return context.getSharedPreferences(OFFER_PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The offer code or product id the last allowed DISCOUNT reminder chose ("" when none). */
    public String getActiveOffer(Context context) {
        return getOfferPreferences(context).getString(KEY_ACTIVE_OFFER, "");
    }

    public void setActiveOffer(Context context, String offer) {
        getOfferPreferences(context).edit().putString(KEY_ACTIVE_OFFER, offer).apply();
    }

    /** Where the next DISCOUNT reminder starts in the offer rotation (0 at first). */
    public int getOfferIndex(Context context) {
        return getOfferPreferences(context).getInt(KEY_OFFER_INDEX, 0);
    }

    public void setOfferIndex(Context context, int index) {
        // Stores the index exactly as given; nothing here bounds it to the length of the rotation.
        getOfferPreferences(context).edit().putInt(KEY_OFFER_INDEX, index).apply();
    }

    /** Forgets the announced offer and starts the rotation again from its first offer. */
    public void resetOffer(Context context) {
        // A single edit removes both keys, after which getActiveOffer and getOfferIndex fall back
        // to their defaults.
        getOfferPreferences(context).edit().remove(KEY_ACTIVE_OFFER).remove(KEY_OFFER_INDEX).apply();
    }
}
