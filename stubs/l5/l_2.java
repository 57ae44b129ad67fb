// Stand-in for Play Billing's InAppMessageResult (minified l5.l_2): a() the response code
// (0: no action needed, 1: the subscription status was updated).
package l5;

public class l_2 {
    public static final int NO_ACTION_NEEDED = 0;
    public static final int SUBSCRIPTION_STATUS_UPDATED = 1;

    private final int responseCode;
    private final String purchaseToken;

    public l_2(int responseCode, String purchaseToken) {
        this.responseCode = responseCode;
        this.purchaseToken = purchaseToken;
    }

    public int a() {
        return responseCode;
    }

    public String b() {
        return purchaseToken;
    }
}
