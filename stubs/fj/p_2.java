// Stand-in for Firestore's FieldValue (minified fj.p_2): a() delete() removes the field on write,
// c() serverTimestamp() is replaced by the time of the write.
package fj;

public final class p_2 {
    private static final p_2 DELETE = new p_2("delete");
    private static final p_2 SERVER_TIMESTAMP = new p_2("serverTimestamp");

    private final String kind;

    private p_2(String kind) {
        this.kind = kind;
    }

    public static p_2 a() {
        return DELETE;
    }

    public static p_2 c() {
        return SERVER_TIMESTAMP;
    }

    public boolean isDelete() {
        return this == DELETE;
    }

    public boolean isServerTimestamp() {
        return this == SERVER_TIMESTAMP;
    }

    @Override
    public String toString() {
        return "FieldValue." + kind + "()";
    }
}
