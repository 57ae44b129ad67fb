/*
 * Immutable event holding a flag, an int argument and a long date; the shorter constructors
 * default the missing parts to 0.
 */
package events;

/**
 * Posted on the bus (sticky) for MainActivity, which reads the flag and acts on it: navigation,
 * popups and banners. The value is the flag's argument (an action, a tab action or an expiry
 * period); the date is the expiry date in milliseconds, 0 or less when there is none.
 */
public class DashboardEvent {
    public final int flag;
    public final int value;
    public final long date;

    /**
     * Both value and date are 0.
     */
    public DashboardEvent(int flag) {
        this(flag, 0, 0);
    }

    public DashboardEvent(int flag, int value) {
        this(flag, value, 0);
    }

    public DashboardEvent(int flag, int value, long date) {
        this.flag = flag;
        this.value = value;
        this.date = date;
    }

    public int getFlag() {
        return flag;
    }

    public int getValue() {
        return value;
    }

    public long getDate() {
        return date;
    }
}
