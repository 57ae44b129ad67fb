// Stand-in for Play Billing's QueryPurchasesParams (minified l5.u_2): u_2.a() gives the builder,
// b(productType) sets "inapp" or "subs", a() builds.
package l5;

public class u_2 {
    private final String productType;

    private u_2(String productType) {
        this.productType = productType;
    }

    public static Builder a() {
        return new Builder();
    }

    public String b() {
        return productType;
    }

    public static final class Builder {
        private String productType;

        public Builder b(String productType) {
            this.productType = productType;
            return this;
        }

        public u_2 a() {
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new u_2(productType);
        }
    }
}
