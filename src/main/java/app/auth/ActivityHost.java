/*
 * Lets callers get an Activity and start another one for a result through any object that
 * implements this interface.
 */
package app.auth;

import android.app.Activity;
import android.content.Intent;

public interface ActivityHost {
    Activity getActivity();
    void startActivityForResult(Intent intent, int requestCode);
}
