// Stand-in for Firebase's Timestamp (minified ah.s_2): a point in time, as Firestore stores it.
// Minified member as the callers name it: h() toDate().
package ah;

import java.util.Date;

public class s_2 implements Comparable<s_2> {
    private final long millis;

    public s_2(Date date) {
        this.millis = date.getTime();
    }

    public static s_2 now() {
        return new s_2(new Date());
    }

    public Date h() {
        return new Date(millis);
    }

    public Date toDate() {
        return h();
    }

    @Override
    public int compareTo(s_2 other) {
        return Long.compare(millis, other.millis);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof s_2 && ((s_2) o).millis == millis;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(millis);
    }

    @Override
    public String toString() {
        // This prints milliseconds, unlike Firebase's Timestamp, which prints seconds and
        // nanoseconds.
        return "Timestamp(millis=" + millis + ")";
    }
}
