/*
 * Pairs a screen's row type with the billing product that row sells. Both fields are public, and
 * the type is not checked against the known values.
 */
package offers;

import com.norvotix.utils.Plan;

/**
 * A row of an offer/plan list: the row type its screen gives it (the family product 1, the single
 * product 0; 2 a plan of the onboarding list) and the product it sells.
 */
public class OfferItem {
    public int type;
    public Plan.BillingProduct product;

    public OfferItem(int type, Plan.BillingProduct product) {
        this.type = type;
        this.product = product;
    }

    public int getType() {
        return type;
    }

    public Plan.BillingProduct getProduct() {
        return product;
    }
}
