// Stand-in for Firebase Realtime Database's DatabaseReference (minified hi.d_2; the app also names
// it hi.DatabaseReference and realtimedb.NodeReference, pointed here): a path in the in-memory tree
// of g_2. Minified members as the callers name them: w(path) child, E(map) updateChildren;
// commit() (clouddb's name) is removeValue. The returned Tasks are already complete.
package hi;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class d_2 extends m_2 {

    d_2(g_2 database, List<String> path) {
        super(database, path, null, null, null, -1);
    }

    /** The keys of a slash path; empty segments ("/1//st/") are skipped, as Firebase does. */
    static List<String> split(String path) {
        List<String> keys = new ArrayList<>();
        if (path != null) {
            for (String key : path.split("/")) {
                if (!key.isEmpty()) {
                    keys.add(key);
                }
            }
        }
        return keys;
    }

    /**
     * No key is checked here, while Firebase throws a DatabaseException for a path holding '.',
     * '#', '$', '[' or ']'.
     */
    public d_2 w(String childPath) {
        List<String> keys = new ArrayList<>(path);
        keys.addAll(split(childPath));
        return new d_2(database, keys);
    }

    public d_2 child(String childPath) {
        return w(childPath);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    @Override
    public d_2 getRef() {
        return this;
    }

    /** Writes each (relative path -> value) pair in one change; a null value removes that node. */
    public Task<Void> E(Map<String, Object> update) {
        // Overlapping keys such as "a" and "a/b" are written in turn here, the later one winning,
        // while Firebase rejects such an update with a DatabaseException.
        Map<List<String>, Object> values = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            values.put(w(entry.getKey()).path, entry.getValue());
        }
        database.write(values);
        return done();
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        return E(update);
    }

    /** removeValue: deletes this node and everything under it. */
    public Task<Void> commit() {
        database.write(Collections.singletonMap(path, null));
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof d_2 && ((d_2) o).database == database && ((d_2) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}
