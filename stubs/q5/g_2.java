// Stand-in for the legacy billing processor's TransactionDetails (minified q5.g_2): e is the purchase
// info, whose c is the purchase data (q5.d_2).
package q5;

public class g_2 {
    public final PurchaseInfo e;

    public g_2(PurchaseInfo purchaseInfo) {
        this.e = purchaseInfo;
    }

    /** The legacy processor's PurchaseInfo: the response JSON, its signature, and c the parsed data. */
    public static class PurchaseInfo {
        public final String a;
        public final String b;
        public final d_2 c;

        public PurchaseInfo(String responseData, String signature, d_2 purchaseData) {
            this.a = responseData;
            this.b = signature;
            this.c = purchaseData;
        }
    }
}
