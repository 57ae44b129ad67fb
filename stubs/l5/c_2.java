// Stand-in for Play Billing's AcknowledgePurchaseResponseListener (minified l5.c_2).
package l5;

public interface c_2 {
    void a(com.android.billingclient.api.a_2 billingResult);
}
