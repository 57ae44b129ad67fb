// Stand-in for the Facebook SDK's CallbackManagerImpl (minified u7.d_2), made by the app's
// ActivityResultHandler (CallbackManager) factory: activity results are handed to the callback
// registered for their request code.
package u7;

import android.content.Intent;

import app.request.ActivityResultHandler;

import java.util.HashMap;
import java.util.Map;

public class d_2 implements ActivityResultHandler {

    /** What handles the activity result of one request code. */
    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    private final Map<Integer, Callback> callbacks = new HashMap<>();

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public void unregisterCallback(int requestCode) {
        callbacks.remove(requestCode);
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
