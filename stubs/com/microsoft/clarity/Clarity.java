// Stand-in for Microsoft Clarity (session recording): keeps the config and the session-started
// callback in memory. Nothing is recorded or sent, so no session starts and the callback is not called.
package com.microsoft.clarity;

import android.content.Context;

import java.util.function.Function;

public final class Clarity {
    private static ClarityConfig config;
    private static Function<String, ?> sessionStartedCallback;

    private Clarity() {
    }

    public static synchronized boolean initialize(Context context, ClarityConfig clarityConfig) {
        // The context is ignored here, while Clarity uses it to start recording.
        config = clarityConfig;
        return true;
    }

    public static synchronized boolean setOnSessionStartedCallback(Function<String, ?> callback) {
        sessionStartedCallback = callback;
        return true;
    }

    public static synchronized ClarityConfig getConfig() {
        return config;
    }

    public static synchronized Function<String, ?> getSessionStartedCallback() {
        return sessionStartedCallback;
    }
}
