// Stand-in for the legacy billing processor's PurchaseData (minified q5.d_2): a the order id, b the
// package name, c the product id, d the purchase time, e the purchase token, f auto-renewing.
package q5;

import java.util.Date;

public class d_2 {
    public String a;
    public String b;
    public String c;
    public Date d;
    public String e;
    public boolean f;

    public d_2() {
    }
}
