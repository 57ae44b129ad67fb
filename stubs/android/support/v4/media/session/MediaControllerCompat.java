// Stand-in for androidx.media's MediaControllerCompat (not served): a controller for the media
// session a MediaBrowserCompat connected to (its token is the service's binder). Minified member as
// the callers name it: static c(activity, controller) setMediaController, kept per activity.
package android.support.v4.media.session;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;

import java.util.Map;
import java.util.WeakHashMap;

public final class MediaControllerCompat {
    private static final Map<Activity, MediaControllerCompat> controllers = new WeakHashMap<>();

    private final IBinder sessionToken;

    public MediaControllerCompat(Context context, IBinder sessionToken) {
        this.sessionToken = sessionToken;
    }

    public IBinder getSessionToken() {
        return sessionToken;
    }

    public static void c(Activity activity, MediaControllerCompat controller) {
        synchronized (controllers) {
            controllers.put(activity, controller);
        }
    }

    public static MediaControllerCompat getMediaController(Activity activity) {
        synchronized (controllers) {
            return controllers.get(activity);
        }
    }
}
