/*
 * Forwards a metadata failure on the fallback file to the manager's tutorial callback, and does
 * nothing when no holder or callback is set.
 */
package app.integrity;

import com.google.android.gms.tasks.OnFailureListener;

public class FallbackErrorListener implements OnFailureListener {
    public final FallbackLoadFailureListener loader;

    public FallbackErrorListener(FallbackLoadFailureListener loader) {
        this.loader = loader;
    }

    @Override
    public void onFailure(Exception e) {
        if (loader.manager.holder != null && loader.manager.holder.callback != null) {
            // Appending an empty string means a null message reaches onError as the text "null".
            loader.manager.holder.callback.onError(e.getMessage() + "");
        }
    }
}
