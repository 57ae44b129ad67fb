// Stand-in for Firebase Realtime Database's DataSnapshot (minified hi.a_2; the app also names it
// hi.DataSnapshot and realtimedb.NodeSnapshot, pointed here): a copy of one node as read. Minified
// members as the callers name them: g() getValue (null when nothing is there; a node's value is a
// map), b(path) child, c() getChildren (in query order), d() getChildrenCount, e() getKey.
package hi;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class a_2 {
    /** Firebase's key order: keys that are 32-bit integers first, by value, then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = asInt(a);
        Integer y = asInt(b);
        if (x != null && y != null) {
            return x.compareTo(y);
        }
        if (x != null || y != null) {
            return x != null ? -1 : 1;
        }
        return a.compareTo(b);
    };

    private final d_2 reference;
    private final Object value;

    a_2(d_2 reference, Object value) {
        this.reference = reference;
        this.value = value;
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})")) {
            return null;
        }
        long number = Long.parseLong(key);
        return number == (int) number ? (int) number : null;
    }

    public Object g() {
        return plain(value);
    }

    public Object getValue() {
        return g();
    }

    public boolean exists() {
        return value != null;
    }

    public String e() {
        return reference.getKey();
    }

    public String getKey() {
        return e();
    }

    public d_2 getRef() {
        return reference;
    }

    public a_2 b(String path) {
        Object node = value;
        for (String key : d_2.split(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return new a_2(reference.w(path), node);
    }

    public a_2 child(String path) {
        return b(path);
    }

    public Iterable<a_2> c() {
        List<a_2> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                children.add(new a_2(reference.w(String.valueOf(entry.getKey())), entry.getValue()));
            }
        }
        return children;
    }

    public Iterable<a_2> getChildren() {
        return c();
    }

    public long d() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public long getChildrenCount() {
        return d();
    }

    private static Object plain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        // Every node comes back as a HashMap here, while Firebase returns a List for a node whose
        // keys look like array indices 0, 1, 2 and so on.
        Map<String, Object> result = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            result.put(String.valueOf(entry.getKey()), plain(entry.getValue()));
        }
        return result;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + e() + ", value = " + value + " }";
    }
}
