// Stand-in for Play Billing's PurchasesUpdatedListener (minified l5.r_2): a() onPurchasesUpdated.
package l5;

import java.util.List;

public interface r_2 {
    void a(com.android.billingclient.api.a_2 billingResult, List list);
}
