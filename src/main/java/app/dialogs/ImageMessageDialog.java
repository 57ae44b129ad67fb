/*
 * Shows a one-button message dialog with an image, an optional title and HTML-formatted text. It
 * reports to a single ActionListener when the OK button is tapped or the dialog is cancelled. The
 * listener lives in a lazily created CallbackHolder, and the anonymous handlers read it through
 * the static getCallbacks only when an event fires, so a listener set after showImageDialog is
 * still used.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

public class ImageMessageDialog extends BaseDialog {

    public interface ActionListener {
        /**
         * Called if the action button is pressed or the dialog is cancelled
         */
        void onAction();
    }

    public static class CallbackHolder {

        // The action listener
        public ActionListener listener;

    }


    public CallbackHolder callbacks;

    /**
     * Returns the existing holder or creates one, so repeated calls keep the same listener slot.
     */
    public CallbackHolder obtainCallbacks() {
        if (callbacks != null)
            return callbacks;

        callbacks = new CallbackHolder();
        return callbacks;
    }

    /**
     * Set cancel listener
     *
     * @param listener Listener
     */
    public void setCancelListener(ActionListener listener) {
        obtainCallbacks().listener = listener;
    }


    /**
     * Display the image message dialog
     *
     * @param c context
     */
    public void showImageDialog(Context c, int drawable, String title, String msg) {
        // Casts the context to Activity, so only an Activity context works; when it is finishing
        // the method returns without creating a dialog.
        if (((Activity)c).isFinishing())
            return;

        // Create dialog
        dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);

        // Setup window
        setupWindow();

        // Obtain views
        ImageView image = (ImageView) dialog.findViewById(R.id.iv_image_image);
        TextView okButton = (TextViewCustom) dialog.findViewById(R.id.tv_ok_title);
        TextView text = (TextViewCustom) dialog.findViewById(R.id.dashboard_dialog_content);
        TextViewCustom textTitle = (TextViewCustom) dialog.findViewById(R.id.title);

        // Setup views
        image.setImageResource(drawable);

        // A null title hides only the title view; an empty string still shows it, with no text.
        if (title != null)
            textTitle.setText(title);
        else
            textTitle.setVisibility(View.GONE);
        text.setText(AppUtils.fromHtml(msg));

        //ok button
        okButton.setText(c.getResources().getString(R.string.i18nMainKeyOk));

        // A cancel also calls onAction, so the listener gets the same call for a cancel as for an
        // OK tap.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (getCallbacks(ImageMessageDialog.this) != null && getCallbacks(ImageMessageDialog.this).listener != null)
                    getCallbacks(ImageMessageDialog.this).listener.onAction();
            }
        });

        new AlphaTouchListener(okButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // OK dismisses the dialog and then calls onAction.
                dismissAnimated();

                if (getCallbacks(ImageMessageDialog.this) != null && getCallbacks(ImageMessageDialog.this).listener != null)
                    getCallbacks(ImageMessageDialog.this).listener.onAction();

                return false;
            }
        });

        showAnimated();
    }


    /**
     * Static accessor the anonymous handlers use to read the dialog's current holder; it returns
     * null until a listener has been set.
     */
    public static CallbackHolder getCallbacks(ImageMessageDialog dialog) {
        return dialog.callbacks;
    }

}
