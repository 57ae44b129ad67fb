/*
 * Handles a failed request for the primary page by requesting the fallback reference. It passes
 * the dialog and WebView on to RetryLoadListener, which shows the page on success. The fields are
 * package-visible so RetryLoadListener can read them.
 */
package app.dialogs;

import android.app.Dialog;
import android.webkit.WebView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.storage.StorageReference;

public class LoadFailureHandler implements OnFailureListener {
    final HtmlPageDialog owner;
    final StorageReference storageReference3;
    final Dialog dialog;
    final WebView pageContent;

    public LoadFailureHandler(HtmlPageDialog owner, StorageReference storageReference3, Dialog dialog, WebView pageContent) {
        this.owner = owner;
        this.storageReference3 = storageReference3;
        this.dialog = dialog;
        this.pageContent = pageContent;
    }

    @Override
    public void onFailure(Exception ignoredException) {
        storageReference3.h().addOnSuccessListener(new RetryLoadListener(this));
    }
}
