/*
 * Turns store product details into a Plan holding a list of BillingProducts, one per purchasable
 * price, and answers lookups by period code and offer id over that list. Details pass through
 * toJson into the JSON form the reading constructor parses, so both entry points share one parser.
 * readOffer builds each subscription product, and a second pass fills in discounts against the
 * base plan of the same period. Nearly every named getter delegates to find or get. Purchase info
 * is kept as a JSON string that setPurchaseInfo copies onto each product and PurchaseInfo parses
 * again on every read.
 */
package com.norvotix.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import l5.n_2;

/**
 * One store product for one course language, read from the store's product details (l5.n_2):
 * a one-time product ("inapp", one BillingProduct) or a subscription ("subs", one BillingProduct per
 * base plan and per offer of a base plan). Base plans are named by their period ("p1m", "p3m",
 * "p6m", "p12m"), offers by their offer id ("freetrial" 7 days, "freetrial3" 3 days, "30off",
 * "50off", "10off" ... "70off"). The purchase info (order, token, end date, state) is kept as JSON
 * once a purchase of the product is known. Getters of a plan the store did not list return an empty
 * BillingProduct (not available, no price) rather than null.
 */
public class Plan implements Serializable {

    /**
     * Period codes are lowercase "p<months>m", the form periodCode produces; lookups compare them
     * ignoring case.
     */
    public static final String PERIOD_MONTH = "p1m";
    public static final String PERIOD_QUARTER = "p3m";
    public static final String PERIOD_HALF_YEAR = "p6m";
    public static final String PERIOD_YEAR = "p12m";
    public static final String OFFER_TRIAL = "freetrial";
    public static final String OFFER_TRIAL_3_DAYS = "freetrial3";

    public int languageId;
    public String productId;
    public String productType;
    public String title;
    public String name;
    public String description;
    /** The store's product details JSON this plan was read from ("" for an empty plan). */
    public String detailsJson;
    /** Purchase info JSON (orderId, purchaseToken, autoResume, endDate, state), or null. */
    public String purchaseJson;
    /**
     * Products are kept in the order the store lists them, and find returns the first match, so
     * the first listed wins among duplicates.
     */
    public ArrayList<BillingProduct> products = new ArrayList<>();
    /**
     * This list is never filled by the parsing code; it only changes through setOffers.
     */
    public ArrayList<Offer> offers = new ArrayList<>();

    /** An empty plan of a product the store has not listed (yet). */
    public Plan(int languageId, String productId) {
        this.languageId = languageId;
        this.productId = productId;
        // This first guess at the type comes from AppUtils. The reading constructor overwrites it
        // with the "type" from the JSON when that key is present.
        this.productType = AppUtils.isLifetimeProduct(productId) || AppUtils.isHintsProduct(productId) ? "inapp" : "subs";
        this.title = "";
        this.name = "";
        this.description = "";
        this.detailsJson = "";
    }

    public Plan(int languageId, n_2 details) throws JSONException {
        // Details are turned into JSON first, so that this path and the stored-JSON path build
        // identical products.
        this(languageId, details.d(), toJson(details).toString());
    }

    /** The store's product details as the JSON Play sends (what Plan(int, String, String) reads). */
    public static JSONObject toJson(n_2 details) throws JSONException {
        JSONObject o = new JSONObject();
        o.put("productId", details.d());
        o.put("type", details.getProductType());
        o.put("title", details.getTitle());
        o.put("name", details.getName());
        o.put("description", details.getDescription());
        n_2.OneTimePurchaseOfferDetails oneTime = details.c();
        if (oneTime != null) {
            JSONObject offer = new JSONObject();
            offer.put("formattedPrice", oneTime.a());
            offer.put("priceAmountMicros", oneTime.b());
            offer.put("priceCurrencyCode", oneTime.c());
            o.put("oneTimePurchaseOfferDetails", offer);
        }
        List<n_2.SubscriptionOfferDetails> subs = details.getSubscriptionOfferDetails();
        if (subs != null) {
            JSONArray array = new JSONArray();
            for (n_2.SubscriptionOfferDetails sub : subs) {
                JSONObject offer = new JSONObject();
                offer.put("basePlanId", sub.getBasePlanId());
                // A base plan has no offer id, so its entry lacks the key altogether instead of
                // holding null.
                if (sub.getOfferId() != null) offer.put("offerId", sub.getOfferId());
                offer.put("offerIdToken", sub.getOfferToken());
                offer.put("offerTags", new JSONArray(sub.getOfferTags()));
                JSONArray phases = new JSONArray();
                for (n_2.PricingPhase phase : sub.getPricingPhases()) {
                    JSONObject p = new JSONObject();
                    p.put("formattedPrice", phase.getFormattedPrice());
                    p.put("priceAmountMicros", phase.getPriceAmountMicros());
                    p.put("priceCurrencyCode", phase.getPriceCurrencyCode());
                    p.put("billingPeriod", phase.getBillingPeriod());
                    p.put("billingCycleCount", phase.getBillingCycleCount());
                    p.put("recurrenceMode", phase.getRecurrenceMode());
                    phases.put(p);
                }
                offer.put("pricingPhases", phases);
                array.put(offer);
            }
            o.put("subscriptionOfferDetails", array);
        }
        return o;
    }

    /** Reads the plan from the store's product details JSON. */
    public Plan(int languageId, String productId, String json) throws JSONException {
        this(languageId, productId);
        JSONObject o = new JSONObject(json);
        this.detailsJson = json;
        // The type guessed from the product id is kept when the JSON has no "type".
        this.productType = o.optString("type", productType);
        this.title = o.optString("title");
        this.name = o.optString("name");
        this.description = o.optString("description");
        JSONObject oneTime = o.optJSONObject("oneTimePurchaseOfferDetails");
        if (oneTime != null) {
            // A one-time product has a single price, so the paid, full and formatted prices are
            // all the same, and it has no period or token. The discount pass below runs only for
            // subscriptions, so its base price stays 0 and "".
            BillingProduct product = new BillingProduct(productId, "inapp", languageId);
            product.title = title;
            product.period = "";
            product.offerType = "";
            product.offerTag = "";
            product.offerToken = "";
            product.formattedPrice = oneTime.optString("formattedPrice");
            product.priceMicros = oneTime.optLong("priceAmountMicros");
            product.currencyCode = oneTime.optString("priceCurrencyCode");
            product.fullPriceMicros = product.priceMicros;
            product.formattedFullPrice = product.formattedPrice;
            product.active = true;
            products.add(product);
        }
        JSONArray subs = o.optJSONArray("subscriptionOfferDetails");
        if (subs != null) {
            for (int i = 0; i < subs.length(); i++) {
                JSONObject offer = subs.optJSONObject(i);
                if (offer != null) {
                    products.add(readOffer(offer));
                }
            }
            // Discounts are measured against the base plan of the same period.
            for (BillingProduct product : products) {
                BillingProduct base = find(product.period, null);
                // The fullPriceMicros > 0 check keeps the division below from dividing by zero.
                // Example: a yearly base plan at 60,000,000 micros and a yearly offer at
                // 18,000,000 gives 100 - 18,000,000 * 100 / 60,000,000 = 70 percent. A base plan
                // is compared with itself and a trial pays the full price afterwards, so neither
                // is below the base price; both fall to the else branch with discount 0.
                if (base != null && base.fullPriceMicros > 0 && product.priceMicros < base.fullPriceMicros) {
                    product.basePriceMicros = base.fullPriceMicros;
                    product.formattedBasePrice = base.formattedFullPrice;
                    product.discountPercent = (int) Math.round(100.0 - product.priceMicros * 100.0 / base.fullPriceMicros);
                } else {
                    product.basePriceMicros = product.fullPriceMicros;
                    product.formattedBasePrice = product.formattedFullPrice;
                }
            }
        }
    }

    /**
     * Builds one subscription product from an offer entry. Its period and recurring price come
     * from the last pricing phase; the price paid now comes from the first phase that costs
     * something.
     */
    public final BillingProduct readOffer(JSONObject offer) {
        BillingProduct product = new BillingProduct(productId, "subs", languageId);
        product.title = title;
        product.basePlanId = offer.optString("basePlanId");
        product.offerType = offer.has("offerId") ? offer.optString("offerId") : "";
        product.offerToken = offer.optString("offerIdToken");
        JSONArray tags = offer.optJSONArray("offerTags");
        // The first offer tag is used, or the offer id when there are no tags; a base plan with no
        // tags gets "".
        product.offerTag = tags != null && tags.length() > 0 ? tags.optString(0) : product.offerType;
        JSONArray phases = offer.optJSONArray("pricingPhases");
        if (phases != null && phases.length() > 0) {
            JSONObject last = phases.optJSONObject(phases.length() - 1);
            product.period = periodCode(last.optString("billingPeriod"));
            product.fullPriceMicros = last.optLong("priceAmountMicros");
            product.formattedFullPrice = last.optString("formattedPrice");
            product.currencyCode = last.optString("priceCurrencyCode");
            // The price paid now: the first phase that costs something (a free trial is skipped).
            product.priceMicros = product.fullPriceMicros;
            product.formattedPrice = product.formattedFullPrice;
            for (int p = 0; p < phases.length(); p++) {
                JSONObject phase = phases.optJSONObject(p);
                if (phase.optLong("priceAmountMicros") == 0) {
                    // Example: a free phase "P7D" with count 1 gives 7 trial days, and "P1W" with
                    // count 2 gives 14. A count of 0 is treated as 1. If several free phases come
                    // before the first paid one, the last of them sets the value.
                    product.trialDays = days(phase.optString("billingPeriod")) * Math.max(1, phase.optInt("billingCycleCount", 1));
                } else {
                    product.priceMicros = phase.optLong("priceAmountMicros");
                    product.formattedPrice = phase.optString("formattedPrice");
                    break;
                }
            }
        } else {
            // Without phases, the period is read from the base plan id itself. For example, "p12m"
            // is upper-cased to "P12M" and comes back as PERIOD_YEAR.
            product.period = periodCode(product.basePlanId);
        }
        product.active = true;
        return product;
    }

    /** ISO 8601 period ("P1M", "P1Y", "P6M") as the app names base plans ("p1m", "p12m", "p6m"). */
    public static String periodCode(String isoPeriod) {
        if (isoPeriod == null) return "";
        String p = isoPeriod.toUpperCase(Locale.ROOT);
        if (p.equals("P1Y") || p.equals("P12M")) return PERIOD_YEAR;
        if (p.startsWith("P") && p.endsWith("M")) return p.toLowerCase(Locale.ROOT);
        if (p.startsWith("P") && p.endsWith("Y")) {
            try {
                return "p" + (Integer.parseInt(p.substring(1, p.length() - 1)) * 12) + "m";
            } catch (NumberFormatException e) {
                return p.toLowerCase(Locale.ROOT);
            }
        }
        return p.toLowerCase(Locale.ROOT);
    }

    /** Days of an ISO 8601 period ("P7D", "P1W", "P3D"). */
    public static int days(String isoPeriod) {
        if (isoPeriod == null || isoPeriod.length() < 3) return 0;
        String p = isoPeriod.toUpperCase(Locale.ROOT);
        try {
            int n = Integer.parseInt(p.substring(1, p.length() - 1));
            switch (p.charAt(p.length() - 1)) {
                case 'D': return n;
                case 'W': return n * 7;
                case 'M': return n * 30;
                case 'Y': return n * 365;
                default: return 0;
            }
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Months of a period code ("p6m" gives 6); 0 for a one-time product. */
    public static int months(String periodCode) {
        if (periodCode == null || !periodCode.startsWith("p") || !periodCode.endsWith("m")) return 0;
        try {
            return Integer.parseInt(periodCode.substring(1, periodCode.length() - 1));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The product of this period with this offer (null offer: the base plan), or null. */
    public BillingProduct find(String period, String offerType) {
        for (BillingProduct product : products) {
            boolean periodMatches = period == null || period.equalsIgnoreCase(product.period);
            boolean offerMatches = offerType == null || offerType.isEmpty()
                    ? product.offerType == null || product.offerType.isEmpty()
                    : offerType.equalsIgnoreCase(product.offerType);
            if (periodMatches && offerMatches) return product;
        }
        return null;
    }

    /** Like find, but an empty (unavailable) product instead of null. */
    public BillingProduct get(String period, String offerType) {
        BillingProduct product = find(period, offerType);
        if (product != null) return product;
        BillingProduct empty = new BillingProduct(productId, productType, languageId);
        empty.period = period == null ? "" : period;
        empty.offerType = offerType == null ? "" : offerType;
        empty.offerTag = empty.offerType;
        return empty;
    }

    // ---------------------------------------------------------------------------------------------
    // The product itself
    // ---------------------------------------------------------------------------------------------

    public int getLanguageId() {
        return languageId;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductType() {
        return productType;
    }

    public String getTitle() {
        return title;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSubscription() {
        return "subs".equals(productType);
    }

    public boolean isLifetime() {
        return !isSubscription();
    }

    /** The store listed this product (its details were read). */
    public boolean isAvailable() {
        return !products.isEmpty();
    }

    public ArrayList<BillingProduct> getProducts() {
        return products;
    }

    /**
     * The product bought by default: the one-time product, or for a subscription the yearly base
     * plan (else the first base plan listed).
     */
    public BillingProduct getBillingProduct() {
        if (!isSubscription()) {
            // With nothing listed, this is a placeholder with period "".
            return products.isEmpty() ? get("", null) : products.get(0);
        }
        BillingProduct yearly = find(PERIOD_YEAR, null);
        if (yearly != null) return yearly;
        // A null period with a null offer gives the first base plan in list order, whatever its
        // period.
        BillingProduct base = find(null, null);
        // When no base plan is listed, the placeholder is labelled yearly.
        return base != null ? base : get(PERIOD_YEAR, null);
    }

    /**
     * Every getter from here to getPricing returns the same default product. getLifetime,
     * getLifetimePlan and getLifetimeProduct therefore return the default base plan even for a
     * subscription.
     */
    public BillingProduct getProduct() {
        return getBillingProduct();
    }

    public BillingProduct getDefaultProduct() {
        return getBillingProduct();
    }

    public BillingProduct getBaseProduct() {
        return getBillingProduct();
    }

    public BillingProduct getRegularProduct() {
        return getBillingProduct();
    }

    public BillingProduct getCurrentProduct() {
        return getBillingProduct();
    }

    public BillingProduct getSingleBillingProduct() {
        return getBillingProduct();
    }

    public BillingProduct toBillingProduct() {
        return getBillingProduct();
    }

    public BillingProduct toProduct() {
        return getBillingProduct();
    }

    public BillingProduct getDefaultPlan() {
        return getBillingProduct();
    }

    public BillingProduct getDetails() {
        return getBillingProduct();
    }

    public BillingProduct getLifetime() {
        return getBillingProduct();
    }

    public BillingProduct getLifetimePlan() {
        return getBillingProduct();
    }

    public BillingProduct getLifetimeProduct() {
        return getBillingProduct();
    }

    public BillingProduct getPriceInfo() {
        return getBillingProduct();
    }

    public BillingProduct getPricing() {
        return getBillingProduct();
    }

    /**
     * Same value as getProductId.
     */
    public String getId() {
        return productId;
    }

    /**
     * These three return the Plan itself, not a BillingProduct.
     */
    public Plan getBasePlan() {
        return this;
    }

    public Plan getPrices() {
        return this;
    }

    public Plan getPlan() {
        return this;
    }

    // ---------------------------------------------------------------------------------------------
    // Base plans
    // ---------------------------------------------------------------------------------------------

    public BillingProduct getYearly() {
        // Gives a placeholder when the store lists no yearly base plan; callers check isAvailable
        // rather than null.
        return get(PERIOD_YEAR, null);
    }

    public BillingProduct getYearlyProduct() {
        return getYearly();
    }

    public BillingProduct getYearlyPlan() {
        return getYearly();
    }

    public BillingProduct getAnnualProduct() {
        return getYearly();
    }

    public BillingProduct getYearlyPrice() {
        return getYearly();
    }

    public BillingProduct getMonthly() {
        // Gives a placeholder when the store lists no monthly base plan.
        return get(PERIOD_MONTH, null);
    }

    public BillingProduct getMonthlyProduct() {
        return getMonthly();
    }

    public BillingProduct getMonthlyPlan() {
        return getMonthly();
    }

    public BillingProduct getMonthlyPrice() {
        return getMonthly();
    }

    public BillingProduct getQuarterly() {
        // Gives a placeholder when the store lists no three-month base plan.
        return get(PERIOD_QUARTER, null);
    }

    public BillingProduct getSixMonth() {
        // Gives a placeholder when the store lists no six-month base plan.
        return get(PERIOD_HALF_YEAR, null);
    }

    public BillingProduct getSixMonthProduct() {
        return getSixMonth();
    }

    public BillingProduct getSixMonthPlan() {
        return getSixMonth();
    }

    public BillingProduct getHalfYearPrice() {
        return getSixMonth();
    }

    public BillingProduct getHalfYearlyPlan() {
        return getSixMonth();
    }

    /** The longest base plan between one month and a year (six months, else three), if listed. */
    public BillingProduct getMultiMonth() {
        // Example: with p1m, p3m, p6m and p12m listed the result is p6m, and with only p1m and p3m
        // it is p3m. Offers are skipped, and for two base plans of the same length the first
        // listed is kept because the comparison is strict. With none listed, the six-month
        // placeholder is returned.
        BillingProduct best = null;
        for (BillingProduct product : products) {
            int m = product.getPeriodMonths();
            if (!product.isOffer() && m > 1 && m < 12 && (best == null || m > best.getPeriodMonths())) best = product;
        }
        return best != null ? best : getSixMonth();
    }

    public BillingProduct getSixMonths() {
        return getSixMonth();
    }

    /** The monthly base plan, the price the other periods are compared with. */
    public BillingProduct getBasePrice() {
        return getMonthly();
    }

    /** The plans a subscription list offers first and second: yearly, then monthly. */
    public BillingProduct getFirstSubscriptionProduct() {
        return getYearly();
    }

    public BillingProduct getSecondSubscriptionProduct() {
        return getMonthly();
    }

    /** The other period of the default plan (the monthly plan when the yearly one is the default). */
    public BillingProduct getSwitchedProduct() {
        // Only a monthly default switches to yearly. A yearly, six-month or one-time default
        // switches to monthly.
        return PERIOD_MONTH.equalsIgnoreCase(getBillingProduct().period) ? getYearly() : getMonthly();
    }

    /** The family variant of the product (a plan tagged "family"), else its default plan. */
    public BillingProduct getFamilyBillingProduct() {
        // This is a substring match on the tag or the base plan id, in list order, so an offer
        // tagged "family" can be returned as well as a base plan.
        for (BillingProduct product : products) {
            if ((product.offerTag != null && product.offerTag.contains("family"))
                    || (product.basePlanId != null && product.basePlanId.contains("family"))) {
                return product;
            }
        }
        return getBillingProduct();
    }

    // ---------------------------------------------------------------------------------------------
    // Offers
    // ---------------------------------------------------------------------------------------------

    public BillingProduct getYearlyTrial() {
        // The offer id must equal "freetrial" ignoring case, so "freetrial3" does not match here.
        return get(PERIOD_YEAR, OFFER_TRIAL);
    }

    public BillingProduct getYearlyTrial7Days() {
        return getYearlyTrial();
    }

    public BillingProduct getTrialPrice() {
        return getYearlyTrial();
    }

    public BillingProduct getYearlyTrial3Days() {
        return get(PERIOD_YEAR, OFFER_TRIAL_3_DAYS);
    }

    public BillingProduct getMonthlyTrial7Days() {
        return get(PERIOD_MONTH, OFFER_TRIAL);
    }

    public BillingProduct getQuarterlyTrial7Days() {
        return get(PERIOD_QUARTER, OFFER_TRIAL);
    }

    /** The yearly plan with a discount of percent (10 ... 70) off. */
    public BillingProduct getYearlyDiscount(int percent) {
        // Example: 30 looks up "30off" on the yearly plan. Any int is accepted, and a value the
        // store does not list gives a placeholder.
        return get(PERIOD_YEAR, percent + "off");
    }

    public BillingProduct getYearlyDiscount10() {
        return getYearlyDiscount(10);
    }

    public BillingProduct getYearlyDiscount20() {
        return getYearlyDiscount(20);
    }

    public BillingProduct getYearlyDiscount30() {
        return getYearlyDiscount(30);
    }

    public BillingProduct getYearlyDiscount40() {
        return getYearlyDiscount(40);
    }

    public BillingProduct getYearlyDiscount50() {
        return getYearlyDiscount(50);
    }

    public BillingProduct getYearlyDiscount60() {
        return getYearlyDiscount(60);
    }

    public BillingProduct getYearlyDiscount70() {
        return getYearlyDiscount(70);
    }

    public BillingProduct getOffer30Product() {
        return getYearlyDiscount(30);
    }

    public BillingProduct getOffer50Product() {
        return getYearlyDiscount(50);
    }

    public BillingProduct getSixMonthOffer50Product() {
        // This one looks at the six-month period, not the yearly one.
        return get(PERIOD_HALF_YEAR, "50off");
    }

    public BillingProduct getSixMonthOffer() {
        return getSixMonthOffer50Product();
    }

    /**
     * The first offer the store lists for this product (the default product's period first), or
     * the default product when there is none.
     */
    public BillingProduct getOfferProduct() {
        // Two passes make an offer of the default product's period win over an offer of any other
        // period. period is never null for parsed products, since readOffer always sets it through
        // periodCode.
        BillingProduct base = getBillingProduct();
        for (BillingProduct product : products) {
            if (product.isOffer() && product.period.equalsIgnoreCase(base.period)) return product;
        }
        for (BillingProduct product : products) {
            if (product.isOffer()) return product;
        }
        return base;
    }

    /** The store's offer by code: "m12d30" 12 months 30% off, "m12t7" 12 months with 7 trial days. */
    public BillingProduct getOfferByCode(String code) {
        // Codes that do not start with 'm' or are shorter than 4 characters are taken as an offer
        // id of any period: for example, "30off" finds the first product with that offer.
        if (code == null || code.length() < 4 || code.charAt(0) != 'm') return get(null, code);
        int i = 1;
        while (i < code.length() && Character.isDigit(code.charAt(i))) i++;
        // Digits after the 'm' make the months. With no digits, as in "mabc", the period becomes
        // "pm", which no parsed product has.
        String period = "p" + code.substring(1, i) + "m";
        String rest = code.substring(i);
        // Example: "m12d30" gives period "p12m" and offer "30off".
        if (rest.startsWith("d")) return get(period, rest.substring(1) + "off");
        // Example: "m12t7" gives "freetrial" on "p12m", and "m12t3" gives "freetrial3". Any other
        // rest, such as "m6abc", is used as the offer id as it stands.
        if (rest.startsWith("t")) return get(period, "7".equals(rest.substring(1)) ? OFFER_TRIAL : OFFER_TRIAL + rest.substring(1));
        return get(period, rest);
    }

    public ArrayList<Offer> getOffers() {
        return offers;
    }

    public void setOffers(ArrayList<Offer> offers) {
        // null is turned into an empty list, so getOffers never returns null.
        this.offers = offers == null ? new ArrayList<>() : offers;
    }

    // ---------------------------------------------------------------------------------------------
    // Purchase
    // ---------------------------------------------------------------------------------------------

    public PurchaseInfo getPurchaseInfo() {
        // A new PurchaseInfo is built on each call; with no purchase, its getters read from an
        // empty object.
        return new PurchaseInfo(purchaseJson);
    }

    /** Keeps the purchase info (null clears it); every product of the plan carries it. */
    public void setPurchaseInfo(JSONObject info) {
        // Only the products present at this call get the copy; products added later keep their own
        // purchaseData.
        purchaseJson = info == null ? null : info.toString();
        for (BillingProduct product : products) {
            product.purchaseData = purchaseJson;
        }
    }

    public boolean isPurchased() {
        // Any stored purchase info counts as a purchase, whatever its end date or state.
        return purchaseJson != null;
    }

    public long getExpiryMillis() {
        // Gives 0 when there is no purchase info or it has no endDate.
        return getPurchaseInfo().getEndDate();
    }

    public String getPurchaseToken() {
        return getPurchaseInfo().getPurchaseToken();
    }

    @Override
    public String toString() {
        return "Plan{" + productId + " " + productType + " " + products + "}";
    }

    /**
     * One thing the user can buy: a one-time product, or a subscription base plan or one of its
     * offers, with the price the store gives for it.
     */
    public static class BillingProduct implements Serializable {
        public String productId;
        public String productType;
        public int languageId;
        public String title = "";
        public String basePlanId = "";
        /** Period code of the base plan ("p1m", "p12m"...); "" for a one-time product. */
        public String period = "";
        /** Offer id ("freetrial", "30off"...); "" for a base plan or a one-time product. */
        public String offerType = "";
        /**
         * The first offer tag, or the offer id when the store gives no tags.
         */
        public String offerTag = "";
        /**
         * The offer token used to buy this base plan or offer; "" for a one-time product.
         */
        public String offerToken = "";
        /** The price paid now. */
        public String formattedPrice = "";
        /**
         * Prices are in micros, a millionth of the currency unit: 4,990,000 stands for 4.99.
         */
        public long priceMicros;
        public String currencyCode = "";
        /** The recurring price once the offer ends. */
        public String formattedFullPrice = "";
        public long fullPriceMicros;
        /** The base plan's price of the same period, against which the discount is measured. */
        public String formattedBasePrice = "";
        public long basePriceMicros;
        /**
         * Whole percent below the base price of the same period, rounded; 0 when the product is
         * not cheaper.
         */
        public int discountPercent;
        /**
         * Days of free phases before the first paid phase; 0 when there is none.
         */
        public int trialDays;
        /** The store lists this product (read from its details). */
        public boolean active;
        /** Purchase info JSON of the product when it is bought, else null. */
        public String purchaseData;

        public BillingProduct(String productId, String productType, int languageId) {
            this.productId = productId;
            this.productType = productType;
            this.languageId = languageId;
        }

        public String getProductId() {
            return productId;
        }

        public String getSku() {
            return productId;
        }

        public String getProductType() {
            return productType;
        }

        public int getLanguageId() {
            return languageId;
        }

        public String getTitle() {
            return title;
        }

        public String getBasePlanId() {
            return basePlanId;
        }

        public String getPeriod() {
            return period;
        }

        public String getPeriodCode() {
            return period;
        }

        public int getPeriodMonths() {
            return months(period);
        }

        public int getMonths() {
            return months(period);
        }

        public int getBillingMonths() {
            return months(period);
        }

        public int getDurationMonths() {
            return months(period);
        }

        public int getPeriodCount() {
            return months(period);
        }

        public int getBillingPeriod() {
            return months(period);
        }

        /** The offer id ("freetrial", "30off"...), "" for a base plan. */
        public String getType() {
            return offerType;
        }

        public String getOfferType() {
            return offerType;
        }

        public String getOfferId() {
            return offerType;
        }

        public String getOfferName() {
            return offerType;
        }

        public String getOfferTag() {
            return offerTag;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public String getFormattedPrice() {
            return formattedPrice;
        }

        public String getPrice() {
            return formattedPrice;
        }

        public String getLabel() {
            return formattedPrice;
        }

        public long getAmount() {
            return priceMicros;
        }

        /**
         * Returns the currency code, the same value as getCurrencyCode.
         */
        public String getCountryCode() {
            return currencyCode;
        }

        /** The token the store gives for buying this offer. */
        public String getPurchaseToken() {
            return offerToken;
        }

        public long getPriceMicros() {
            return priceMicros;
        }

        public long getAmountMicros() {
            return priceMicros;
        }

        public long getPriceAmount() {
            return priceMicros;
        }

        public String getCurrencyCode() {
            return currencyCode;
        }

        public String getCurrency() {
            return currencyCode;
        }

        public String getFormattedFullPrice() {
            return formattedFullPrice;
        }

        public long getFullPriceMicros() {
            return fullPriceMicros;
        }

        public String getFormattedBasePrice() {
            return formattedBasePrice;
        }

        public long getBasePriceMicros() {
            return basePriceMicros;
        }

        public int getDiscountPercent() {
            return discountPercent;
        }

        public int getDiscount() {
            return discountPercent;
        }

        public int getTrialDays() {
            return trialDays;
        }

        public boolean isTrial() {
            // True either from parsed free phases or from an offer id starting with "freetrial",
            // which also covers "freetrial3".
            return trialDays > 0 || (offerType != null && offerType.startsWith(OFFER_TRIAL));
        }

        public boolean isOffer() {
            return offerType != null && !offerType.isEmpty();
        }

        public boolean isSubscription() {
            return "subs".equals(productType);
        }

        public boolean isLifetime() {
            return !isSubscription();
        }

        /** The store lists this product. */
        public boolean isActive() {
            return active;
        }

        public void setActive(boolean active) {
            this.active = active;
        }

        /** Listed by the store with a price, so it can be bought. */
        public boolean isAvailable() {
            // Placeholders made by Plan.get are never active, so they are never available.
            return active && formattedPrice != null && !formattedPrice.isEmpty();
        }

        public String getPurchaseData() {
            return purchaseData;
        }

        public boolean isPurchased() {
            return purchaseData != null;
        }

        @Override
        public String toString() {
            return productId + "/" + period + "/" + offerType + " " + formattedPrice;
        }
    }

    /**
     * An offer shown to the user: the product it sells, with the plan of a lifetime offer
     * (lifetimeDetails, bought through the in-app flow) or the subscription product
     * (subscriptionDetails, bought through the subscription flow).
     */
    public static class Offer implements Serializable {
        public final BillingProduct product;
        public Plan lifetimeDetails;
        public BillingProduct subscriptionDetails;

        /**
         * Here lifetimeDetails stays null; with the Plan constructor subscriptionDetails stays
         * null, so which field is set tells the two kinds of offer apart.
         */
        public Offer(BillingProduct product) {
            this.product = product;
            this.subscriptionDetails = product;
        }

        public Offer(Plan plan) {
            // The offer sells the plan's default product.
            this.product = plan.getBillingProduct();
            this.lifetimeDetails = plan;
        }

        public BillingProduct getProduct() {
            return product;
        }

        public BillingProduct getDetails() {
            return product;
        }

        public BillingProduct getOfferDetails() {
            return product;
        }
    }

    /** Purchase info kept with a bought plan. */
    public static class PurchaseInfo implements Serializable {
        public final String json;

        public PurchaseInfo(String json) {
            this.json = json;
        }

        /**
         * The JSON is parsed again on every call. null or malformed JSON gives an empty object, so
         * every getter then returns its default.
         */
        public final JSONObject object() {
            try {
                return json == null ? new JSONObject() : new JSONObject(json);
            } catch (JSONException e) {
                return new JSONObject();
            }
        }

        public String getOrderId() {
            // A missing key gives null here, not "".
            return object().optString("orderId", null);
        }

        public String getPurchaseToken() {
            return object().optString("purchaseToken", null);
        }

        public long getAutoResume() {
            return object().optLong("autoResume");
        }

        public long getEndDate() {
            return object().optLong("endDate");
        }

        public int getState() {
            return object().optInt("state");
        }

        /** A subscription renews unless its end date has been set (it was cancelled). */
        public boolean isAutoRenewing() {
            // An explicit "autoRenewing" value wins. Without it, the subscription renews only
            // while endDate is 0: {"endDate":5} gives false. No purchase info always gives false.
            return json != null && object().optBoolean("autoRenewing", getEndDate() == 0);
        }

        @Override
        public String toString() {
            // A missing purchase prints as "null".
            return String.valueOf(json);
        }
    }
}
