// Stand-in for Play Billing's InAppMessageResponseListener (minified l5.k_2).
package l5;

public interface k_2 {
    void a(l_2 inAppMessageResult);
}
