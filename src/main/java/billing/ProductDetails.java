/*
 * Serializable holder for one store product. Several getters hand back the same plan object or the
 * same id under different names. getDefaultOffer, getTitle and isSubscription delegate to plan, so
 * they need a non-null plan.
 */
package billing;

import com.norvotix.utils.Plan;

import java.io.Serializable;

/**
 * A store product as the app lists it: its id, its plan (prices and offers read from the store),
 * its type (1 subscription, 2 one-time/lifetime), its place in the store list, and whether a
 * subscription of it is active for the user.
 */
public class ProductDetails implements Serializable {
    public String productId;
    public Plan plan;
    public int type;
    public int order;
    /**
     * Not set by the constructor, so it starts false; only setActive changes it.
     */
    public boolean active;

    public ProductDetails(String productId, Plan plan, int type, int order) {
        this.productId = productId;
        this.plan = plan;
        this.type = type;
        this.order = order;
    }

    public String getProductId() {
        return productId;
    }

    public Plan getPlan() {
        return plan;
    }

    /**
     * getPlans, getBasePlan, getPrices and getDetails all return the one plan field, not copies or
     * parts of it.
     */
    public Plan getPlans() {
        return plan;
    }

    public Plan getBasePlan() {
        return plan;
    }

    public Plan getPrices() {
        return plan;
    }

    public Plan getDetails() {
        return plan;
    }

    /**
     * Returns productId under another name.
     */
    public String getSku() {
        return productId;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public int getType() {
        return type;
    }

    public int getOrder() {
        return order;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /** The offer the product is shown with by default: its default plan. */
    public Plan.Offer getDefaultOffer() {
        // A new Offer wrapping the current plan is built on every call.
        return new Plan.Offer(plan);
    }

    public String getTitle() {
        // Throws NullPointerException when plan is null, as does isSubscription.
        return plan.getTitle();
    }

    public boolean isSubscription() {
        return plan.isSubscription();
    }

    @Override
    public String toString() {
        // The plan and type are left out of the text.
        return "ProductDetails{" + productId + " order " + order + " active " + active + "}";
    }
}
