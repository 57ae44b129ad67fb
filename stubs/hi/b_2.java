// Stand-in for Firebase Realtime Database's DatabaseError (minified hi.b_2; the app also names it
// hi.DatabaseError and realtimedb.NodeError, pointed here): why a read was cancelled. Minified
// members as the callers name them: g() getCode, h() getMessage.
package hi;

public class b_2 {
    public static final int PERMISSION_DENIED = -3;
    public static final int UNAVAILABLE = -10;

    private final int code;
    private final String message;

    public b_2(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int g() {
        return code;
    }

    public String h() {
        return message;
    }

    public int getCode() {
        return g();
    }

    public String getMessage() {
        return h();
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
