/*
 * Shows a two-button confirmation dialog and reports the result to the ConfirmListener given at
 * construction. The cancel button only closes the dialog. The confirm button closes it, moves a
 * MainActivity back to the dashboard tab and then calls onConfirm. The Dialog's own dismiss
 * listener also calls onDismiss, so back presses and outside touches reach the listener too.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import com.norvotix.activities.MainActivity;

public class ConfirmDialog extends BaseDialog {

    private final Context context;
    /**
     * May be null; every use checks for null first.
     */
    private final ConfirmListener listener;

    public ConfirmDialog(Context context, ConfirmListener listener) {
        dialog = new Dialog(context);
        this.context = context;
        this.listener = listener;
    }

    public interface ConfirmListener {
        void onConfirm();

        void onDismiss();
    }

    private void dismissAndClose() {
        if (listener != null) {
            listener.onDismiss();
        }
        dismissAnimated();
    }

    private static ConfirmListener getListener(ConfirmDialog instance) {
        return instance.listener;
    }

    private void onCloseClicked(View ignoredView) {
        dismissAndClose();
    }

    /**
     * Listeners see this order: onDismiss first, then the tab reset, then onConfirm.
     */
    private void onConfirmClicked(View ignoredView) {
        dismissAndClose();
        if (context instanceof MainActivity) {
            ((MainActivity) context).resetToDashboardTab(true);
        }
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /**
     * A back press or outside touch cancels the Dialog. Cancelling also dismisses it, which
     * reaches the dismiss listener and its onDismiss call.
     */
    private void onCancelled(DialogInterface ignoredDialogInterface) {
        dismissAnimated();
    }

    /**
     * context must be an Activity, and a finishing one gets no dialog. animate chooses the
     * BaseDialog entrance instead of a plain show.
     */
    public void showDialog(boolean animate) {
        boolean isFinishing = ((Activity) context).isFinishing();
        if (!isFinishing) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResourceIds3.dialog_confirm);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (getListener(ConfirmDialog.this) != null) {
                        getListener(ConfirmDialog.this).onDismiss();
                    }
                }
            });

            setupWindow();

            LinearLayout dont = dialog.findViewById(ResourceIds2.cancel_button);
            dont.setOnClickListener(view -> onCloseClicked(view));

            LinearLayout confirm = dialog.findViewById(ResourceIds2.confirm_button);
            confirm.setOnClickListener(view -> onConfirmClicked(view));

            dialog.setOnCancelListener(dialog -> onCancelled(dialog));

            if (animate) {
                showAnimated();
            } else {
                dialog.show();
            }
        }
    }
}
