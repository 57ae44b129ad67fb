/*
 * Keeps the user's entitlements as one JSON object in private preferences, keyed by product id,
 * and mirrors each entitled id into AppPreferences' purchase set. Purchases enter through
 * savePurchase, restorePurchase and the two store detail updaters; subscriptions they report go
 * into pendingSubscriptions, and applySubscriptionChanges then drops every stored subscription not
 * reported, so a query must report before it applies. Queries such as isPurchased read the JSON
 * afresh on each call and count only records in force. Every write is a read-modify-write of the
 * whole JSON through apply(), and product details are cached per id next to a set of their ids.
 */
package data;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.Plan;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import billing.ProductDetails;
import offers.LifetimeDiscountOffers;

/**
 * The entitlement store: what the user has bought, as the billing client (and the legacy restore
 * processor) reported it, kept in preferences. Each entitlement is a product id with the course
 * language it was bought for (0: all languages), its state, order, token and end date. Every
 * product id entitled is also put in AppPreferences' user purchases (which AccessChecker reads), and
 * taken out again when the store no longer reports it. The store's product details (prices, offers)
 * are cached here as well, so the screens can show them before the next query ends.
 * Only what the billing client reports as bought is entitled; nothing else grants access.
 */
public class PurchaseDataStore {
    public static final String PREFS = "purchase_data_store";
    public static final String KEY_ENTITLEMENTS = "entitlements";
    public static final String KEY_PRODUCT = "product_";
    public static final String KEY_PRODUCT_IDS = "product_ids";
    public static final String KEY_LIFETIME = "lifetime_purchase";

    /** The products of the store list, in the order the screens show them. */
    public static final String[] KNOWN_PRODUCTS = {
            "com.fel.one.subscription", "com.fel.all.subscription", "com.fel.one.family", "com.fel.all.family",
            "com.fel.one.premium.lifetime", "com.fel.premium.lifetime"};

    /**
     * Created by the first getInstance and kept for the process; the context of that first call is
     * the one used.
     */
    public static PurchaseDataStore instance;

    public final Context context;
    /** Subscriptions reported active by the current query; applied by applySubscriptionChanges. */
    public final Set<String> pendingSubscriptions = new HashSet<>();
    /**
     * Set by clearSubscriptions so the next applySubscriptionChanges ends every subscription, then
     * reset there.
     */
    public boolean subscriptionsCleared;

    public PurchaseDataStore(Context context) {
        // The application context is kept when there is one, so the long-lived instance does not
        // hold an Activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized PurchaseDataStore getInstance(Context context) {
        if (instance == null) {
            instance = new PurchaseDataStore(context);
        }
        return instance;
    }

    public final SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------------------------------------
    // Entitlements
    // ---------------------------------------------------------------------------------------------

    public final JSONObject entitlements() {
        // Read afresh on every call; unparsable stored JSON yields an empty object, which the next
        // save then writes over.
        try {
            return new JSONObject(prefs().getString(KEY_ENTITLEMENTS, "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public final void saveEntitlements(JSONObject all) {
        prefs().edit().putString(KEY_ENTITLEMENTS, all.toString()).apply();
    }

    /** Records that productId is bought (for languageId, 0 all languages) as the store reported it. */
    public void addEntitlement(String productId, int languageId, int state, String orderId, String token, long purchaseTime, long endDate) {
        // A null or empty id is ignored, so nothing is written or mirrored.
        if (productId == null || productId.isEmpty()) return;
        JSONObject all = entitlements();
        try {
            JSONObject e = new JSONObject();
            e.put("languageId", languageId);
            e.put("state", state);
            e.put("orderId", orderId);
            e.put("purchaseToken", token);
            e.put("purchaseTime", purchaseTime);
            e.put("endDate", endDate);
            // Replaces any earlier record of the product as a whole; nothing of the old record is
            // merged.
            all.put(productId, e);
        } catch (JSONException ignored) {
        }
        saveEntitlements(all);
        // Mirroring the id keeps AppPreferences in step with the JSON.
        AppPreferences.addUserPurchase(context, productId);
        if (orderId != null) {
            AppPreferences.addUserPurchaseOrder(context, orderId);
        }
    }

    public void removeEntitlement(String productId) {
        JSONObject all = entitlements();
        all.remove(productId);
        saveEntitlements(all);
        // The purchase set is copied and the copy written back under "all_user_purchases", leaving
        // the set that was read unchanged; nothing is written when the id was not in it.
        SharedPreferences preferences = AppPreferences.getPreferences(context);
        Set<String> purchases = AppPreferences.getUserPurchases(context);
        if (preferences != null && purchases != null && purchases.contains(productId)) {
            Set<String> rest = new HashSet<>(purchases);
            rest.remove(productId);
            preferences.edit().putStringSet("all_user_purchases", rest).apply();
        }
    }

    /** An entitlement in force: bought (state 1) and, for a subscription, not past its end date. */
    public final boolean inForce(JSONObject e) {
        // A missing record or any state other than PURCHASED is not in force.
        if (e == null || e.optInt("state") != Purchase.PurchaseState.PURCHASED) return false;
        long end = e.optLong("endDate");
        // An end date of 0 means no end, as savePurchase and the lifetime paths store; e.g. a
        // subscription whose end passed one second ago is no longer in force.
        return end == 0 || end > System.currentTimeMillis();
    }

    /** Products entitled in force for the course language (all-language products count for every one). */
    public List<String> getEntitledProducts(int languageId) {
        List<String> result = new ArrayList<>();
        JSONObject all = entitlements();
        Iterator<String> keys = all.keys();
        while (keys.hasNext()) {
            String productId = keys.next();
            JSONObject e = all.optJSONObject(productId);
            if (!inForce(e)) continue;
            int lang = e.optInt("languageId");
            // A record with language 0 counts for every course, and asking with 0 counts every
            // record; e.g. records {A: 24, B: 0, C: 7} asked for 24 give A and B.
            if (lang == 0 || languageId == 0 || lang == languageId) {
                result.add(productId);
            }
        }
        return result;
    }

    public boolean isPurchased(int languageId) {
        return !getEntitledProducts(languageId).isEmpty();
    }

    public boolean hasActiveSubscription(int languageId) {
        for (String productId : getEntitledProducts(languageId)) {
            // The first entitled product that is not a lifetime product decides; isPurchased is
            // true whenever either this or hasLifetime is.
            if (!AppUtils.isLifetimeProduct(productId)) return true;
        }
        return false;
    }

    public boolean hasLifetime(int languageId) {
        for (String productId : getEntitledProducts(languageId)) {
            if (AppUtils.isLifetimeProduct(productId)) return true;
        }
        return false;
    }

    /** The entitlement record of a product, or null. */
    public JSONObject getEntitlement(String productId) {
        return entitlements().optJSONObject(productId);
    }

    /** The language a one-language product applies to: the current course (0 for all-language products). */
    public final int languageFor(String productId, int languageId) {
        // E.g. a one-language product bought while course 24 is current is stored for 24; an
        // all-language one is stored for 0.
        return AppUtils.isOneLifetimeProduct(productId) || AppUtils.isOneSubscriptionProduct(productId) ? languageId : 0;
    }

    /** A purchase the billing client reported (mode: 1 query, 2 purchase flow / restore). */
    public void savePurchase(Purchase purchase, int mode) {
        if (purchase == null) return;
        // Starts from the current course and takes the language from the purchase's account value
        // instead when that gives an id above 0.
        int languageId = AppUtils.getCurrentLanguageId(context);
        String orderId = purchase.b();
        if (purchase.a() != null && purchase.a().a() != null) {
            int id = AppUtils.getLanguageIdFromAccount(purchase.a().a());
            if (id > 0) languageId = id;
        }
        for (String productId : purchase.d()) {
            // Hints products are skipped and never become entitlements.
            if (AppUtils.isHintsProduct(productId)) continue;
            // End date 0: a queried purchase stays in force until applySubscriptionChanges or
            // another removal ends it.
            addEntitlement(productId, languageFor(productId, languageId), purchase.e(), orderId, purchase.g(), purchase.f(), 0L);
            if (!AppUtils.isLifetimeProduct(productId)) {
                // Recording the subscription as reported keeps the next applySubscriptionChanges
                // from ending it.
                pendingSubscriptions.add(productId);
            }
        }
    }

    /** The subscription sku is active for languageId (0 all languages), as a verified purchase reported. */
    public void setActiveSubscription(int languageId, String sku, int mode) {
        if (sku == null) return;
        JSONObject e = getEntitlement(sku);
        if (e == null) {
            // Only a purchase already reported by the billing client is marked active here.
            return;
        }
        // Only the language of an existing record changes; state, token and dates stay, and
        // AppPreferences is not touched.
        try {
            e.put("languageId", languageId);
            JSONObject all = entitlements();
            all.put(sku, e);
            saveEntitlements(all);
        } catch (JSONException ignored) {
        }
    }

    /** Re-reads the premium state of the language from the entitlements (refreshes AppPreferences). */
    public void refreshPremiumStatus(int languageId) {
        JSONObject all = entitlements();
        Iterator<String> keys = all.keys();
        List<String> expired = new ArrayList<>();
        // Ids are collected first and removed afterwards, each removal rereading and rewriting the
        // stored JSON and updating AppPreferences.
        while (keys.hasNext()) {
            String productId = keys.next();
            if (!inForce(all.optJSONObject(productId))) expired.add(productId);
        }
        for (String productId : expired) {
            removeEntitlement(productId);
        }
    }

    /** The store no longer reports any subscription: their entitlements end. */
    public void clearSubscriptions() {
        // Only flags; nothing is removed until applySubscriptionChanges runs.
        subscriptionsCleared = true;
        pendingSubscriptions.clear();
    }

    /**
     * Applies the last subscription query: subscriptions the store did not report are no longer
     * entitled.
     */
    public void applySubscriptionChanges() {
        JSONObject all = entitlements();
        Iterator<String> keys = all.keys();
        List<String> ended = new ArrayList<>();
        while (keys.hasNext()) {
            String productId = keys.next();
            // E.g. stored {sub A, sub B, lifetime L} with A reported removes B and keeps A and L;
            // after clearSubscriptions A goes too. Lifetime products are never touched here.
            if (!AppUtils.isLifetimeProduct(productId) && (subscriptionsCleared || !pendingSubscriptions.contains(productId))) {
                ended.add(productId);
            }
        }
        for (String productId : ended) {
            removeEntitlement(productId);
        }
        // Resetting both makes each query start from nothing reported, so a query must report its
        // subscriptions before applying.
        subscriptionsCleared = false;
        pendingSubscriptions.clear();
    }

    /** Subscription details from the store, with the purchase info of those the user owns. */
    public void updatePremiumSubscriptionsDetails(ArrayList<ProductDetails> products) throws JSONException {
        for (ProductDetails details : products) {
            saveProductDetails(details);
            Plan.PurchaseInfo info = details.getPlan().getPurchaseInfo();
            // Details are cached for every product, but only a plan marked purchased with state
            // PURCHASED becomes an entitlement.
            if (details.getPlan().isPurchased() && info.getState() == Purchase.PurchaseState.PURCHASED) {
                JSONObject e = getEntitlement(details.getProductId());
                // A stored record keeps its language and purchase time; a new one takes
                // languageFor the current course and time 0, with the end date from the store.
                int languageId = e != null ? e.optInt("languageId") : languageFor(details.getProductId(), AppUtils.getCurrentLanguageId(context));
                addEntitlement(details.getProductId(), languageId, info.getState(), info.getOrderId(), info.getPurchaseToken(),
                        e != null ? e.optLong("purchaseTime") : 0L, info.getEndDate());
                pendingSubscriptions.add(details.getProductId());
            }
        }
    }

    /** Lifetime details from the store; a variant marked purchased is entitled. */
    public void updateLifetimeOffers(LifetimeDiscountOffers offers) throws JSONException {
        if (offers == null) return;
        // The base offer and its discount variants are handled alike; null variants and those
        // without a product id are skipped.
        for (LifetimeDiscountOffers offer : new LifetimeDiscountOffers[]{offers, offers.discount10, offers.discount20, offers.discount30,
                offers.discount40, offers.discount50, offers.discount60, offers.discount70}) {
            if (offer == null || offer.getProductId() == null || offer.getProductId().isEmpty()) continue;
            // Cached as type 2 with its list position, the same type the empty-details fallback
            // gives lifetime products.
            saveProductDetails(new ProductDetails(offer.getProductId(), offer.getPlan(), 2, order(offer.getProductId())));
            Plan.PurchaseInfo info = offer.getPlan().getPurchaseInfo();
            if (offer.isPurchased() && offer.getPlan().isPurchased()) {
                addEntitlement(offer.getProductId(), offer.getLanguageId(), Purchase.PurchaseState.PURCHASED, info.getOrderId(),
                        info.getPurchaseToken(), 0L, 0L);
                // The purchase JSON of the last purchased variant in this order is the one kept as
                // the lifetime purchase.
                prefs().edit().putString(KEY_LIFETIME, offer.getPlan().purchaseJson).apply();
            }
        }
    }

    /** The stored lifetime purchase info (state 0 when none), for languageId. */
    public Plan.PurchaseInfo getLifetimePurchase(int languageId) {
        // Parses the stored JSON whenever it exists or a lifetime is entitled; with an entitlement
        // but nothing stored, the info is built from null as in the no-purchase case.
        return hasLifetime(languageId) || prefs().contains(KEY_LIFETIME)
                ? new Plan.PurchaseInfo(prefs().getString(KEY_LIFETIME, null))
                : new Plan.PurchaseInfo(null);
    }

    /** Keeps (or, with null, forgets) the lifetime purchase: forgetting ends the lifetime entitlements until the store reports them again. */
    public void setLifetimePurchase(Plan.PurchaseInfo info) {
        // Forgetting removes the stored JSON and every lifetime entitlement for all languages; a
        // non-null info only stores its JSON and grants nothing.
        if (info == null || info.json == null) {
            prefs().edit().remove(KEY_LIFETIME).apply();
            JSONObject all = entitlements();
            Iterator<String> keys = all.keys();
            List<String> lifetimes = new ArrayList<>();
            while (keys.hasNext()) {
                String productId = keys.next();
                if (AppUtils.isLifetimeProduct(productId)) lifetimes.add(productId);
            }
            for (String productId : lifetimes) {
                removeEntitlement(productId);
            }
        } else {
            prefs().edit().putString(KEY_LIFETIME, info.json).apply();
        }
    }

    /** A consumed all-languages lifetime purchase the store reported: entitles every language. */
    public void grantPremiumLifetime() {
        // Does nothing unless the product is already recorded; it then rewrites that record with
        // language 0 and no end date, keeping state, order, token and time.
        JSONObject e = getEntitlement("com.fel.premium.lifetime");
        if (e != null) {
            addEntitlement("com.fel.premium.lifetime", 0, e.optInt("state"), e.optString("orderId", null),
                    e.optString("purchaseToken", null), e.optLong("purchaseTime"), 0L);
        }
    }

    /** A purchase the legacy processor restored (its product id c, order a, token e). */
    public void restorePurchase(q5.d_2 token, int mode) {
        // A null token or product id is ignored; the purchase is stored as PURCHASED, with the
        // current course's language for one-language products and time 0 when d is null.
        if (token == null || token.c == null) return;
        addEntitlement(token.c, languageFor(token.c, AppUtils.getCurrentLanguageId(context)), Purchase.PurchaseState.PURCHASED,
                token.a, token.e, token.d != null ? token.d.getTime() : 0L, 0L);
    }

    /** Forgets what is stored for the product (details and entitlement). */
    public void removeProduct(String productId) {
        if (productId == null) return;
        // Removes the cached details but leaves the id in the product id set, so
        // getAllProductDetails still lists it with empty details.
        prefs().edit().remove(KEY_PRODUCT + productId).apply();
        removeEntitlement(productId);
    }

    /** Forgets every entitlement (the user signed out or the purchase state is reset). */
    public void clearAll() {
        // Each record goes through removeEntitlement so AppPreferences loses the ids too; cached
        // product details are kept.
        JSONObject all = entitlements();
        Iterator<String> keys = all.keys();
        List<String> ids = new ArrayList<>();
        while (keys.hasNext()) ids.add(keys.next());
        for (String productId : ids) {
            removeEntitlement(productId);
        }
        prefs().edit().remove(KEY_LIFETIME).apply();
    }

    // ---------------------------------------------------------------------------------------------
    // Product details cache
    // ---------------------------------------------------------------------------------------------

    public final int order(String productId) {
        for (int i = 0; i < KNOWN_PRODUCTS.length; i++) {
            // Case-insensitive; e.g. "com.fel.all.family" gives 3.
            if (KNOWN_PRODUCTS[i].equalsIgnoreCase(productId)) return i;
        }
        // Unknown products get 6, sorting after every known one.
        return KNOWN_PRODUCTS.length;
    }

    public void saveProductDetails(ProductDetails details) {
        if (details == null || details.getProductId() == null) return;
        try {
            JSONObject o = new JSONObject();
            Plan plan = details.getPlan();
            o.put("languageId", plan.languageId);
            o.put("details", plan.detailsJson);
            o.put("purchase", plan.purchaseJson);
            o.put("type", details.getType());
            o.put("order", details.getOrder());
            o.put("active", details.isActive());
            // A copy is changed because the set SharedPreferences returns must not be modified in
            // place.
            Set<String> ids = new HashSet<>(prefs().getStringSet(KEY_PRODUCT_IDS, new HashSet<>()));
            ids.add(details.getProductId());
            prefs().edit().putString(KEY_PRODUCT + details.getProductId(), o.toString()).putStringSet(KEY_PRODUCT_IDS, ids).apply();
        } catch (JSONException ignored) {
        }
    }

    /** The stored details of the product, or empty details (no prices) when the store has not listed it. */
    public ProductDetails getProductDetails(String productId) {
        String stored = prefs().getString(KEY_PRODUCT + productId, null);
        if (stored != null) {
            try {
                JSONObject o = new JSONObject(stored);
                String json = o.optString("details");
                // An empty "details" string gives a plan without prices; a stored purchase JSON is
                // put back onto the plan.
                Plan plan = json.isEmpty() ? new Plan(o.optInt("languageId"), productId) : new Plan(o.optInt("languageId"), productId, json);
                if (!o.isNull("purchase")) {
                    plan.setPurchaseInfo(new JSONObject(o.getString("purchase")));
                }
                ProductDetails details = new ProductDetails(productId, plan, o.optInt("type"), o.optInt("order"));
                details.setActive(o.optBoolean("active"));
                return details;
            } catch (JSONException ignored) {
            }
        }
        // Reached when nothing is stored or the stored JSON fails to parse: type 2 for lifetime
        // products, 1 otherwise, for the current course.
        return new ProductDetails(productId, new Plan(AppUtils.getCurrentLanguageId(context), productId),
                AppUtils.isLifetimeProduct(productId) ? 2 : 1, order(productId));
    }

    /** The details of every product stored, in store order. */
    public ArrayList<ProductDetails> getAllProductDetails() {
        ArrayList<ProductDetails> list = new ArrayList<>();
        for (String productId : prefs().getStringSet(KEY_PRODUCT_IDS, new HashSet<>())) {
            list.add(getProductDetails(productId));
        }
        // Sorted by the stored order, since the id set has no order of its own.
        list.sort((a, b) -> Integer.compare(a.getOrder(), b.getOrder()));
        return list;
    }
}
