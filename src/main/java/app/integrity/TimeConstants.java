/*
 * Holds one boxed constant: 12 × 60 × 60 × 1000 = 43,200,000 milliseconds, half a day.
 */
package app.integrity;

public abstract class TimeConstants {
    public static final Integer HALF_DAY_MILLIS = 12 * 60 * 60 * 1000;
}
