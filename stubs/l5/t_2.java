// Stand-in for Play Billing's QueryPurchaseHistoryParams (minified l5.t_2): t_2.a() gives the builder,
// b(productType) sets "inapp" or "subs", a() builds.
package l5;

public class t_2 {
    private final String productType;

    private t_2(String productType) {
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

        public t_2 a() {
            if (productType == null) {
                throw new IllegalArgumentException("Product type must be set");
            }
            return new t_2(productType);
        }
    }
}
