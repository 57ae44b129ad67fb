// Stand-in for the Facebook SDK's LoginManager: this device has no Facebook app or account, so a
// login ends as the user cancelling it. As with the SDK, the outcome comes back as an activity
// result (request code LOGIN_REQUEST_CODE, RESULT_CANCELED) through the ActivityResultHandler
// (CallbackManager) given to registerCallback, which calls the listener's cancel method: onStart()
// in the app's RequestLifecycleListener (the SDK's FacebookCallback.onCancel). Any other result
// code is reported to onFailure.
package login;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import app.request.ActivityResultHandler;
import app.request.RequestException;
import app.request.RequestLifecycleListener;

import java.lang.ref.WeakReference;
import java.util.Collection;

public class FacebookLoginManager {
    /** The SDK's request code for its login screen (CallbackManagerImpl.RequestCodeOffset.Login). */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    private static final FacebookLoginManager instance = new FacebookLoginManager();

    private WeakReference<ActivityResultHandler> handler = new WeakReference<>(null);

    private FacebookLoginManager() {
    }

    public static FacebookLoginManager getInstance() {
        return instance;
    }

    public void registerCallback(ActivityResultHandler callbackManager, final RequestLifecycleListener callback) {
        if (!(callbackManager instanceof u7.d_2)) {
            throw new RequestException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((u7.d_2) callbackManager).registerCallback(LOGIN_REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED) {
                callback.onStart();
            } else {
                callback.onFailure(new RequestException("Facebook login failed: result " + resultCode));
            }
            return true;
        });
        handler = new WeakReference<>(callbackManager);
    }

    /** Starts a login; with no Facebook account here it comes back cancelled. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Unlike the Facebook SDK, the activity and permissions are ignored and no login screen
        // opens; if no callback manager was registered, or it has been collected, nothing is
        // reported.
        final ActivityResultHandler target = handler.get();
        if (target != null) {
            new Handler(Looper.getMainLooper()).post(
                    () -> target.onActivityResult(LOGIN_REQUEST_CODE, Activity.RESULT_CANCELED, (Intent) null));
        }
    }
}
