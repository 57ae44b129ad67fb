// Stand-in for Play Billing's BillingFlowParams (minified l5.g_2): g_2.a() gives the builder:
// d(list of g_2.b_2) the products, b(obfuscatedAccountId), c(obfuscatedProfileId),
// e(g_2.c_2 subscription update), a() builds. g_2.b_2 is ProductDetailsParams (c(n_2 details),
// b(offerToken)); g_2.c_2 is SubscriptionUpdateParams (b(oldPurchaseToken), d(replacementMode)).
package l5;

import java.util.ArrayList;
import java.util.List;

public class g_2 {
    private final List<b_2> productDetailsParams;
    private final String obfuscatedAccountId;
    private final String obfuscatedProfileId;
    private final c_2 subscriptionUpdateParams;

    private g_2(List<b_2> productDetailsParams, String obfuscatedAccountId, String obfuscatedProfileId, c_2 subscriptionUpdateParams) {
        this.productDetailsParams = productDetailsParams;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.obfuscatedProfileId = obfuscatedProfileId;
        this.subscriptionUpdateParams = subscriptionUpdateParams;
    }

    public static Builder a() {
        return new Builder();
    }

    public List<b_2> getProductDetailsParams() {
        return new ArrayList<>(productDetailsParams);
    }

    public String getObfuscatedAccountId() {
        return obfuscatedAccountId;
    }

    public String getObfuscatedProfileId() {
        return obfuscatedProfileId;
    }

    public c_2 getSubscriptionUpdateParams() {
        return subscriptionUpdateParams;
    }

    public static final class Builder {
        private final List<b_2> productDetailsParams = new ArrayList<>();
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;
        private c_2 subscriptionUpdateParams;

        public Builder d(List list) {
            productDetailsParams.clear();
            for (Object params : list) {
                productDetailsParams.add((b_2) params);
            }
            return this;
        }

        public Builder b(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder c(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        public Builder e(c_2 subscriptionUpdateParams) {
            this.subscriptionUpdateParams = subscriptionUpdateParams;
            return this;
        }

        public g_2 a() {
            if (productDetailsParams.isEmpty()) {
                throw new IllegalArgumentException("Details of the products must be provided.");
            }
            return new g_2(new ArrayList<>(productDetailsParams), obfuscatedAccountId, obfuscatedProfileId, subscriptionUpdateParams);
        }
    }

    public static class b_2 {
        private final n_2 productDetails;
        private final String offerToken;

        private b_2(n_2 productDetails, String offerToken) {
            this.productDetails = productDetails;
            this.offerToken = offerToken;
        }

        public static ParamsBuilder a() {
            return new ParamsBuilder();
        }

        public n_2 getProductDetails() {
            return productDetails;
        }

        public String getOfferToken() {
            return offerToken;
        }

        public static final class ParamsBuilder {
            private n_2 productDetails;
            private String offerToken;

            public ParamsBuilder c(n_2 productDetails) {
                this.productDetails = productDetails;
                return this;
            }

            public ParamsBuilder b(String offerToken) {
                this.offerToken = offerToken;
                return this;
            }

            /**
             * Only the product details are required here, while Play Billing's build also throws
             * NullPointerException when a subscription product is given without an offer token.
             */
            public b_2 a() {
                if (productDetails == null) {
                    throw new NullPointerException("ProductDetails is required for constructing ProductDetailsParams.");
                }
                return new b_2(productDetails, offerToken);
            }
        }
    }

    public static class c_2 {
        private final String oldPurchaseToken;
        private final int replacementMode;

        private c_2(String oldPurchaseToken, int replacementMode) {
            this.oldPurchaseToken = oldPurchaseToken;
            this.replacementMode = replacementMode;
        }

        public static UpdateBuilder a() {
            return new UpdateBuilder();
        }

        public String getOldPurchaseToken() {
            return oldPurchaseToken;
        }

        public int getReplacementMode() {
            return replacementMode;
        }

        public static final class UpdateBuilder {
            private String oldPurchaseToken;
            private int replacementMode;

            public UpdateBuilder b(String oldPurchaseToken) {
                this.oldPurchaseToken = oldPurchaseToken;
                return this;
            }

            public UpdateBuilder d(int replacementMode) {
                this.replacementMode = replacementMode;
                return this;
            }

            /**
             * Nothing is checked here, while Play Billing's build throws IllegalArgumentException
             * when neither an old purchase token nor an original external transaction id was
             * given.
             */
            public c_2 a() {
                return new c_2(oldPurchaseToken, replacementMode);
            }
        }
    }
}
