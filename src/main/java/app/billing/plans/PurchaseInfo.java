/*
 * Describes one purchasable option or completed purchase, keyed by a request code. Each
 * constructor fills one source of product data and leaves the others null: a PlanInfo, a billing
 * product (optionally with SKU, title and description), or a lifetime discount offer. Every
 * constructor except the first takes the active and selected flags, and the product and offer
 * constructors also take lifetime. Receipt and order ids are not constructor inputs and are set
 * afterwards through their setters. getOfferForSku picks a discount tier out of the stored offer
 * by SKU.
 */
package app.billing.plans;

import com.norvotix.utils.Plan;

import offers.LifetimeDiscountOffers;

public class PurchaseInfo {
    public int requestCode;
    public String description;
    public String title;
    /**
     * Set from the isFromFree constructor argument.
     */
    public boolean active;
    public boolean selected;
    /**
     * Set from the isPLTEvent argument. It is false for the request-code-only and PlanInfo
     * constructors.
     */
    public boolean lifetime;
    public PlanInfo planInfo;

    public Plan.BillingProduct product;
    public String sku;
    public LifetimeDiscountOffers offer;
    /**
     * Left null by every constructor and filled only through setReceiptId and setOrderId.
     */
    public String receiptId, orderId;

    /**
     * Carries only the request code. Every product source stays null, and active, lifetime and
     * selected stay false.
     */
    public PurchaseInfo(int requestCode) {
        this.requestCode = requestCode;
        selected = false;
    }

    public PurchaseInfo(int requestCode, PlanInfo planInfo, boolean isFromFree, boolean isSelected) {
        this.requestCode = requestCode;
        this.planInfo = planInfo;
        this.active = isFromFree;
        this.selected = isSelected;
    }

    public PurchaseInfo(int requestCode, Plan.BillingProduct product, boolean isFromFree, boolean isSelected, boolean isPLTEvent) {
        this.requestCode = requestCode;
        this.product = product;
        this.active = isFromFree;
        this.selected = isSelected;
        this.lifetime = isPLTEvent;
    }

    public PurchaseInfo(int requestCode, LifetimeDiscountOffers offer, boolean isFromFree, boolean isSelected, boolean isPLTEvent) {
        this.requestCode = requestCode;
        this.offer = offer;
        this.active = isFromFree;
        this.selected = isSelected;
        this.lifetime = isPLTEvent;
    }

    public PurchaseInfo(int requestCode, Plan.BillingProduct product, String sku, String title, boolean isFromFree, boolean isSelected, boolean isPLTEvent) {
        this.requestCode = requestCode;
        this.product = product;
        this.sku = sku;
        this.title = title;
        this.active = isFromFree;
        this.selected = isSelected;
        this.lifetime = isPLTEvent;
    }

    public PurchaseInfo(int requestCode, Plan.BillingProduct product, String sku, String title, String description, boolean isFromFree, boolean isSelected, boolean isPLTEvent) {
        this.requestCode = requestCode;
        this.product = product;
        this.sku = sku;
        this.title = title;
        this.description = description;
        this.active = isFromFree;
        this.selected = isSelected;
        this.lifetime = isPLTEvent;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getDescription() {
        return description;
    }

    public LifetimeDiscountOffers getOffer() {
        return offer;
    }

    /**
     * Maps a SKU to the matching tier on the stored offer; for example,
     * "com.fel.one.premium.lifetime.40off" returns offer.getOffer40(). The 30 and 50 percent tiers
     * each accept two SKU spellings, with and without ".one", and any other SKU returns null.
     * Matching is exact and case-sensitive. sku must not be null, since a String switch throws on
     * null.
     */
    public LifetimeDiscountOffers getOfferForSku(String sku) {
        LifetimeDiscountOffers offers;
        switch (sku) {
            case "com.fel.one.premium.lifetime.10off":
                offers = offer.getOffer10();
                break;
            case "com.fel.one.premium.lifetime.20off":
                offers = offer.getOffer20();
                break;
            case "com.fel.one.premium.lifetime.30off":
            case "com.fel.premium.lifetime.30off":
                offers = offer.getOffer30();
                break;
            case "com.fel.one.premium.lifetime.40off":
                offers = offer.getOffer40();
                break;
            case "com.fel.one.premium.lifetime.50off":
            case "com.fel.premium.lifetime.50off":
                offers = offer.getOffer50();
                break;
            case "com.fel.one.premium.lifetime.60off":
                offers = offer.getOffer60();
                break;
            case "com.fel.one.premium.lifetime.70off":
                offers = offer.getOffer70();
                break;
            default:
                offers = null;
                break;

        }
        return offers;
    }

    public String getTitle() {
        return title;
    }

    public String getSku() {
        return sku;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public Plan.BillingProduct getProduct() {
        return product;
    }

    public PlanInfo getPlanInfo() {
        return planInfo;
    }

    public boolean isLifetime() {
        return lifetime;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isActive() {
        return active;
    }

    public void setReceiptId(String receiptId) {
        this.receiptId = receiptId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
