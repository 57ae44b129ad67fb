// Stand-in for FirebaseApp.initializeApp(Context) (minified ah.*): records that the Firebase app was
// initialised for this process; the other stand-ins need no set-up of their own.
package ah;

import android.content.Context;

public final class PluginInitializer {
    private static Context appContext;

    private PluginInitializer() {
    }

    /** Returns true on the first call, false when the app was already initialised. */
    public static synchronized boolean initialize(Context context) {
        // A second call returns false and keeps the first context, whereas
        // FirebaseApp.initializeApp returns the existing default app.
        if (appContext != null) {
            return false;
        }
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return true;
    }

    public static synchronized boolean isInitialized() {
        return appContext != null;
    }

    public static synchronized Context getApplicationContext() {
        return appContext;
    }
}
