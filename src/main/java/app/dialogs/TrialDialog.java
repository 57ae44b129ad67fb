/*
 * Shows a warning dialog about leaving trial mode, built from the dialog_trial_mode layout, with a
 * close control and a DismissListener that is told whenever the dialog is dismissed. showDialog
 * stores the context so the DismissCallback from createShowTask can dismiss and rebuild the dialog
 * later. The listener is kept in a lazily created CallbackHolder and read through static accessors
 * when the dismiss event fires.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

public class TrialDialog extends BaseDialog {

    public interface DismissListener {
        /**
         * Called when the dialog is dismissed
         */
        void onDismissed();
    }

    public static class CallbackHolder {

        public DismissListener listener;

    }


    public Context context;
    public CallbackHolder callbacks;


    /**
     * recreate needs showDialog to have run first, because the context field is null until then
     * and the isFinishing call would throw NullPointerException.
     */
    public DismissCallback createShowTask() {
        return new DismissCallback() {
            @Override
            public void recreate() {
                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();
                if (!((Activity) getContext(TrialDialog.this)).isFinishing()) {
                    // The Dialog made here is replaced by the one showDialog creates.
                    dialog = new Dialog(getContext(TrialDialog.this));
                    showDialog(getContext(TrialDialog.this));
                }
            }
        };
    }

    public CallbackHolder obtainCallbacks() {
        if (callbacks != null)
            return callbacks;

        callbacks = new CallbackHolder();
        return callbacks;
    }

    /**
     * Set dismiss listener
     *
     * @param listener Listener
     */
    public void setDismissListener(DismissListener listener) {
        obtainCallbacks().listener = listener;
    }


    /**
     * Display the trial message dialog
     *
     * @param c context
     */
    public void showDialog(Context c) {
        // Only an Activity context works; a finishing one leaves the context and dialog fields
        // unchanged.
        if (((Activity) c).isFinishing())
            return;

        context = c;

        // Create dialog
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_trial_mode);

        // Setup window
        setupWindow();

        // Obtain views
        TextViewCustom title = (TextViewCustom) dialog.findViewById(R.id.tv_trial_title);
        TextViewCustom message = (TextViewCustom) dialog.findViewById(R.id.tv_trial_message);
        View close = dialog.findViewById(R.id.ll_trial_close_holder);

        // Setup views
        final String colorHex = AppUtils.getTextColorHex(context);
        title.setText(context.getResources().getString(R.string.i18nMainKeyNoteWarning));
        // The message string gets three format arguments: "3" and the theme text color twice.
        message.setTextHtml(context.getResources().getString(R.string.i18nMainKeyQuitTrial, "3", colorHex, colorHex));

        // A dismiss listener rather than a cancel listener, so onDismissed fires however the
        // dialog goes away, including the plain dismiss in recreate.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (getCallbacks(TrialDialog.this) != null && getCallbacks(TrialDialog.this).listener != null)
                    getCallbacks(TrialDialog.this).listener.onDismissed();
            }
        });

        // The close control only dismisses; notifying the listener is left to the dismiss listener
        // above.
        new AlphaTouchListener(close, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                dismissAnimated();
                return false;
            }
        });

        showAnimated();
    }

    public static Context getContext(TrialDialog dialog) {
        return dialog.context;
    }

    public static CallbackHolder getCallbacks(TrialDialog dialog) {
        return dialog.callbacks;
    }
}
