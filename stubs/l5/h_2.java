// Stand-in for Play Billing's ConsumeParams (minified l5.h_2): h_2.b() gives the builder,
// b(purchaseToken) sets the token, a() builds.
package l5;

public class h_2 {
    private final String purchaseToken;

    private h_2(String purchaseToken) {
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

        public h_2 a() {
            if (purchaseToken == null) {
                throw new IllegalArgumentException("Purchase token must be set");
            }
            return new h_2(purchaseToken);
        }
    }
}
