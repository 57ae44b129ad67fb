/*
 * Offers rate, website and later buttons in a Dialog created in the constructor. Each button calls
 * dismissDialog, which notifies the optional DismissCallback before animating out; rate then opens
 * the rating flow through ShareHelper, and website starts a view intent. Cancelling by back or
 * outside touch only animates the dialog away and does not call the callback.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.resources.LayoutIds;
import app.resources.ViewIds;

import com.norvotix.utils.ShareHelper;

public class SupportDialog extends BaseDialog
{
    public final Context context;
    public final DismissCallback listener;

    public SupportDialog(@NonNull Context context, @Nullable DismissCallback listener)
    {
        this.dialog = new Dialog(context);
        this.context = context;
        this.listener = listener;
    }

    public void show(boolean animate)
    {
        // The cast requires an Activity context; a finishing one gets no dialog.
        if (((Activity) context).isFinishing()) return;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialog_support);
        setupWindow();

        ((LinearLayout) dialog.findViewById(ViewIds.support_rate_button)).setOnClickListener(this::onRateClick);
        ((LinearLayout) dialog.findViewById(ViewIds.support_website_button)).setOnClickListener(this::onWebsiteClick);
        ((LinearLayout) dialog.findViewById(ViewIds.support_later_button)).setOnClickListener(this::onLaterClick);

        dialog.setOnCancelListener(dialog -> onCancel(dialog));

        // With animate false the Dialog is shown directly, without BaseDialog's animation.
        if (animate)
            showAnimated();
        else
            dialog.show();
    }
    public final void dismissDialog()
    {
        if(listener != null)
            listener.onDismiss();

        dismissAnimated();
    }
    private void onRateClick(View v)
    {
        dismissDialog();

        ShareHelper helper = new ShareHelper(context);
        helper.openRating(context);
    }
    private void onWebsiteClick(View v)
    {
        dismissDialog();

        // Any failure to start the intent, such as no app able to open the address, is swallowed
        // after the dialog has already been dismissed.
        try
        {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-home.example/"));
            context.startActivity(i);
        }
        catch (Exception e)
        {
            // intentionally empty
        }
    }
    public final void onLaterClick(View v)
    {
        dismissDialog();
    }
    /**
     * Cancelling skips dismissDialog, so the callback is not notified.
     */
    public final void onCancel(DialogInterface dialog)
    {
        dismissAnimated();
    }

    public interface DismissCallback
    {
        void onDismiss();
    }
}
