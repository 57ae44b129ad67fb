// Stand-in for Play Billing's QueryProductDetailsParams (minified l5.s_2): s_2.a() gives the builder,
// b(list of s_2.b_2 products) sets them, a() builds. s_2.b_2 is one Product: s_2.b_2.a() gives its
// builder, b(productId), c(productType), a() builds.
package l5;

import java.util.ArrayList;
import java.util.List;

public class s_2 {
    private final List<b_2> products;

    private s_2(List<b_2> products) {
        this.products = products;
    }

    public static Builder a() {
        return new Builder();
    }

    public List<b_2> b() {
        return new ArrayList<>(products);
    }

    public static final class Builder {
        private final List<b_2> products = new ArrayList<>();

        public Builder b(List productList) {
            products.clear();
            for (Object product : productList) {
                products.add((b_2) product);
            }
            return this;
        }

        /**
         * Only an empty list is refused here; Play Billing's build also rejects products of
         * differing product types, which this stub accepts.
         */
        public s_2 a() {
            if (products.isEmpty()) {
                throw new IllegalArgumentException("Product list cannot be empty.");
            }
            return new s_2(new ArrayList<>(products));
        }
    }

    public static class b_2 {
        private final String productId;
        private final String productType;

        private b_2(String productId, String productType) {
            this.productId = productId;
            this.productType = productType;
        }

        public static ProductBuilder a() {
            return new ProductBuilder();
        }

        public String b() {
            return productId;
        }

        public String c() {
            return productType;
        }

        public static final class ProductBuilder {
            private String productId;
            private String productType;

            public ProductBuilder b(String productId) {
                this.productId = productId;
                return this;
            }

            public ProductBuilder c(String productType) {
                this.productType = productType;
                return this;
            }

            public b_2 a() {
                if (productId == null) {
                    throw new IllegalArgumentException("Product id must be provided.");
                }
                if (productType == null) {
                    throw new IllegalArgumentException("Product type must be provided.");
                }
                return new b_2(productId, productType);
            }
        }
    }
}
