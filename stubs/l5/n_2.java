// Stand-in for Play Billing's ProductDetails (minified l5.n_2), read from its JSON as Play sends it:
// productId, type, title, name, description, oneTimePurchaseOfferDetails {formattedPrice,
// priceAmountMicros, priceCurrencyCode}, subscriptionOfferDetails [{basePlanId, offerId, offerIdToken,
// offerTags[], pricingPhases[{formattedPrice, priceAmountMicros, priceCurrencyCode, billingPeriod,
// billingCycleCount, recurrenceMode}]}]. The stand-in store knows only what a test puts in
// BillingClient.productDetails. Minified members as the callers name them: d() productId,
// c() one-time purchase offer (whose a() is the formatted price).
package l5;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class n_2 {
    private final String json;
    private final JSONObject parsed;

    public n_2(String json) throws JSONException {
        this.json = json;
        this.parsed = new JSONObject(json);
        if (parsed.optString("productId").isEmpty()) {
            throw new IllegalArgumentException("Product id cannot be empty.");
        }
    }

    public String d() {
        return parsed.optString("productId");
    }

    public String getProductId() {
        return d();
    }

    public String getProductType() {
        return parsed.optString("type");
    }

    public String getTitle() {
        return parsed.optString("title");
    }

    public String getName() {
        return parsed.optString("name");
    }

    public String getDescription() {
        return parsed.optString("description");
    }

    /** The one-time purchase offer, or null for a subscription. */
    public OneTimePurchaseOfferDetails c() {
        JSONObject offer = parsed.optJSONObject("oneTimePurchaseOfferDetails");
        return offer == null ? null : new OneTimePurchaseOfferDetails(offer);
    }

    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return c();
    }

    /** The subscription offers, or null for a one-time product. */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        JSONArray offers = parsed.optJSONArray("subscriptionOfferDetails");
        if (offers == null) {
            return null;
        }
        List<SubscriptionOfferDetails> list = new ArrayList<>();
        for (int i = 0; i < offers.length(); i++) {
            JSONObject offer = offers.optJSONObject(i);
            if (offer != null) {
                list.add(new SubscriptionOfferDetails(offer));
            }
        }
        return list;
    }

    @Override
    public String toString() {
        return "ProductDetails{jsonString='" + json + "'}";
    }

    /** a() formatted price, b() price in micros, c() currency code. */
    public static final class OneTimePurchaseOfferDetails {
        private final JSONObject json;

        OneTimePurchaseOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String a() {
            return json.optString("formattedPrice");
        }

        public long b() {
            return json.optLong("priceAmountMicros");
        }

        public String c() {
            return json.optString("priceCurrencyCode");
        }

        public String getFormattedPrice() {
            return a();
        }

        public long getPriceAmountMicros() {
            return b();
        }

        public String getPriceCurrencyCode() {
            return c();
        }
    }

    public static final class SubscriptionOfferDetails {
        private final JSONObject json;

        SubscriptionOfferDetails(JSONObject json) {
            this.json = json;
        }

        public String getBasePlanId() {
            return json.optString("basePlanId");
        }

        public String getOfferId() {
            return json.has("offerId") ? json.optString("offerId") : null;
        }

        public String getOfferToken() {
            return json.optString("offerIdToken");
        }

        public List<String> getOfferTags() {
            List<String> tags = new ArrayList<>();
            JSONArray array = json.optJSONArray("offerTags");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    tags.add(array.optString(i));
                }
            }
            return tags;
        }

        /**
         * Returns the phases as a plain list, whereas Play Billing's getPricingPhases gives a
         * PricingPhases object whose getPricingPhaseList holds them.
         */
        public List<PricingPhase> getPricingPhases() {
            List<PricingPhase> phases = new ArrayList<>();
            JSONArray array = json.optJSONArray("pricingPhases");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject phase = array.optJSONObject(i);
                    if (phase != null) {
                        phases.add(new PricingPhase(phase));
                    }
                }
            }
            return phases;
        }
    }

    public static final class PricingPhase {
        private final JSONObject json;

        PricingPhase(JSONObject json) {
            this.json = json;
        }

        public String getFormattedPrice() {
            return json.optString("formattedPrice");
        }

        public long getPriceAmountMicros() {
            return json.optLong("priceAmountMicros");
        }

        public String getPriceCurrencyCode() {
            return json.optString("priceCurrencyCode");
        }

        /** ISO 8601 period, e.g. "P1M". */
        public String getBillingPeriod() {
            return json.optString("billingPeriod");
        }

        public int getBillingCycleCount() {
            return json.optInt("billingCycleCount");
        }

        /** 1 infinite recurring, 2 finite recurring, 3 non recurring. */
        public int getRecurrenceMode() {
            return json.optInt("recurrenceMode");
        }
    }
}
