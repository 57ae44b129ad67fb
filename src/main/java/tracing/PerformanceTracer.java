/*
 * Hands out Firebase Trace objects through one lazily created shared instance; startTrace goes
 * through getInstance, so both entry points use the same tracer.
 */
package tracing;

import com.google.firebase.perf.metrics.Trace;

/**
 * Entry point for performance traces: a named Trace is either created for the caller to start
 * (newTrace) or created and started at once (startTrace). Each screen stops its trace when its
 * set-up is done.
 */
public class PerformanceTracer {
    private static PerformanceTracer instance;

    /**
     * Synchronized so that two threads calling at once never create two instances.
     */
    public static synchronized PerformanceTracer getInstance() {
        if (instance == null) {
            instance = new PerformanceTracer();
        }
        return instance;
    }

    public Trace newTrace(String name) {
        return new Trace(name);
    }

    public static Trace startTrace(String name) {
        Trace trace = getInstance().newTrace(name);
        trace.start();
        return trace;
    }
}
