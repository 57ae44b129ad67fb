// Stand-in for Play Billing's InAppMessageParams (minified l5.j_2): which in-app message categories
// to show. j_2.a() gives the builder: a(category) adds one, b() builds.
package l5;

import java.util.HashSet;
import java.util.Set;

public class j_2 {
    private final Set<Integer> categories;

    private j_2(Set<Integer> categories) {
        this.categories = categories;
    }

    public static Builder a() {
        return new Builder();
    }

    public Set<Integer> getCategories() {
        return new HashSet<>(categories);
    }

    public static final class Builder {
        private final Set<Integer> categories = new HashSet<>();

        public Builder a(int category) {
            categories.add(category);
            return this;
        }

        public j_2 b() {
            return new j_2(new HashSet<>(categories));
        }
    }
}
