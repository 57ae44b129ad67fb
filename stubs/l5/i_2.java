// Stand-in for Play Billing's ConsumeResponseListener (minified l5.i_2): a(result, purchaseToken).
package l5;

public interface i_2 {
    void a(com.android.billingclient.api.a_2 billingResult, String purchaseToken);
}
