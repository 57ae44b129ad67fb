// Stand-in for Play Billing's AcknowledgePurchaseParams (minified l5.b_2): b_2.b() gives the builder,
// b(purchaseToken) sets the token, a() builds.
package l5;

public class b_2 {
    private final String purchaseToken;

    private b_2(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder b() {
        return new Builder();
    }

    public String a() {
        return purchaseToken;
    }

    public static final class Builder {
        private String purchaseToken;

        public Builder b(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public b_2 a() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new b_2(purchaseToken);
        }
    }
}
