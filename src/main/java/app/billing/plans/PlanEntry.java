/*
 * Pairs a PlanInfo with an int position, exposed as public fields plus a plan getter.
 */
package app.billing.plans;

public class PlanEntry {
    public int position;
    public PlanInfo plan;

    public PlanEntry(int position, PlanInfo plan) {
        this.position = position;
        this.plan = plan;
    }

    public PlanInfo getPlan() {
        return plan;
    }
}
