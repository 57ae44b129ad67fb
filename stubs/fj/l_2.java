// Stand-in for Firestore's DocumentSnapshot (minified fj.l_2; firestore.StoredDocument is pointed here): a copy
// of one document as read.
// Minified members as the callers name them: j() getData (null when the document does not exist),
// m() getId, p() getReference, h(field) get, d() exists, l(field) getDouble.
package fj;

import com.google.firebase.firestore.DocumentReference;

import java.util.HashMap;
import java.util.Map;

public class l_2 {
    private final DocumentReference reference;
    private final Map<String, Object> data;

    public l_2(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** Minified exists(). */
    public boolean d() {
        return exists();
    }

    /** Minified getDouble(field): the number as a Double, null when missing or not a number. */
    public Double l(String field) {
        Object value = h(field);
        // A value that is not a number gives null here, unlike Firestore, which throws.
        return value instanceof Number ? ((Number) value).doubleValue() : null;
    }

    public Map<String, Object> j() {
        return data == null ? null : new HashMap<>(data);
    }

    public String m() {
        return reference.getId();
    }

    public DocumentReference p() {
        return reference;
    }

    public Object h(String field) {
        // A dotted field is one literal key here; Firestore follows it as a nested path.
        return data == null ? null : data.get(field);
    }

    public Object get(String field) {
        return h(field);
    }
}
