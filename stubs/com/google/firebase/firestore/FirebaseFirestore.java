// Stand-in for Cloud Firestore's FirebaseFirestore: a small working in-memory store for this run.
// Documents are kept by path ("app/c_v1/u/<uid>/f/<id>") and returned as written; writes with merge
// change only the given fields (nested maps merged too), FieldValue.delete() removes a field and
// FieldValue.serverTimestamp() becomes the write time. Minified members as the callers name them:
// f() getInstance, c(path) collection.
package com.google.firebase.firestore;

import ah.s_2;
import fj.l_2;
import fj.p_2;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    /** Document data by full document path. */
    private final Map<String, Map<String, Object>> documents = new TreeMap<>();

    protected FirebaseFirestore() {
    }

    /**
     * No FirebaseApp is needed here, unlike Firestore, whose getInstance throws
     * IllegalStateException when the default app has not been initialized.
     */
    public static synchronized FirebaseFirestore f() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public static FirebaseFirestore getInstance() {
        return f();
    }

    public CollectionReference c(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    public CollectionReference collection(String collectionPath) {
        return c(collectionPath);
    }

    synchronized l_2 read(DocumentReference reference) {
        Map<String, Object> data = documents.get(reference.getPath());
        return new l_2(reference, data == null ? null : copy(data));
    }

    synchronized void write(DocumentReference reference, Map<String, Object> values, boolean merge) {
        Map<String, Object> target = merge ? documents.get(reference.getPath()) : null;
        target = target == null ? new HashMap<>() : copy(target);
        apply(target, values, merge);
        documents.put(reference.getPath(), target);
    }

    synchronized void delete(DocumentReference reference) {
        documents.remove(reference.getPath());
    }

    /** The documents directly inside a collection, in id order. */
    synchronized List<l_2> list(CollectionReference collection) {
        List<l_2> result = new ArrayList<>();
        String prefix = collection.getPath() + "/";
        for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
            String path = entry.getKey();
            if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                result.add(new l_2(collection.K(path.substring(prefix.length())), copy(entry.getValue())));
            }
        }
        return result;
    }

    @SuppressWarnings("unchecked")
    private static void apply(Map<String, Object> target, Map<String, Object> values, boolean merge) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Object value = entry.getValue();
            // The field is removed even in a write without merge, where Firestore rejects
            // FieldValue.delete() with IllegalArgumentException.
            if (value instanceof p_2 && ((p_2) value).isDelete()) {
                target.remove(entry.getKey());
            } else if (value instanceof p_2 && ((p_2) value).isServerTimestamp()) {
                // The stored value is this machine's clock at write time, where Firestore sets the
                // server's time.
                target.put(entry.getKey(), new s_2(new Date()));
            } else if (value instanceof Map && merge && target.get(entry.getKey()) instanceof Map) {
                Map<String, Object> nested = new HashMap<>((Map<String, Object>) target.get(entry.getKey()));
                apply(nested, (Map<String, Object>) value, true);
                target.put(entry.getKey(), nested);
            } else if (value instanceof Map) {
                Map<String, Object> nested = new HashMap<>();
                apply(nested, (Map<String, Object>) value, false);
                target.put(entry.getKey(), nested);
            } else if (value instanceof List) {
                target.put(entry.getKey(), new ArrayList<>((List<Object>) value));
            } else {
                target.put(entry.getKey(), value);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> copy(Map<String, Object> data) {
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<String, Object> entry : data.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof Map) {
                value = copy((Map<String, Object>) value);
            } else if (value instanceof List) {
                value = new ArrayList<>((List<Object>) value);
            }
            result.put(entry.getKey(), value);
        }
        return result;
    }
}
