// Stand-in for Play Billing's PurchaseHistoryResponseListener (minified l5.p_2): a() with a list of
// PurchaseHistoryRecord.
package l5;

import java.util.List;

public interface p_2 {
    void a(com.android.billingclient.api.a_2 billingResult, List list);
}
