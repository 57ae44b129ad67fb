/*
 * Abstract callback that subclasses implement to receive an Android Activity.
 */
package auth.credential;

import android.app.Activity;

public abstract class ActivityListener {

    public ActivityListener() {
    }

    public abstract void onActivity(Activity activity);
}
