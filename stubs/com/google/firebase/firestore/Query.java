// Stand-in for Cloud Firestore's Query: filters over one collection of the in-memory store.
// Minified members as the callers name them: H(field, value) whereEqualTo,
// I(field, value) whereGreaterThan, m() get().
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import fj.i0_2;
import fj.l_2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

public class Query {
    final FirebaseFirestore firestore;
    final CollectionReference collection;
    private final List<Predicate<l_2>> filters;

    Query(FirebaseFirestore firestore, CollectionReference collection, List<Predicate<l_2>> filters) {
        this.firestore = firestore;
        this.collection = collection == null ? (CollectionReference) this : collection;
        this.filters = filters;
    }

    private Query with(Predicate<l_2> filter) {
        List<Predicate<l_2>> next = new ArrayList<>(filters);
        next.add(filter);
        return new Query(firestore, collection, next);
    }

    public Query H(String field, Object value) {
        return with(doc -> doc.exists() && doc.j().containsKey(field) && same(doc.h(field), value));
    }

    public Query I(String field, Object value) {
        return with(doc -> doc.exists() && compare(doc.h(field), value) > 0);
    }

    /**
     * Results are worked out at once and the task is complete on return, unlike Firestore, which
     * runs the query later against the server or cache.
     */
    public Task<i0_2> m() {
        List<l_2> result = new ArrayList<>();
        for (l_2 doc : firestore.list(collection)) {
            boolean keep = true;
            for (Predicate<l_2> filter : filters) {
                if (!filter.test(doc)) {
                    keep = false;
                    break;
                }
            }
            if (keep) {
                result.add(doc);
            }
        }
        TaskCompletionSource<i0_2> source = new TaskCompletionSource<>();
        source.setResult(new i0_2(result));
        return source.getTask();
    }

    /** Numbers compare by value whatever their boxed type, as Firestore compares them. */
    private static boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        return Objects.equals(a, b);
    }

    /** Positive when a orders after b; values of different kinds never match (returns 0). */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        // Strings compare by UTF-16 units here, while Firestore orders them by UTF-8 bytes.
        if (a != null && b != null && a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        return 0;
    }
}
