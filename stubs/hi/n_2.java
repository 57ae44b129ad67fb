// Stand-in for Firebase Realtime Database's ServerValue (minified hi.n_2; the app also names it
// realtimedb.ServerValues, pointed here): placeholders the database replaces when it stores them.
// a / TIMESTAMP becomes the write time in milliseconds; increment(n) adds n to the stored number.
package hi;

import java.util.Collections;
import java.util.Map;

public final class n_2 {
    static final String SERVER_VALUE = ".sv";
    static final String INCREMENT = "increment";

    public static final Map<String, String> a = Collections.singletonMap(SERVER_VALUE, "timestamp");
    public static final Map<String, String> TIMESTAMP = a;

    private n_2() {
    }

    public static Object increment(long delta) {
        return Collections.singletonMap(SERVER_VALUE, Collections.singletonMap(INCREMENT, delta));
    }

    public static Object increment(double delta) {
        return Collections.singletonMap(SERVER_VALUE, Collections.singletonMap(INCREMENT, delta));
    }
}
