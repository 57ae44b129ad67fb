/*
 * Collects crash-report context in one lazily created process-wide instance: every logging alias
 * funnels into log(String) and every exception alias into recordException, each synchronized on
 * the instance.
 */
package crash;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Crash-report log of the app: breadcrumb messages, custom keys, the user id and the recorded
 * (non-fatal) exceptions are kept in memory for the report.
 */
public class CrashReporter {
    private static CrashReporter instance;

    public final List<String> messages = new ArrayList<>();
    /**
     * Insertion-ordered; setting a key again replaces its value but keeps its first position.
     * Values are String or Integer depending on the setter used.
     */
    public final Map<String, Object> keys = new LinkedHashMap<>();
    public final List<Throwable> exceptions = new ArrayList<>();
    public String userId;

    /**
     * Synchronized on the class so concurrent first calls share a single instance.
     */
    public static synchronized CrashReporter getInstance() {
        if (instance == null) {
            instance = new CrashReporter();
        }
        return instance;
    }

    public synchronized void log(String message) {
        messages.add(message);
    }

    /**
     * Formats as "tag: message", e.g. log("Sync", "done") stores "Sync: done".
     */
    public void log(String tag, String message) {
        log(tag + ": " + message);
    }

    public void logInfo(String tag, String message) {
        log(tag, message);
    }

    public void logError(String message) {
        log("E: " + message);
    }

    /**
     * A null throwable is dropped rather than stored.
     */
    public synchronized void recordException(Throwable throwable) {
        if (throwable != null) {
            exceptions.add(throwable);
        }
    }

    public void logException(Throwable throwable) {
        recordException(throwable);
    }

    public void report(Throwable throwable) {
        recordException(throwable);
    }

    public synchronized void setCustomKey(String key, String value) {
        keys.put(key, value);
    }

    public void setKey(String key, String value) {
        setCustomKey(key, value);
    }

    public synchronized void setIntKey(String key, int value) {
        keys.put(key, value);
    }

    public synchronized void setUserId(String id) {
        userId = id;
    }
}
