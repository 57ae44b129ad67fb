// Stand-in for Play Billing's PurchasesResponseListener (minified l5.q_2): a() with a list of Purchase.
package l5;

import java.util.List;

public interface q_2 {
    void a(com.android.billingclient.api.a_2 billingResult, List list);
}
