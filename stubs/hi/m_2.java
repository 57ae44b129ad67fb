// Stand-in for Firebase Realtime Database's Query (minified hi.m_2; the app also names it hi.Query
// and realtimedb.DataQuery, pointed here): the children of one node, ordered by a child value and
// filtered, read from the in-memory tree of g_2. Minified members as the callers name them:
// l(key) orderByChild, g(value) equalTo, p(value) startAt, j(n) limitToFirst,
// b(listener) addListenerForSingleValueEvent, c(listener) addValueEventListener,
// n(listener) removeEventListener.
package hi;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class m_2 {
    final g_2 database;
    final List<String> path;
    private final String orderBy;
    private final Double equalTo;
    private final Double startAt;
    private final int limit;

    m_2(g_2 database, List<String> path, String orderBy, Double equalTo, Double startAt, int limit) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
        this.startAt = startAt;
        this.limit = limit;
    }

    /**
     * Each call here only copies the settings into a new query and never checks them against each
     * other, while Firebase's Query throws IllegalArgumentException when orderBy is set twice or
     * when equalTo is combined with startAt.
     */
    public m_2 l(String childKey) {
        return new m_2(database, path, childKey, equalTo, startAt, limit);
    }

    public m_2 g(double value) {
        return new m_2(database, path, orderBy, value, startAt, limit);
    }

    public m_2 p(double value) {
        return new m_2(database, path, orderBy, equalTo, value, limit);
    }

    /**
     * Any count is accepted, and a negative one means no limit in evaluate(), while Firebase's
     * limitToFirst throws IllegalArgumentException for a limit that is not positive.
     */
    public m_2 j(int count) {
        return new m_2(database, path, orderBy, equalTo, startAt, count);
    }

    public d_2 getRef() {
        return new d_2(database, path);
    }

    /** Calls the listener once with the current data. */
    public void b(q_2 listener) {
        database.addListener(this, listener, false);
    }

    public void addSingleValueListener(q_2 listener) {
        b(listener);
    }

    /** Calls the listener now and again each time the data changes, until n(listener). */
    public void c(q_2 listener) {
        database.addListener(this, listener, true);
    }

    public void n(q_2 listener) {
        database.removeListener(this, listener);
    }

    /** The data this query sees now: the node itself, or its matching children in query order. */
    Object evaluate() {
        Object value = database.read(path);
        if (orderBy == null && equalTo == null && startAt == null && limit < 0) {
            return value;
        }
        if (!(value instanceof Map)) {
            return null;
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object orderValue = orderValue(entry.getValue());
            if (equalTo != null && compareValues(orderValue, equalTo) != 0) {
                continue;
            }
            if (startAt != null && compareValues(orderValue, startAt) < 0) {
                continue;
            }
            children.add(new AbstractMap.SimpleEntry<>(String.valueOf(entry.getKey()), entry.getValue()));
        }
        children.sort((x, y) -> {
            int order = compareValues(orderValue(x.getValue()), orderValue(y.getValue()));
            return order != 0 ? order : a_2.KEY_ORDER.compare(x.getKey(), y.getKey());
        });
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> child : children) {
            if (limit >= 0 && result.size() >= limit) {
                break;
            }
            result.put(child.getKey(), child.getValue());
        }
        return result.isEmpty() ? null : result;
    }

    private Object orderValue(Object child) {
        if (orderBy == null) {
            return null;
        }
        Object node = child;
        for (String key : d_2.split(orderBy)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** Firebase's value order: null, false, true, numbers, strings, then nodes. */
    private static int compareValues(Object a, Object b) {
        int rank = Integer.compare(rank(a), rank(b));
        if (rank != 0) {
            return rank;
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object value) {
        if (value == null) {
            return 0;
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 2 : 1;
        }
        if (value instanceof Number) {
            return 3;
        }
        return value instanceof String ? 4 : 5;
    }
}
