/*
 * Plain holder of three remote-config values, set by the constructor. The public fields stay
 * writable, and nothing here checks minDays for a zero or negative value.
 */
package models;

/**
 * The remote config of the reverse-trial gift (ConfigLoader.getReverseTrialConfig): whether it is
 * offered, how many days after the first start it may come, and whether it comes even when the
 * free trial can no longer be bought.
 */
public class ReverseTrialConfig {
    public boolean enabled;
    public int minDays;
    public boolean ignoreFreeTrial;

    public ReverseTrialConfig(boolean enabled, int minDays, boolean ignoreFreeTrial) {
        this.enabled = enabled;
        this.minDays = minDays;
        this.ignoreFreeTrial = ignoreFreeTrial;
    }
}
