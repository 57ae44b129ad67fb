/*
 * Shows a full-screen web page fetched from Firebase Storage in a transparent dialog, holding the
 * activity in portrait while it is open. showWebDialog builds the dialog and WebView, then
 * requests the page for the saved language. The dialog is shown and the page loaded only when a
 * Uri arrives. If that request fails, LoadFailureHandler requests a fallback page and
 * RetryLoadListener shows it the same way.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.StringResourceIds;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.avi.AVLoadingIndicatorView;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

public class HtmlPageDialog {

    private boolean loading = false;
    private Context context;

    public HtmlPageDialog(Context context) {
        this.context = context;
    }

    /**
     * Applies the dialog animation style to the window, then shows or hides the dialog.
     * WindowManager.BadTokenException, which Android throws when the activity's window is gone, is
     * caught and dropped so a late storage reply does not crash the app.
     */
    public void showDialogSafely(boolean isShow, Dialog dialog) {
        try {
            if (dialog != null && dialog.getWindow() != null && dialog.getWindow().getDecorView() != null) {

                if (dialog.getWindow() != null) {
                    dialog.getWindow().getAttributes().windowAnimations = StringResourceIds.dialog_animation_style;
                }

                if (isShow) {
                    dialog.show();
                } else {
                    dialog.dismiss();
                }
            }
        } catch (WindowManager.BadTokenException exception) {
        }
    }

    public void showWebDialog() {
        if (!((Activity) context).isFinishing()) {

            // When getUserLanguage returns 0, nothing is shown and the orientation is left
            // unchanged.
            if(AppUtils.getUserLanguage(context) == 0){
                return;
            }

            Configuration configuration = new Configuration(context.getResources().getConfiguration());

            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResourceIds3.dialog_html_page);
            loading = true;

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        context.getResources().updateConfiguration(configuration, null);
                        loading = false;
                    }
                });

                StorageReference pageUri = FirebaseStorage.getInstance("gs://storage-bucket.example").m();

                String languageSuffix;

                // Example: when hasLanguageDescriptor is false and getSavedLanguageId returns 3,
                // the primary path ends in 3_1.html and the fallback in 16_1.html. When it is
                // true, the names are 3.html and 16.html.
                if (!AppUtils.hasLanguageDescriptor(context, AppUtils.getLanguageId(context))) {
                    languageSuffix = "_1";
                } else {
                    languageSuffix = "";
                }

                // The fallback page uses the fixed number 16 in place of the saved language id,
                // with the same suffix.
                StorageReference storageReference3 = pageUri.child("html_pages/oldapp_newapp/" + 16 + languageSuffix + ".html");
                StorageReference storageReference2 = pageUri.child("html_pages/oldapp_newapp/" + AppUtils.getSavedLanguageId(context) + languageSuffix + ".html");

                AVLoadingIndicatorView progressBar = dialog.findViewById(ResourceIds2.loading_indicator);
                WebView pageContent = dialog.findViewById(ResourceIds2.page_web_view);

                // A page that closes its window from JavaScript hides the dialog here.
                WebChromeClient webChromeClient = new WebChromeClient() {
                    @Override
                    public void onCloseWindow(WebView window) {
                        super.onCloseWindow(window);

                        if (context != null && !((Activity) context).isFinishing()) {
                            loading = false;
                            showDialogSafely(false, dialog);
                        }

                    }

                };

                pageContent.setWebChromeClient(webChromeClient);
                // JavaScript must be enabled for a page's window.close request to reach
                // onCloseWindow above.
                pageContent.getSettings().setJavaScriptEnabled(true);

                pageContent.setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        // Each WebView callback checks the activity first, because page events can
                        // arrive after it has started finishing.
                        if (context != null && !((Activity) context).isFinishing()) {
                            progressBar.hide();
                        }
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);

                        if (context != null && !((Activity) context).isFinishing()) {
                            progressBar.show();
                        }
                    }

                });

                // On success, the task's Uri shows the dialog and loads the page. On failure,
                // LoadFailureHandler takes over with the fallback reference.
                storageReference2.h().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            showDialogSafely(true, dialog);
                            pageContent.loadUrl(downloadUrl.toString());
                        }
                    }
                }).addOnFailureListener(new LoadFailureHandler(this, storageReference3, dialog, pageContent));

                // Releases the portrait lock when the dialog closes, unless the activity is
                // finishing.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (context != null && !((Activity) context).isFinishing()) {
                            ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
                        }
                    }
                });
            }
        }
    }

    static Context getContext(HtmlPageDialog instance) {
        return instance.context;
    }
}
