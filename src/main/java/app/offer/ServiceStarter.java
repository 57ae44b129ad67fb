/*
 * Keeps the application context from the first start call in a static field, under a class-wide
 * lock, so isStarted tells whether any instance has run start.
 */
package app.offer;

import android.content.Context;

/**
 * Start-up step run from Application.onCreate, after the Firebase plug-ins are set up. The first
 * commit shows only this call, so it records that the start ran, once per process, and with which
 * application context.
 */
public class ServiceStarter {
    private static Context startedWith;

    public void start(Context context) {
        synchronized (ServiceStarter.class) {
            // Only the first call stores a context; later calls leave it unchanged.
            if (startedWith == null) {
                startedWith = context.getApplicationContext();
            }
        }
    }

    public static boolean isStarted() {
        return startedWith != null;
    }
}
