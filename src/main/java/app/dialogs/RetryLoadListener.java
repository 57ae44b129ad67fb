/*
 * Shows the fallback page once its Uri arrives, repeating the primary success path. It checks that
 * the owner's activity exists and is not finishing, shows the dialog through showDialogSafely and
 * loads the Uri into the WebView.
 */
package app.dialogs;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

public class RetryLoadListener implements OnSuccessListener<Uri> {
    private final LoadFailureHandler handler;

    public RetryLoadListener(LoadFailureHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onSuccess(Uri downloadUrl) {
        if (HtmlPageDialog.getContext(handler.owner) != null && !((Activity) HtmlPageDialog.getContext(handler.owner)).isFinishing()) {
            handler.owner.showDialogSafely(true, handler.dialog);
            handler.pageContent.loadUrl(downloadUrl.toString());
        }
    }
}
