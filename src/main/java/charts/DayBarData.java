/*
 * Immutable value describing one bar of the weekly goal graph.
 */
package charts;

/**
 * One day of the weekly goal graph: its bar height as a fraction of the graph's scale, its short
 * name, the minutes studied, whether the daily goal was reached, and whether it is today.
 */
public class DayBarData {

    /**
     * Nothing checks the range; a value outside 0 to 1 is stored as given.
     */
    public final float modifier;
    public final String dayName;
    public final int minutes;
    public final boolean goalReached;
    public final boolean today;

    public DayBarData(float modifier, String dayName, int minutes, boolean goalReached, boolean today) {
        this.modifier = modifier;
        this.dayName = dayName;
        this.minutes = minutes;
        this.goalReached = goalReached;
        this.today = today;
    }

    public float getModifier() {
        return modifier;
    }

    public String getDayName() {
        return dayName;
    }

    public int getMinutes() {
        return minutes;
    }

    public boolean isGoalReached() {
        return goalReached;
    }

    public boolean isToday() {
        return today;
    }
}
