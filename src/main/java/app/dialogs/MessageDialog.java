/*
 * Shows a one-button message dialog in two forms, both built on the dialog_dashboard_message
 * layout and both reporting to a single CancelListener through onCancel2 on an OK tap or a cancel.
 * showDialog keeps its context, title and message in fields so the DismissCallback from
 * createReshowTask can rebuild the same dialog later. showMessage takes a custom button label but
 * stores nothing, so a reshow repeats the last showDialog call, not a showMessage one. The
 * listener sits in a lazily created CallbackHolder read through static accessors when events fire.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

public class MessageDialog extends BaseDialog {

    public interface CancelListener {
        /**
         * Called if dialog is cancelled or its button is pressed
         */
        void onCancel2();

    }

    public static class CallbackHolder {

        // The cancel listener
        public CancelListener listener;

    }


    public Context context;
    public String title;
    public String message;
    public CallbackHolder callbacks;

    /**
     * Builds a DismissCallback whose recreate dismisses any visible dialog and shows it again from
     * the saved fields; showDialog must have run first, because context is null until then and the
     * isFinishing call would throw NullPointerException.
     */
    public DismissCallback createReshowTask() {
        return new DismissCallback() {
            @Override
            public void recreate() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (!((Activity) getContext(MessageDialog.this)).isFinishing()) {
                    // This Dialog is replaced at once inside showDialog, which creates its own.
                    dialog = new Dialog(getContext(MessageDialog.this));
                    showDialog(getContext(MessageDialog.this), getTitle(MessageDialog.this), getMessage(MessageDialog.this));
                }
            }
        };
    }

    /**
     * Lazily creates the holder and returns the same one on later calls.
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
    public void setCancelListener(CancelListener listener) {
        obtainCallbacks().listener = listener;
    }


    /**
     * Display the dashboard message dialog
     *
     * @param c context
     */
    public void showDialog(Context c, String title, String msg) {
        // Only an Activity context is accepted; when it is finishing nothing is stored, so a later
        // reshow still uses the previous values.
        if (((Activity)c).isFinishing())
            return;

        // Saved before the views are built so createReshowTask can repeat this exact call.
        context = c;
        this.title = title;
        this.message = msg;

        // Create dialog
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_dashboard_message);

        // Setup window
        setupWindow();

        // Obtain views
        LinearLayout header = (LinearLayout) dialog.findViewById(R.id.holder_dialog_header);
        LinearLayout okButton = (LinearLayout) dialog.findViewById(R.id.ll_permission_setting);
        TextView okTitle = (TextViewCustom) dialog.findViewById(R.id.tv_ok_title);
        TextViewCustom text = (TextViewCustom) dialog.findViewById(R.id.dashboard_dialog_content);
        TextViewCustom titleView = (TextViewCustom) dialog.findViewById(R.id.title);

        // A null title hides the whole header, not just the title text; showMessage instead always
        // sets the title.
        if (title != null)
            titleView.setText(title);
        else
            header.setVisibility(View.GONE);

        // Here the message goes through TextViewCustom.setTextHtml, while showMessage uses
        // AppUtils.fromHtml with setText.
        text.setTextHtml(message);
        okTitle.setText(context.getResources().getString(R.string.i18nMainKeyOk));

        // Cancelling and tapping OK both end in onCancel2.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (getCallbacks(MessageDialog.this) != null && getCallbacks(MessageDialog.this).listener != null)
                    getCallbacks(MessageDialog.this).listener.onCancel2();
            }
        });

        new AlphaTouchListener(okButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                dismissAnimated();

                if (getCallbacks(MessageDialog.this) != null && getCallbacks(MessageDialog.this).listener != null)
                    getCallbacks(MessageDialog.this).listener.onCancel2();

                return false;
            }
        });

        showAnimated();
    }

    /**
     * Display a custom message with custom button text
     * @param context the context
     * @param message the message
     * @param buttonText the button text
     */
    public void showMessage(Context context, String title, String message, String buttonText) {
        // Unlike showDialog, this variant keeps the header visible even for a null title and
        // leaves the context, title and message fields untouched.
        if (((Activity)context).isFinishing())
            return;

        // Create dialog
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_dashboard_message);

        // Setup window
        setupWindow();

        // Obtain views
        LinearLayout okButton = (LinearLayout) dialog.findViewById(R.id.ll_permission_setting);
        TextView okTitle = (TextViewCustom) dialog.findViewById(R.id.tv_ok_title);
        TextViewCustom msg = (TextViewCustom) dialog.findViewById(R.id.dashboard_dialog_content);
        TextViewCustom titleText = (TextViewCustom) dialog.findViewById(R.id.title);


        titleText.setText(title);
        msg.setText(AppUtils.fromHtml(message));
        // The button label is used as given instead of the localized OK string.
        okTitle.setText(buttonText);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (getCallbacks(MessageDialog.this) != null && getCallbacks(MessageDialog.this).listener != null)
                    getCallbacks(MessageDialog.this).listener.onCancel2();
            }
        });

        new AlphaTouchListener(okButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                dismissAnimated();

                if (getCallbacks(MessageDialog.this) != null && getCallbacks(MessageDialog.this).listener != null)
                    getCallbacks(MessageDialog.this).listener.onCancel2();

                return false;
            }
        });

        showAnimated();
    }

    /**
     * Static accessors used by the anonymous handlers; getCallbacks returns null until a listener
     * has been set.
     */
    public static CallbackHolder getCallbacks(MessageDialog dialog) {
        return dialog.callbacks;
    }

    public static Context getContext(MessageDialog dialog) {
        return dialog.context;
    }

    public static String getTitle(MessageDialog dialog) {
        return dialog.title;
    }

    public static String getMessage(MessageDialog dialog) {
        return dialog.message;
    }

}
