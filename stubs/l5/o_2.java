// Stand-in for Play Billing's ProductDetailsResponseListener (minified l5.o_2): a() with a list of n_2.
package l5;

import java.util.List;

public interface o_2 {
    void a(com.android.billingclient.api.a_2 billingResult, List list);
}
