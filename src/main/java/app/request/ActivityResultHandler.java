/*
 * Declares a boolean activity-result callback and a nested factory whose createHandler returns a
 * new u7.d_2 on each call.
 */
package app.request;

import android.content.Intent;

public interface ActivityResultHandler {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class ActivityResultHandlerFactory {
        public static final ActivityResultHandlerFactory instance = new ActivityResultHandlerFactory();

        public static final ActivityResultHandler createHandler() {
            return new u7.d_2();
        }
    }
}
