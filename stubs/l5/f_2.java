// Stand-in for Play Billing's BillingClientStateListener (minified l5.f_2):
// a() onBillingSetupFinished(BillingResult), b() onBillingServiceDisconnected().
package l5;

public interface f_2 {
    void a(com.android.billingclient.api.a_2 billingResult);

    void b();
}
