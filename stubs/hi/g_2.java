// Stand-in for Firebase Realtime Database's FirebaseDatabase (minified hi.g_2; the app also names it
// hi.FirebaseDatabase, realtimedb.DatabaseInstance and clouddb.DatabaseInstance, pointed here): a
// small working in-memory JSON tree for this run, one per database URL. Writes store what the app
// gives (numbers as Long or Double, maps as nodes, null removes; ServerValue placeholders become the
// write time or add to the stored number) and every listener whose data changed is called again
// on the main thread. Minified members as the callers name them: b() getInstance, f(path)
// getReference.
package hi;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class g_2 {
    private static final String DEFAULT_URL = "default";
    private static final Map<String, g_2> instances = new HashMap<>();

    /** The tree: nested maps (keys in Firebase key order) with Long/Double/String/Boolean leaves. */
    private TreeMap<String, Object> root = new TreeMap<>(a_2.KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();

    private g_2() {
    }

    public static g_2 b() {
        return getInstance(DEFAULT_URL);
    }

    public static g_2 getInstance() {
        return b();
    }

    public static synchronized g_2 getInstance(String url) {
        // Any string is taken as a URL here and gets its own empty tree, while Firebase throws a
        // DatabaseException for a string that is not a database URL.
        g_2 instance = instances.get(url);
        if (instance == null) {
            instance = new g_2();
            instances.put(url, instance);
        }
        return instance;
    }

    public d_2 f(String path) {
        return new d_2(this, d_2.split(path));
    }

    public d_2 getReference(String path) {
        return f(path);
    }

    public d_2 getReference() {
        return f("");
    }

    /** The stored value at a path: a copy (map for a node), or null when nothing is there. */
    synchronized Object read(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return copy(node);
    }

    /** Writes every (path -> value) pair in one change, then calls the listeners whose data changed. */
    void write(Map<List<String>, Object> values) {
        synchronized (this) {
            for (Map.Entry<List<String>, Object> entry : values.entrySet()) {
                put(entry.getKey(), entry.getValue());
            }
        }
        notifyListeners();
    }

    @SuppressWarnings("unchecked")
    private void put(List<String> path, Object value) {
        Object current = readRaw(path);
        Object stored = normalize(value, current);
        if (path.isEmpty()) {
            root = stored instanceof TreeMap ? (TreeMap<String, Object>) stored : new TreeMap<>(a_2.KEY_ORDER);
            return;
        }
        TreeMap<String, Object> parent = root;
        List<TreeMap<String, Object>> chain = new ArrayList<>();
        for (int i = 0; i < path.size() - 1; i++) {
            chain.add(parent);
            Object next = parent.get(path.get(i));
            if (!(next instanceof TreeMap)) {
                if (stored == null) {
                    return;
                }
                next = new TreeMap<String, Object>(a_2.KEY_ORDER);
                parent.put(path.get(i), next);
            }
            parent = (TreeMap<String, Object>) next;
        }
        String last = path.get(path.size() - 1);
        if (stored == null) {
            parent.remove(last);
            // Nodes left without children no longer exist.
            for (int i = chain.size() - 1; i >= 0 && parent.isEmpty(); i--) {
                chain.get(i).remove(path.get(i));
                parent = chain.get(i);
            }
        } else {
            parent.put(last, stored);
        }
    }

    private Object readRaw(List<String> path) {
        Object node = root;
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** What the database keeps for a written value; current is what is stored there now. */
    private static Object normalize(Object value, Object current) {
        if (value instanceof Map && ((Map<?, ?>) value).containsKey(n_2.SERVER_VALUE)) {
            Object op = ((Map<?, ?>) value).get(n_2.SERVER_VALUE);
            if (op instanceof Map && ((Map<?, ?>) op).get(n_2.INCREMENT) instanceof Number) {
                Number delta = (Number) ((Map<?, ?>) op).get(n_2.INCREMENT);
                if (current instanceof Long && !(delta instanceof Double || delta instanceof Float)) {
                    return (Long) current + delta.longValue();
                }
                return normalize(current instanceof Number ? ((Number) current).doubleValue() + delta.doubleValue() : delta, null);
            }
            // The device clock gives the time here, while Firebase stores the server's time for
            // this placeholder.
            return System.currentTimeMillis();
        }
        if (value instanceof Map) {
            TreeMap<String, Object> node = new TreeMap<>(a_2.KEY_ORDER);
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object old = current instanceof Map ? ((Map<?, ?>) current).get(String.valueOf(entry.getKey())) : null;
                Object child = normalize(entry.getValue(), old);
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        if (value instanceof List) {
            Map<String, Object> node = new HashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                node.put(String.valueOf(i), list.get(i));
            }
            return normalize(node, current);
        }
        if (value instanceof Double || value instanceof Float) {
            double number = ((Number) value).doubleValue();
            return number == Math.rint(number) && !Double.isInfinite(number) ? (Object) (long) number : (Object) number;
        }
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Character) {
            return String.valueOf(value);
        }
        // Any other object, such as a bean, is kept as that same object here, while Firebase turns
        // a bean into a map of its properties before storing it.
        return value;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> result = new TreeMap<>(a_2.KEY_ORDER);
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            result.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return result;
    }

    // ---- listeners ----

    private static final class Registration {
        final m_2 query;
        final q_2 listener;
        final boolean continuous;
        Object last;
        boolean pending;

        Registration(m_2 query, q_2 listener, boolean continuous) {
            this.query = query;
            this.listener = listener;
            this.continuous = continuous;
        }
    }

    /**
     * No security rules are checked on reads or writes here, while Firebase reports a denied read
     * to the listener as a DatabaseError with PERMISSION_DENIED.
     */
    void addListener(m_2 query, q_2 listener, boolean continuous) {
        Registration registration = new Registration(query, listener, continuous);
        synchronized (this) {
            registrations.add(registration);
        }
        deliver(registration);
    }

    synchronized void removeListener(m_2 query, q_2 listener) {
        registrations.removeIf(r -> r.listener == listener && r.query.getRef().path.equals(query.getRef().path));
    }

    private void notifyListeners() {
        List<Registration> changed = new ArrayList<>();
        synchronized (this) {
            for (Registration registration : registrations) {
                if (registration.continuous && !registration.pending
                        && !Objects.equals(registration.last, registration.query.evaluate())) {
                    changed.add(registration);
                }
            }
        }
        for (Registration registration : changed) {
            deliver(registration);
        }
    }

    /** Calls the listener with the query's current data on the main thread, as Firebase does. */
    private void deliver(Registration registration) {
        Runnable call = () -> {
            a_2 snapshot;
            synchronized (g_2.this) {
                if (!registrations.contains(registration)) {
                    return;
                }
                Object value = registration.query.evaluate();
                registration.last = value;
                registration.pending = false;
                if (!registration.continuous) {
                    registrations.remove(registration);
                }
                snapshot = new a_2(registration.query.getRef(), value);
            }
            registration.listener.b(snapshot);
        };
        synchronized (this) {
            registration.pending = true;
        }
        Looper main = Looper.getMainLooper();
        if (main == null) {
            call.run();
        } else {
            new Handler(main).post(call);
        }
    }
}
