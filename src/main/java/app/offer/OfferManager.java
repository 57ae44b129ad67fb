/*
 * Decides which promotional offer the app shows and which billing product backs it, reading and
 * writing offer state in AppPreferences and asking BillingManager for products and plans.
 * getOfferType ranks the stored offers (deep-link product, hot offer, stored discount, six-month,
 * trial and family values, trial day) and, when none is stored, falls back to classifyOffer and
 * findOffer, which pick a segment and an offer name configured through ConfigLoader. findOffer may
 * advance the stored offer index, so even asking for the type can change preferences.
 * getOfferPurchase, getCurrentPurchase and the id and code getters turn the chosen offer into a
 * product or code, showPurchaseDialog loads it from the store and adds an offer fragment, and each
 * activate* method stores one new offer after resetOffers clears the old ones. Dialog load
 * failures reach an OfferListener kept in a lazily created ListenerHolder.
 */
package app.offer;

import android.content.Context;

import androidx.fragment.app.FragmentTransaction;

import com.norvotix.utils.BillingManager;
import app.integrity.ConfigLoader;
import billing.ProductDetails;
import app.resources.LayoutIds;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.Plan;

import lessons.LessonState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import onboarding.CompactOfferFragment;
import onboarding.OfferFragment2;
import onboarding.OfferFragment3;

/**
 * Decides which promotional offer applies, resolves its billing product
 * and stores offer activations.
 */
public class OfferManager extends ContextHolder {

    /**
     * Null until setListener or getOrCreateHolder runs; every callback checks it and its listener
     * for null, so a manager without a listener skips onOfferChanged without error.
     */
    public OfferManager.ListenerHolder holder;

    /**
     * context lives in ContextHolder; the preference and billing calls below read it, and of them
     * only getCurrentPurchase returns null when it is null.
     */
    public OfferManager(Context mContext) {
        this.context = mContext;
    }

    // =========================================================================
    // Offer Eligibility & Visibility
    // =========================================================================

    /**
     * Returns true if the offer at the given index is due to be shown,
     * based on the minimum number of days between offer displays.
     */
    public final boolean isOfferDue(Context context, int index, int minDaysBetween) {
        // The context parameter, not the field, is used here, so findOffer can pass its own
        // context through.
        int lastShownDay = AppPreferences.getOfferShowDay(context, index),
            todayIndex   = AppUtils.getTodayDayIndex(),
            minDays      = AppPreferences.getOfferSkipDays(context, index);

        // A zero show day or zero skip count makes the offer due at once; otherwise skipDays times
        // minDaysBetween is the gap to exceed, e.g. shown on day 100 with skipDays 2 and an
        // interval of 3, day 107 is due (7 > 6) and day 106 is not.
        return lastShownDay == 0
                || minDays  == 0
                || todayIndex - lastShownDay > minDays * minDaysBetween;
    }

    public boolean hasAnyOffer() {
        new StringBuilder().append(isPromoActive()).append(" ").append(isOfferCodeVisible()).append(" ")
                .append(isProductOfferVisible()).append(" ").append(isSixMonthOfferActive());
        // True when any of five checks holds; isOfferCodeVisible and isProductOfferVisible also
        // need AppPreferences.isOfferEligible to accept the product BillingManager returns.
        return isPromoActive() || isOfferCodeVisible() || isProductOfferVisible() || isSixMonthOfferActive()
                || isAllSubscriptionOfferActive();
    }

    public boolean isPromoActive() {
        // Only the two lifetime offer types count as a promo, and each also needs its product
        // available in the store.
        int type = getOfferType();
        if (type == 1) return isProductLifetimeOfferVisible();
        if (type == 5) return isLifetimeDiscountOfferVisible();
        return false;
    }

    public boolean canPurchaseOffer() {
        // Types 1 and 5 also need AppPreferences.isPurchaseAvailable; type 10, a segment offer on
        // a subscription, is always purchasable, and every other type, including the segment
        // lifetime type 9, is not.
        int type = getOfferType();
        if      (type == 1)  return isProductLifetimeOfferPurchasable();
        else if (type == 5)  return isLifetimeDiscountOfferPurchasable();
        else if (type == 10) return true;
        return false;
    }

    public boolean isSubscriptionOffer() {
        new StringBuilder().append(AppPreferences.getOfferValue(context, "offer_one")).append(" ")
                .append(AppPreferences.getOfferSubscriptionId(context));
        // True when a positive offer_one value is stored or the stored subscription id matches
        // ignoring case; the result is the boolean handed to BillingManager.getOfferProduct by
        // getOfferPurchase, isOfferCodeVisible and isProductOfferVisible.
        return AppPreferences.getOfferValue(context, "offer_one") > 0
                || AppPreferences.getOfferSubscriptionId(context).equalsIgnoreCase("com.fel.one.subscription");
    }

    public int getOfferType() {
        // Checks run in priority order and the first match wins, so a deep-link lifetime offer (1)
        // hides a stored discount (4) when both are set; code 4 covers both a discount and a trial
        // value.
        if (isProductLifetimeOfferActive())     return 1;
        if (isSpecialOfferActive())             return 8;
        if (isProductOfferActive())             return 2;
        if (isProductTrialOfferActive())        return 3;
        if (isLifetimeDiscountOfferActive())    return 5;
        if (isSixMonthOfferActive())            return 6;
        if (isDiscountOfferActive() || isTrialOfferActive()) return 4;

        if (isAllSubscriptionOfferActive())     return 7;

        // Today is the stored trial offer day
        if (AppPreferences.getTrialOfferDay(context) == AppUtils.getTodayDayIndex()) return 11;

        // With nothing stored, the segment path decides; findOffer returns only an available offer
        // and may move the segment's stored offer index as a side effect.
        int offerIndex   = classifyOffer(context);
        Plan.Offer offer = findOffer(context, offerIndex);
        // The offer counts only when its show day is today or later, e.g. show day 120 on day 120
        // gives 0 and qualifies, while on day 121 the type is 0.
        boolean isDue    = offer != null && AppUtils.getTodayDayIndex()
                - AppPreferences.getOfferShowDay(context, offerIndex) <= 0;

        if (!isDue)                     return 0;
        // 10 marks a segment offer on a subscription product and 9 any other segment offer.
        return (offer.getProduct().isSubscription() ? 10 : 9);
    }

    // =========================================================================
    // Offer Resolution
    // =========================================================================

    /**
     * Returns the active offer for the given context, or null if none applies.
     */
    public Plan.Offer getOffer(Context context) {
        // Same resolution as getOfferType's fallback, but without its show-day test.
        return findOffer(context, classifyOffer(context));
    }

    public Plan.Offer findOffer(Context context, int offerIndex) {
        Plan.Offer result = null;

        // Segment 0 from classifyOffer means no offer applies, so result stays null.
        if (offerIndex != 0) {
            ConfigLoader configLoader = new ConfigLoader();

            // All four gates must pass: a non-null context, a resource integer other than 1,
            // segment offers enabled in ConfigLoader, and at least two recorded launches.
            if (context != null
                    && context.getResources().getInteger(LayoutIds.appVariant) != 1
                    && configLoader.isSegmentOfferEnabled(context)
                    && AppPreferences.getLaunchCount(context) >= 2) {

                // The interval and the ordered list of offer names are both looked up per segment,
                // keyed by offerIndex.
                int                 minDaysBetween = configLoader.getOfferInterval(context, offerIndex);
                ArrayList<String>   offers         = configLoader.getSegmentOffers(context, offerIndex);

                new StringBuilder().append("index: ").append(AppPreferences.getOfferIndex(context, offerIndex))
                        .append(", skipDays: ").append(AppPreferences.getOfferSkipDays(context, offerIndex))
                        .append(", showDay: ").append(AppPreferences.getOfferShowDay(context, offerIndex));

                // When the offer is not due the result stays null even if the list has names.
                if (isOfferDue(context, offerIndex, minDaysBetween)) {
                    new StringBuilder().append("isLifeTimeOffer: ").append(offerIndex).append(" ")
                            .append(offers.size()).append(" ")
                            .append(TimeUnit.MILLISECONDS.toDays(AppUtils.getTrueTimeMillis()
                                    - AppPreferences.getInstallTime(context)))
                            .append(" ").append(AppPreferences.getInstallTime(context));

                    if (!offers.isEmpty()) {
                        // Update the offer index once the interval since the last show day has passed
                        int lastShownDay = AppPreferences.getOfferShowDay(context, offerIndex);
                        // The stored position moves on once a full interval has passed since the
                        // last show, e.g. shown on day 200 with an interval of 7, day 207 advances
                        // it and day 206 does not; a never-shown offer (day 0) keeps its position.
                        if (lastShownDay > 0 && AppUtils.getTodayDayIndex() - lastShownDay >= minDaysBetween) {
                            AppPreferences.setOfferIndex(context, offerIndex,
                                    AppPreferences.getNextOfferIndex(context, offerIndex));
                        }

                        // A negative stored position is clamped to the first name; a position at
                        // or past the list size leaves result null, so the segment has no further
                        // offer.
                        int currentOfferIndex = Math.max(0, AppPreferences.getOfferIndex(context, offerIndex));

                        if (currentOfferIndex < offers.size()) {
                            new StringBuilder().append("offer: ").append(currentOfferIndex).append(" ")
                                    .append(offers.get(currentOfferIndex));
                            // A name outside these cases leaves result null; the numeric suffix
                            // selects the matching lifetime discount plan or yearly discount of
                            // the subscription.
                            switch (offers.get(currentOfferIndex)) {
                                // Lifetime offers
                                case "one_lifetime_10":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getLifetimeOffers().getDiscount10().getPlan()); break;
                                case "one_lifetime_20":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getLifetimeOffers().getDiscount20().getPlan()); break;
                                case "one_lifetime_30":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getLifetimeOffers().getDiscount30().getPlan()); break;
                                case "one_lifetime_40":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getLifetimeOffers().getDiscount40().getPlan()); break;
                                case "one_lifetime_50":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getLifetimeOffers().getDiscount50().getPlan()); break;
                                case "one_lifetime_60":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getLifetimeOffers().getDiscount60().getPlan()); break;
                                case "one_lifetime_70":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getLifetimeOffers().getDiscount70().getPlan()); break;
                                // 12-month offers
                                case "one_12_month_10":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getSubscription("com.fel.one.subscription").getYearlyDiscount10()); break;
                                case "one_12_month_20":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getSubscription("com.fel.one.subscription").getYearlyDiscount20()); break;
                                case "one_12_month_30":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getSubscription("com.fel.one.subscription").getYearlyDiscount30()); break;
                                case "one_12_month_40":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getSubscription("com.fel.one.subscription").getYearlyDiscount40()); break;
                                case "one_12_month_50":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getSubscription("com.fel.one.subscription").getYearlyDiscount50()); break;
                                case "one_12_month_60":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getSubscription("com.fel.one.subscription").getYearlyDiscount60()); break;
                                case "one_12_month_70":
                                    result = new Plan.Offer(BillingManager.getInstance(context).getSubscription("com.fel.one.subscription").getYearlyDiscount70()); break;
                            }
                        }
                    }
                }
            }
        }

        // Whatever was built is returned only when its product reports available, so callers never
        // receive an unavailable offer.
        return (result != null && result.getProduct().isAvailable()) ? result : null;
    }

    /**
     * Returns the offer segment for the current purchase state:
     * 0 when no segment applies, otherwise 1 to 4.
     */
    public int classifyOffer(Context mContext) {
        // The lesson state for the current language id supplies the status, progress, finished
        // flag, level and activity times used below.
        LessonState lessonsState = BillingManager.getInstance(mContext)
                .getLessonState(AppUtils.getLanguageId(mContext));
        boolean hasSubscription = BillingManager.getInstance(mContext).hasSubscription();

        // Segment 0 when BillingManager reports a subscription, or when the status is neither -1
        // nor 2 and not a status 1 with progress above zero and unfinished, e.g. status 1 with
        // progress 0 gives 0.
        if (hasSubscription
                || (lessonsState.getStatus() != -1
                    && lessonsState.getStatus() != 2
                    && (lessonsState.getStatus() != 1
                        || lessonsState.getProgress() == 0
                        || lessonsState.isFinished()))) {
            return 0;
        }

        // Status -1 or 2 with a subscription found by AppUtils.hasAnySubscription gives 1; without
        // one those statuses fall through to the final 0.
        if ((lessonsState.getStatus() == -1 || lessonsState.getStatus() == 2)
                && AppUtils.hasAnySubscription(mContext)) {
            return 1;
        }

        if (lessonsState.getStatus() == 1) {
            boolean inRestrictedCountry = AppUtils.isMoldovaIncluded(mContext);
            int minutesSinceLastActivity = 0, daysSinceLastActivity = 0;

            // When isMoldovaIncluded is true, inactivity is measured in minutes; otherwise in
            // whole days, clamped at zero.
            if (inRestrictedCountry) {
                minutesSinceLastActivity = (int) TimeUnit.MILLISECONDS.toMinutes(
                        lessonsState.getCurrentTime() - lessonsState.getLastActivityTime());
                new StringBuilder().append(minutesSinceLastActivity).append(" ")
                        .append(lessonsState.getCurrentTime()).append(" ")
                        .append(lessonsState.getLastActivityTime());
            } else {
                if (lessonsState.getStatus() != -1) {
                    daysSinceLastActivity = (int) TimeUnit.MILLISECONDS.toDays(
                            lessonsState.getCurrentTime() - lessonsState.getLastActivityTime());
                }
                daysSinceLastActivity = Math.max(0, daysSinceLastActivity);
            }

            // Recent activity gives segment 3: at most 3 minutes in the first case, at most 21
            // days in the second, e.g. 10 idle days gives 3 and 30 idle days goes on to the level
            // test.
            if (inRestrictedCountry && minutesSinceLastActivity <= 3
                    || !inRestrictedCountry && daysSinceLastActivity <= 21) {
                return 3;
            }

            // Longer inactivity splits by level, e.g. 30 idle days at level 5 gives 2, at level 12
            // or above gives 4.
            return lessonsState.getLevel() < 12 ? 2 : 4;
        }

        return 0;
    }

    // =========================================================================
    // Purchase Retrieval
    // =========================================================================

    /**
     * Returns the billing product for the active offer, or null if none.
     */
    public Plan.BillingProduct getOfferPurchase() {
        // Types 2 and 3 resolve by the stored offer product id, types 4 and 6 by the offer code,
        // and type 7 by the default product of the base plan found for its fixed id; every other
        // type has no purchase here.
        int type = getOfferType();
        if (type == 2 || type == 3) {
            return isSubscriptionOffer()
                    ? BillingManager.getInstance(context).getOfferProduct(getProductId(), true)
                    : BillingManager.getInstance(context).getOfferProduct(getProductId(), false);
        }

        if (type == 4 || type == 6) {
            return isSubscriptionOffer()
                    ? BillingManager.getInstance(context).getOfferProduct(getOfferCode(), true)
                    : BillingManager.getInstance(context).getOfferProduct(getOfferCode(), false);
        }

        return type == 7
                ? BillingManager.getInstance(context).findProduct("com.fel.all.subscription").getBasePlan().getDefaultProduct()
                : null;
    }

    public Plan.BillingProduct getCurrentPurchase() {
        if (context == null) return null;

        // On the stored trial day the yearly trial is returned before any configuration or lesson
        // check.
        if (AppPreferences.getTrialOfferDay(context) == AppUtils.getTodayDayIndex()) {
            return BillingManager.getInstance(context).getSubscription("com.fel.one.subscription").getYearlyTrial();
        }

        if (!new ConfigLoader().isOfferEnabled(context)) return null;

        LessonState lessonsState = BillingManager.getInstance(context)
                .getLessonState(AppUtils.getLanguageId(context));
        new StringBuilder().append(lessonsState.getStatus()).append("");

        // Statuses 3, 0, 1 and 5 never get a purchase, nor does a subscriber unless
        // AppUtils.isBooleanResourceTrue holds; the next check then admits only status -1 or 2.
        if (lessonsState.getStatus() == 3
                || lessonsState.getStatus() == 0
                || lessonsState.getStatus() == 1
                || lessonsState.getStatus() == 5
                || (!AppUtils.isBooleanResourceTrue(context)
                    && BillingManager.getInstance(context).hasSubscription())) {
            return null;
        }

        if (lessonsState.getStatus() != -1 && lessonsState.getStatus() != 2) return null;

        ArrayList<String> offers = new ConfigLoader().getOfferNames(context);
        new StringBuilder().append(offers.isEmpty()).append("");
        if (offers.isEmpty()) return null;

        // Apart from BillingManager, the stored purchase set marks a subscription when it holds
        // any of the listed ids, ignoring case; this only decides which yearly variants are
        // dropped below.
        boolean hasSubscription = false;
        Set<String> purchases = AppPreferences.getPurchasedProducts(context);
        if (purchases != null) {
            for (String product : purchases) {
                if (product.equalsIgnoreCase("com.fel.one.subscription")
                        || product.equalsIgnoreCase("com.fel.all.subscription")
                        || product.equalsIgnoreCase("com.fel.one.family")
                        || product.equalsIgnoreCase("com.fel.all.family")
                        || product.equalsIgnoreCase("com.fel.all.subscription.1month.trial")
                        || product.equalsIgnoreCase("com.fel.all.subscription.12month")
                        || product.equalsIgnoreCase("com.fel.one.subscription.12month")) {
                    hasSubscription = true; break;
                }
            }
        }

        // A stored choice is reused as is, so the random pick below is made once and then returned
        // on later calls.
        String currentOffer = AppPreferences.getCurrentOffer(context);

        if (currentOffer == null) {
            int level = AppPreferences.getLevel(context);
            // Walking backwards lets remove(i) drop names without shifting the ones still to
            // visit, e.g. [one_lifetime, one_lifetime_30, one_12_month, one_12_month_trial] at
            // level 3 with no subscription keeps one_lifetime_30 and one_12_month_trial.
            for (int i = offers.size() - 1; i >= 0; i--) {
                if (offers.get(i).equalsIgnoreCase("one_lifetime")           && level == 3) {
                    offers.remove(i); continue;
                }
                if (offers.get(i).equalsIgnoreCase("one_lifetime_30")        && level != 3) {
                    offers.remove(i); continue;
                }
                // Subscribers lose the trial variants; everyone else loses the plain yearly
                // variants.
                if (hasSubscription) {
                    if (offers.get(i).equalsIgnoreCase("one_12_month_trial")
                            || offers.get(i).equalsIgnoreCase("one_12_month_family_trial")) {
                        offers.remove(i);
                    }
                } else if (offers.get(i).equalsIgnoreCase("one_12_month")
                        || offers.get(i).equalsIgnoreCase("one_12_month_family")) {
                    offers.remove(i);
                }
            }
            if (!offers.isEmpty()) {
                // The remaining names are shuffled and the first is stored; an empty list stores
                // nothing and the method returns null.
                Collections.shuffle(offers);
                currentOffer = offers.get(0);
                AppPreferences.setCurrentOffer(context, currentOffer);
            }
        }

        if (currentOffer == null) return null;

        // A stored name outside these six cases returns null.
        switch (currentOffer) {
            case "one_lifetime":              return BillingManager.getInstance(context).getLifetimeOffers().getPlan().toBillingProduct();
            case "one_lifetime_30":           return BillingManager.getInstance(context).getLifetimeOffers().getDiscount30().getPlan().toBillingProduct();
            case "one_12_month":              return BillingManager.getInstance(context).getSubscription("com.fel.one.subscription").getYearly();
            case "one_12_month_family":       return BillingManager.getInstance(context).getSubscription("com.fel.one.family").getYearly();
            case "one_12_month_trial":        return BillingManager.getInstance(context).getSubscription("com.fel.one.subscription").getYearlyTrial();
            case "one_12_month_family_trial": return BillingManager.getInstance(context).getSubscription("com.fel.one.family").getYearlyTrial();
        }

        return null;
    }

    public String getProductId() {
        return AppPreferences.getOfferProductId(context);
    }

    public String getLifetimeProductId() {
        int type = getOfferType();
        // Type 1 uses the stored offer product id directly.
        if (type == 1) return AppPreferences.getOfferProductId(context);

        if (type == 5) {
            int oneDiscount  = AppPreferences.getOfferValue(context, "offer_lifetime_one"),
                allDiscount  = AppPreferences.getOfferValue(context, "offer_lifetime");

            // No stored lifetime discount: use the default product
            if (oneDiscount == 0 && allDiscount == 0) return "com.fel.premium.lifetime.30off";

            // A nonzero offer_lifetime_one wins over offer_lifetime and sets the flag to true,
            // e.g. values 0 and 40 request getLifetimeProductId(false, 40).
            return oneDiscount != 0
                    ? BillingManager.getInstance(context).getLifetimeProductId(true,  oneDiscount)
                    : BillingManager.getInstance(context).getLifetimeProductId(false, allDiscount);
        }

        // Every other type falls back to the same default id as a type-5 offer with no stored
        // value.
        return "com.fel.premium.lifetime.30off";
    }

    public String getOfferCode() {
        int oneDiscount  = AppPreferences.getOfferValue(context, "offer_one"),
            allDiscount  = AppPreferences.getOfferValue(context, "offer");

        // offer_one wins over offer, e.g. values 0 and 30 ask BillingManager for the code of 30.
        if (oneDiscount > 0 || allDiscount > 0) {
            return BillingManager.getInstance(context).getOfferCode(oneDiscount > 0 ? oneDiscount : allDiscount);
        }
        // Without a discount, a six-month value yields its fixed code, then a trial value yields
        // its own; both codes are among those showPurchaseDialog handles.
        if (AppPreferences.getOfferValue(context, "offer6month") > 0) return "m6d50";
        if (AppPreferences.getOfferValue(context, "trial") > 0)       return "m12t7";
        return null;
    }

    // =========================================================================
    // Offer Launch
    // =========================================================================

    public void showPurchaseDialog(AuthActivity authActivity, int container, String[] productIds) {
        // productIds must hold at least two entries: the base product id first and the offer id or
        // code second.
        BillingManager mBillingManager = BillingManager.getInstance(authActivity);
        List<String> offersList = new ArrayList<>();

        // When AppUtils.isPackageListed accepts the second id, both ids are queried as in-app
        // products; otherwise the first id is loaded as a subscription and the second id picks the
        // offer plan.
        if (AppUtils.isPackageListed(productIds[1])) {
            // The callback is set before the query starts, so the loaded result reaches it.
            mBillingManager.setInAppCallback(new BillingManager.InAppQueryListener() {
                @Override
                public void onError(String message) {
                    // A load failure is reported only through onOfferChanged, and only when a
                    // listener is set.
                    if (holder != null && holder.listener != null) {
                        holder.listener.onOfferChanged();
                    }
                }

                @Override
                public void onLoaded(ArrayList plans) {
                    // Exactly two plans are needed, the first shown as the base plan and the
                    // second as the offer plan; a null list or any other count notifies the
                    // listener instead, unless the activity is finishing.
                    if (plans != null && plans.size() == 2 && !authActivity.isFinishing()) {
                        // Fragment work is posted to the UI thread; resetOffers runs only once the
                        // offer is shown, clearing every stored offer and the deep-link offer.
                        authActivity.runOnUiThread(() -> {
                            resetOffers();
                            FragmentTransaction fragmentTransaction = authActivity.getSupportFragmentManager().beginTransaction();
                            OfferFragment3 offerFragment = new OfferFragment3();
                            offerFragment.setBasePlan((Plan) plans.get(0));
                            offerFragment.setOfferPlan((Plan) plans.get(1));
                            // commitAllowingStateLoss lets the transaction commit even after the
                            // activity has saved its state.
                            fragmentTransaction.add(container, offerFragment).commitAllowingStateLoss();
                        });
                    } else if (!authActivity.isFinishing() && holder != null && holder.listener != null) {
                        holder.listener.onOfferChanged();
                    }
                }
            });

            offersList.add(productIds[0]);
            offersList.add(productIds[1]);
            mBillingManager.queryInAppProducts(offersList);

        } else {
            mBillingManager.setSubscriptionsCallback(new BillingManager.SubscriptionQueryListener() {
                @Override public void onError(String message) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onOfferChanged();
                    }
                }

                @Override
                public void onLoaded(ArrayList products) {
                    if (authActivity != null) {
                        authActivity.runOnUiThread(() -> {
                            // Only the first loaded product is used; a null product or a finishing
                            // activity adds no fragment.
                            ProductDetails product = (ProductDetails) products.get(0);
                            if (product == null || authActivity.isFinishing()) {
                                if (!authActivity.isFinishing() && holder != null && holder.listener != null) {
                                    holder.listener.onOfferChanged();
                                }
                                return;
                            }

                            FragmentTransaction fragmentTransaction = authActivity.getSupportFragmentManager().beginTransaction();

                            // The offer code picks the fragment; a code outside these cases adds
                            // nothing and does not notify the listener.
                            switch (productIds[1]) {
                                // Discount codes show the yearly plan beside the discounted offer
                                // product, whose subscription flag is true when the loaded product
                                // id equals the fixed subscription id, ignoring case.
                                case "m12d10": case "m12d20": case "m12d30":
                                case "m12d40": case "m12d50": case "m12d60":
                                case "m12d70": {
                                    resetOffers();
                                    new StringBuilder().append(productIds[1]).append(" ")
                                            .append(BillingManager.getInstance(context)
                                                    .getOfferProduct(productIds[1], product.getProductId()
                                                            .equalsIgnoreCase("com.fel.one.subscription"))
                                                    .getPrice());
                                    OfferFragment2 offerFragment2 = new OfferFragment2();
                                    offerFragment2.setCurrentPlan(product.getPlans().getYearlyPlan());
                                    offerFragment2.setOfferPlan(BillingManager.getInstance(context)
                                            .getOfferProduct(productIds[1], product.getProductId()
                                                    .equalsIgnoreCase("com.fel.one.subscription")));
                                    fragmentTransaction.add(container, offerFragment2).commitAllowingStateLoss();
                                    break;
                                }

                                case "m12t7": case "m12t3": case "m1t7": case "m3t7": {
                                    resetOffers();
                                    CompactOfferFragment compactOffer = new CompactOfferFragment();
                                    // m1t7, m3t7 and m12t3 map to their own trial plans; m12t7
                                    // reaches the yearly seven-day trial through the final
                                    // default.
                                    compactOffer.setPlan(
                                            productIds[1].equalsIgnoreCase("m1t7")  ? product.getPlans().getMonthlyTrial7Days()
                                          : productIds[1].equalsIgnoreCase("m3t7")  ? product.getPlans().getQuarterlyTrial7Days()
                                          : productIds[1].equalsIgnoreCase("m12t3") ? product.getPlans().getYearlyTrial3Days()
                                                                                    : product.getPlans().getYearlyTrial7Days());
                                    fragmentTransaction.add(container, compactOffer).commitAllowingStateLoss();
                                    break;
                                }

                                case "m6d50": {
                                    resetOffers();
                                    OfferFragment2 offerFragment2 = new OfferFragment2();
                                    // The six-month code shows the regular six-month plan beside
                                    // its six-month offer.
                                    offerFragment2.setCurrentPlan(product.getPlans().getSixMonthPlan());
                                    offerFragment2.setOfferPlan(product.getPlans().getSixMonthOffer());
                                    fragmentTransaction.add(container, offerFragment2).commitAllowingStateLoss();
                                    break;
                                }
                            }
                        });
                    }
                }
            });

            // Loading the single subscription by the base id is what triggers the callback
            // registered just above.
            mBillingManager.initSingleSubscription(productIds[0]);
        }
    }

    // =========================================================================
    // Offer Activation
    // =========================================================================

    public void setListener(OfferManager.OfferListener offerListener) {
        // Creates the holder on first use, so a listener can be set before any dialog opens.
        getOrCreateHolder().listener = offerListener;
    }

    public OfferManager.ListenerHolder getOrCreateHolder() {
        // Returns the existing holder, so callbacks already registered see a listener set later.
        if (holder != null) return holder;
        holder = new ListenerHolder();
        return holder;
    }

    public void activateTrial() {
        // Storing 30 under trial makes isTrialOfferActive true and getOfferCode return the trial
        // code, since resetOffers has just cleared the discount and six-month values.
        resetOffers();
        AppPreferences.setOfferValue(context, "trial", 30);
        AppPreferences.setOfferTime(context, AppUtils.getTrueTimeMillis());
        AppPreferences.setOfferValue(context, "trial_opened", 1);
    }

    public void startTrial() {
        // Differs from activateTrial only in leaving trial_opened at 0, which overwrites the 1
        // activateTrial writes.
        activateTrial();
        AppPreferences.setOfferValue(context, "trial_opened", 0);
    }

    public void activateOffer(String offer, int percent_off) {
        // offer can be any preference key, but only keys in OFFER_KEYS are cleared by a later
        // resetOffers; e.g. activateOffer("offer", 30) makes isDiscountOfferActive true and
        // getOfferCode ask for the code of 30.
        resetOffers();
        AppPreferences.setOfferValue(context, offer, percent_off);
        AppPreferences.setOfferTime(context, AppUtils.getTrueTimeMillis());
        AppPreferences.setOfferValue(context, "opened", 0);
    }

    public void activateLifetimeOneOffer(int offerPrecent) {
        resetOffers();
        // A positive value yields type 5 unless a higher-priority offer is stored, and sets the
        // flag to true in getLifetimeProductId.
        AppPreferences.setOfferValue(context, "offer_lifetime_one", offerPrecent);
        AppPreferences.setLifetimeOfferTime(context, AppUtils.getTrueTimeMillis());
        AppPreferences.setOfferValue(context, "life_time_opened", 0);
    }

    public void activateLifetimeOffer(int offerPrecent) {
        resetOffers();
        // Stamps the lifetime offer time, as activateLifetimeOneOffer does, rather than the
        // general offer time.
        AppPreferences.setOfferValue(context, "offer_lifetime", offerPrecent);
        AppPreferences.setLifetimeOfferTime(context, AppUtils.getTrueTimeMillis());
        AppPreferences.setOfferValue(context, "life_time_opened", 0);
    }

    public void activateFamilyOffer() {
        resetOffers();
        // A positive offer_family_one yields type 7, whose purchase in getOfferPurchase is the
        // default product of a base plan.
        AppPreferences.setOfferValue(context, "offer_family_one", 30);
        AppPreferences.setFamilyOfferTime(context, AppUtils.getTrueTimeMillis());
        AppPreferences.setOfferValue(context, "family_opened", 0);
    }

    public void activateSixMonthOffer() {
        resetOffers();
        // Storing 50 yields type 6 and the six-month code from getOfferCode.
        AppPreferences.setOfferValue(context, "offer6month", 50);
        AppPreferences.setOfferTime(context, AppUtils.getTrueTimeMillis());
        AppPreferences.setOfferValue(context, "offer6month_opened", 0);
    }

    // =========================================================================
    // Inner Types
    // =========================================================================

    public static class ListenerHolder {
        public OfferManager.OfferListener listener;
    }

    public interface OfferListener {
        /**
         * Called when a dialog's product load fails or returns a result that cannot be shown.
         */
        void onOfferChanged();
    }

    // =========================================================================
    // Offer State
    // =========================================================================

    /** The offer values activate* stores; resetOffers clears them all. */
    public static final String[] OFFER_KEYS = {"offer_one", "offer", "offer6month", "trial",
            "offer_lifetime_one", "offer_lifetime", "offer_family_one"};

    /**
     * Clears every stored offer (and the deep-link offer), so that the offer activated next is the
     * only one.
     */
    public void resetOffers() {
        for (String key : OFFER_KEYS) {
            AppPreferences.setOfferValue(context, key, 0);
        }
        // Clearing the deep link with a zero time makes deepLinkProduct return an empty string, so
        // the three deep-link offer checks stop matching.
        AppPreferences.setDeepLinkOffer(context, null, 0L, null, 0);
    }

    /** Opens the active offer (from its notification): the dashboard's store offer. */
    public void openOffer() {
        // Does nothing when no offer type applies or the context is not that activity; the
        // getOfferType call may still advance a segment offer index.
        if (getOfferType() != 0 && context instanceof com.norvotix.activities.MainActivity) {
            ((com.norvotix.activities.MainActivity) context).showStoreOffer();
        }
    }

    /** The deep-link product offer: its product id, or "" when none is stored (no offer time: the id reads its default). */
    public final String deepLinkProduct() {
        String productId = AppPreferences.getDeepLinkTime(context) > 0 ? AppPreferences.getDeepLinkProductId(context) : null;
        return productId == null ? "" : productId;
    }

    public final String deepLinkSku() {
        // Null becomes empty, so the trial checks below can call toLowerCase without a null test.
        String sku = AppPreferences.getDeepLinkSku(context);
        return sku == null ? "" : sku;
    }

    /** A deep-link offer on a lifetime product is stored. */
    public boolean isProductLifetimeOfferActive() {
        return !deepLinkProduct().isEmpty() && AppUtils.isLifetimeProduct(deepLinkProduct());
    }

    /** A deep-link offer on a subscription (not a trial) is stored. */
    public boolean isProductOfferActive() {
        // Product and trial offers differ only in whether the SKU contains trial in any case, e.g.
        // a SKU yearly_Trial counts as a trial offer.
        return !deepLinkProduct().isEmpty() && !AppUtils.isLifetimeProduct(deepLinkProduct())
                && !deepLinkSku().toLowerCase().contains("trial");
    }

    /** A deep-link trial offer on a subscription is stored. */
    public boolean isProductTrialOfferActive() {
        return !deepLinkProduct().isEmpty() && !AppUtils.isLifetimeProduct(deepLinkProduct())
                && deepLinkSku().toLowerCase().contains("trial");
    }

    /** The hot (special) offer is on and the all-languages lifetime offer can still be bought. */
    public boolean isSpecialOfferActive() {
        return AppPreferences.isHotOfferEnabled(context)
                && AppPreferences.isSubscriptionEligible(context, BillingManager.getInstance(context).getSpecialOffer());
    }

    public boolean isLifetimeDiscountOfferActive() {
        // Any positive stored percentage counts; resetOffers sets both back to 0.
        return AppPreferences.getOfferValue(context, "offer_lifetime_one") > 0
                || AppPreferences.getOfferValue(context, "offer_lifetime") > 0;
    }

    public boolean isSixMonthOfferActive() {
        return AppPreferences.getOfferValue(context, "offer6month") > 0;
    }

    public boolean isDiscountOfferActive() {
        return AppPreferences.getOfferValue(context, "offer_one") > 0
                || AppPreferences.getOfferValue(context, "offer") > 0;
    }

    public boolean isTrialOfferActive() {
        return AppPreferences.getOfferValue(context, "trial") > 0;
    }

    /** The family (all-members subscription) offer is stored. */
    public boolean isAllSubscriptionOfferActive() {
        return AppPreferences.getOfferValue(context, "offer_family_one") > 0;
    }

    /** The deep-link lifetime offer is stored and the store lists its product. */
    public boolean isProductLifetimeOfferVisible() {
        return isProductLifetimeOfferActive()
                && BillingManager.getInstance(context).findProduct(deepLinkProduct()).getBillingProduct().isAvailable();
    }

    public boolean isProductLifetimeOfferPurchasable() {
        // The deep-link product id is passed as both arguments of isPurchaseAvailable.
        return isProductLifetimeOfferVisible()
                && AppPreferences.isPurchaseAvailable(context, deepLinkProduct(), deepLinkProduct());
    }

    /** The lifetime discount offer is stored and the store lists its product. */
    public boolean isLifetimeDiscountOfferVisible() {
        // getLifetimeProductId recomputes the offer type, so the product checked is the one a
        // type-5 offer resolves to.
        return isLifetimeDiscountOfferActive()
                && BillingManager.getInstance(context).findProduct(getLifetimeProductId()).getBillingProduct().isAvailable();
    }

    public boolean isLifetimeDiscountOfferPurchasable() {
        return isLifetimeDiscountOfferVisible()
                && AppPreferences.isPurchaseAvailable(context, getLifetimeProductId(), getLifetimeProductId());
    }

    /** An offer code (discount, six months or trial) is stored and the store lists its offer. */
    public boolean isOfferCodeVisible() {
        // isSubscriptionOffer decides which offer product the code resolves to before the
        // eligibility check.
        String code = getOfferCode();
        return code != null && AppPreferences.isOfferEligible(context,
                BillingManager.getInstance(context).getOfferProduct(code, isSubscriptionOffer()));
    }

    /** The deep-link subscription offer is stored and the store lists it. */
    public boolean isProductOfferVisible() {
        return (isProductOfferActive() || isProductTrialOfferActive()) && AppPreferences.isOfferEligible(context,
                BillingManager.getInstance(context).getOfferProduct(getProductId(), isSubscriptionOffer()));
    }
}
