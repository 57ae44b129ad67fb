/*
 * Holds one subscription plan's id, duration, discount, price, currency and timestamp, plus fields
 * that only one of its two constructors fills. The family-plan checks read familyPlanTag. The date
 * getter formats dateMillis as day.month.year through AppUtils.
 */
package app.billing.plans;

import com.norvotix.utils.AppUtils;

public class PlanInfo {
    public int planId;
    public int duration;
    public int discount;
    public int price;
    public int rank;
    public String currency;
    public String label;
    public long dateMillis;
    public String productTag, familyPlanTag;

    /**
     * Fills label and rank. familyPlanTag and productTag stay null, so isFamilyPlan returns false
     * and getFamilyPlanCount returns 0 for plans built here.
     */
    public PlanInfo(int id, int duration, int discount, int price, String currency, String label, long dateMillis, int rank) {
        this.planId = id;
        this.duration = duration;
        this.discount = discount;
        this.price = price;
        this.currency = currency;
        this.label = label;
        this.dateMillis = dateMillis;
        this.rank = rank;
    }

    /**
     * Fills familyPlanTag and productTag. label stays null and rank stays 0.
     */
    public PlanInfo(int id, int duration, int discount, int price, String currency, long dateMillis, String familyPlanTag, String productTag) {
        this.planId = id;
        this.duration = duration;
        this.discount = discount;
        this.price = price;
        this.currency = currency;
        this.dateMillis = dateMillis;
        this.familyPlanTag = familyPlanTag;
        this.productTag = productTag;
    }

    public int getDuration() {
        return duration;
    }

    public int getPrice() {
        return price;
    }

    public String getProductTag() {
        return productTag;
    }

    /**
     * Strips the prefix and parses what remains, so "family_plan_4" gives 4. A missing or
     * non-matching tag gives 0. The remainder must be a plain integer for parseInt to succeed.
     */
    public int getFamilyPlanCount() {
        if (familyPlanTag != null && familyPlanTag.contains("family_plan_"))
            return Integer.parseInt(familyPlanTag.replace("family_plan_", ""));
        return 0;
    }

    public int getRank() {
        return rank;
    }

    public String getCurrency() {
        return currency;
    }

    public int getPlanId() {
        return planId;
    }

    public String getFormattedDate() {
        return AppUtils.formatDate2(dateMillis, "dd.MM.yyyy");
    }

    public long getDateMillis() {
        return dateMillis;
    }

    public int getDiscount() {
        return discount;
    }

    public boolean isFamilyPlan() {
        return familyPlanTag != null && familyPlanTag.contains("family_plan_");
    }

    public boolean isFreeTrial()
    {
        return familyPlanTag.equalsIgnoreCase("free_x_days_trial");
    }
}
