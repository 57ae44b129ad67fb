/*
 * Models one lifetime product and up to seven discounted variants of it, each variant a
 * LifetimeDiscountOffers with its own plan and purchase flags. The variants sit in the fixed
 * fields discount10 to discount70. getDiscount(int), the getDiscountNN accessors and the
 * getOfferNN accessors all read those same fields. isAnyPurchased folds the base product and every
 * set variant into one answer.
 */
package offers;

import com.norvotix.utils.Plan;

import java.io.Serializable;

/**
 * A lifetime (one-time) product with the discounted variants the store lists for it: the
 * all-languages lifetime "com.fel.premium.lifetime" (30% and 50% off variants) or the one-language
 * lifetime "com.fel.one.premium.lifetime" (10% ... 70% off variants). Each variant is a
 * LifetimeDiscountOffers of its own (without variants). languageId is the course language a
 * one-language lifetime was bought for (0: all languages); purchased is set once a purchase of it
 * is known.
 */
public class LifetimeDiscountOffers implements Serializable {
    public int languageId;
    public String productId;
    /**
     * Not null after either constructor, since a missing plan is built from languageId and
     * productId. setPlan can still set it to null.
     */
    public Plan plan;
    /**
     * Covers only this product's own purchase; isAnyPurchased also looks at the variants.
     */
    public boolean purchased;
    /**
     * Only the five-argument constructor sets this; there is no setter.
     */
    public boolean acknowledged;
    /**
     * Each variant stays null until its setter runs, so the empty constructor leaves all seven
     * null.
     */
    public LifetimeDiscountOffers discount10, discount20, discount30, discount40, discount50, discount60, discount70;

    /** An empty lifetime the store has not listed (yet). */
    public LifetimeDiscountOffers() {
        // Delegates with language 0, an empty id and no plan, so a new Plan for that language and
        // id is built.
        this(0, "", null, false, false);
    }

    public LifetimeDiscountOffers(int languageId, String productId, Plan plan, boolean purchased, boolean acknowledged) {
        this.languageId = languageId;
        this.productId = productId;
        // getProductDetails relies on this replacement to find a plan after construction.
        this.plan = plan != null ? plan : new Plan(languageId, productId);
        this.purchased = purchased;
        this.acknowledged = acknowledged;
    }

    public int getLanguageId() {
        return languageId;
    }

    public void setLanguageId(int languageId) {
        this.languageId = languageId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
        // Copies the id into the plan only when the plan has none yet, so a plan already tied to a
        // product keeps its own id. Example: if the plan's id is empty, setProductId(x) gives the
        // plan x; if the plan's id is y, it stays y.
        if (plan != null && (plan.productId == null || plan.productId.isEmpty())) {
            plan.productId = productId;
        }
    }

    public Plan getPlan() {
        return plan;
    }

    /**
     * Returns the same object as getPlan.
     */
    public Plan getDetails() {
        return plan;
    }

    /** The lifetime's product (what buying it buys). */
    public Plan.BillingProduct getProductDetails() {
        // Throws a NullPointerException once setPlan(null) has been called.
        return plan.getBillingProduct();
    }

    /** The 30% off variant, the discount the screens offer first. */
    public LifetimeDiscountOffers getDiscount() {
        // This is the same field that getDiscount(30) and getDiscount30 return, and it is null
        // when no 30% variant is set.
        return discount30;
    }

    public void setPlan(Plan plan) {
        this.plan = plan;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** The lifetime or one of its variants is bought. */
    public boolean isAnyPurchased() {
        // Checks the base purchase first, then each variant in turn, skipping null ones. Only a
        // variant's own purchased flag counts, not those of its sub-variants.
        if (purchased) return true;
        for (LifetimeDiscountOffers offer : new LifetimeDiscountOffers[]{discount10, discount20, discount30, discount40, discount50, discount60, discount70}) {
            if (offer != null && offer.purchased) return true;
        }
        return false;
    }

    /** The variant percent (10 ... 70) off, or null when the store lists none. */
    public LifetimeDiscountOffers getDiscount(int percent) {
        // Only the exact tens from 10 to 70 match. For example, 25 or 0 give null, the same result
        // as a missing variant.
        switch (percent) {
            case 10: return discount10;
            case 20: return discount20;
            case 30: return discount30;
            case 40: return discount40;
            case 50: return discount50;
            case 60: return discount60;
            case 70: return discount70;
            default: return null;
        }
    }

    public LifetimeDiscountOffers getDiscount10() {
        return discount10;
    }

    public void setDiscount10(LifetimeDiscountOffers discount10) {
        this.discount10 = discount10;
    }

    public LifetimeDiscountOffers getDiscount20() {
        return discount20;
    }

    public void setDiscount20(LifetimeDiscountOffers discount20) {
        this.discount20 = discount20;
    }

    public LifetimeDiscountOffers getDiscount30() {
        return discount30;
    }

    public void setDiscount30(LifetimeDiscountOffers discount30) {
        this.discount30 = discount30;
    }

    public LifetimeDiscountOffers getDiscount40() {
        return discount40;
    }

    public void setDiscount40(LifetimeDiscountOffers discount40) {
        this.discount40 = discount40;
    }

    public LifetimeDiscountOffers getDiscount50() {
        return discount50;
    }

    public void setDiscount50(LifetimeDiscountOffers discount50) {
        this.discount50 = discount50;
    }

    public LifetimeDiscountOffers getDiscount60() {
        return discount60;
    }

    public void setDiscount60(LifetimeDiscountOffers discount60) {
        this.discount60 = discount60;
    }

    public LifetimeDiscountOffers getDiscount70() {
        return discount70;
    }

    public void setDiscount70(LifetimeDiscountOffers discount70) {
        this.discount70 = discount70;
    }

    /**
     * getOffer10 to getOffer70 are second names for the same discount fields, with no setters
     * under these names.
     */
    public LifetimeDiscountOffers getOffer10() {
        return discount10;
    }

    public LifetimeDiscountOffers getOffer20() {
        return discount20;
    }

    public LifetimeDiscountOffers getOffer30() {
        return discount30;
    }

    public LifetimeDiscountOffers getOffer40() {
        return discount40;
    }

    public LifetimeDiscountOffers getOffer50() {
        return discount50;
    }

    public LifetimeDiscountOffers getOffer60() {
        return discount60;
    }

    public LifetimeDiscountOffers getOffer70() {
        return discount70;
    }

    @Override
    public String toString() {
        // Shows only the id, the language and the base purchased flag, not the plan or the
        // variants.
        return "LifetimeDiscountOffers{" + productId + " lang " + languageId + " purchased " + purchased + "}";
    }
}
