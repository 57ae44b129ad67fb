// Stand-in for Firebase Performance Monitoring's custom trace (com.google.firebase.perf.metrics.Trace).
// Nothing is sent anywhere: the trace keeps its name, start/stop times, metrics and attributes in memory.
package com.google.firebase.perf.metrics;

import java.util.LinkedHashMap;
import java.util.Map;

public class Trace {
    private final String name;
    private final Map<String, Long> metrics = new LinkedHashMap<>();
    private final Map<String, String> attributes = new LinkedHashMap<>();
    private long startTime = -1;
    private long stopTime = -1;

    public Trace(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** A trace starts once; a second start is ignored. */
    public synchronized void start() {
        if (startTime < 0) {
            startTime = System.nanoTime();
        }
    }

    /** Stopping a trace that never started, or one already stopped, does nothing. */
    public synchronized void stop() {
        if (startTime >= 0 && stopTime < 0) {
            stopTime = System.nanoTime();
        }
    }

    public synchronized boolean isStarted() {
        return startTime >= 0;
    }

    public synchronized boolean isStopped() {
        return stopTime >= 0;
    }

    /** Duration in nanoseconds, or -1 while the trace has not both started and stopped. */
    public synchronized long getDurationNanos() {
        return (startTime >= 0 && stopTime >= 0) ? stopTime - startTime : -1;
    }

    public synchronized void incrementMetric(String metricName, long incrementBy) {
        Long value = metrics.get(metricName);
        // Metric names are stored unchecked, while Firebase Performance ignores invalid ones, such
        // as names starting with an underscore.
        metrics.put(metricName, (value == null ? 0L : value) + incrementBy);
    }

    public synchronized void putMetric(String metricName, long value) {
        metrics.put(metricName, value);
    }

    public synchronized long getLongMetric(String metricName) {
        Long value = metrics.get(metricName);
        return value == null ? 0L : value;
    }

    public synchronized void putAttribute(String attribute, String value) {
        // Attributes have no limit here, unlike Firebase Performance, which allows at most five
        // per trace.
        attributes.put(attribute, value);
    }

    public synchronized String getAttribute(String attribute) {
        return attributes.get(attribute);
    }

    public synchronized Map<String, String> getAttributes() {
        return new LinkedHashMap<>(attributes);
    }
}
