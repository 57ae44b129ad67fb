/*
 * Shows a message formatted with a postfix from ConfigLoader, with two buttons, and always shows
 * it animated. The holder keeps two listener slots. The dismiss button calls onClose on primary,
 * while the one-choice button and a cancel both call onConfirm on secondary. createReopener
 * dismisses any showing dialog without animation and rebuilds a new one the same way.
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
import app.integrity.ConfigLoader;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;

public class DualChoiceDialog extends BaseDialog {

    private final Context context;
    private DualChoiceHolder holder;

    public DualChoiceDialog(Context context) {
        dialog = new Dialog(context);

        this.context = context;
    }

    /**
     * Both slots receive the same listener, so one object gets both onClose and onConfirm;
     * same-package code can fill the slots separately through getHolder.
     */
    public void setListener(DualChoiceListener listener) {
        getHolder().primary = listener;
        getHolder().secondary = listener;
    }

    public DualChoiceHolder getHolder() {
        if (holder != null) {
            return holder;
        }
        return holder = new DualChoiceHolder();
    }

    public void showContent() {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_dual_choice);

            // Cancelling counts as choosing the one-choice option, not as closing: it calls
            // onConfirm.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (holder != null && holder.secondary != null) {
                        holder.secondary.onConfirm();
                    }
                }
            });

            setupWindow();

            ConfigLoader configLoader = new ConfigLoader();
            String postfix = configLoader.getPostfix(context);

            final TextView textView = dialog.findViewById(ViewIds.text_info_data);

            // The format takes two arguments and both receive the same postfix.
            String textInfoData = context.getResources().getString(StringIds.dual_choice_message_format, postfix, postfix);
            textView.setText(textInfoData);

            final LinearLayout dismissButton = dialog.findViewById(ViewIds.linear_dismiss_button);
            final LinearLayout oneChoiceButton = dialog.findViewById(ViewIds.linear_one_choice_button);

            new AlphaTouchListener(dismissButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // Unlike the other dialogs here, dismissal starts before the listener runs.
                    dismissAnimated();
                    if (holder != null && holder.primary != null) {
                        holder.primary.onClose();
                    }
                    return false;
                }
            });

            new AlphaTouchListener(oneChoiceButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    dismissAnimated();
                    if (holder != null && holder.secondary != null) {
                        holder.secondary.onConfirm();
                    }
                    return false;
                }
            });


            // There is no non-animated branch, so a reopen also animates.
            showAnimated();
        }
    }

    /**
     * This dialog never reads the boolean results.
     */
    public interface DualChoiceListener {

        boolean onConfirm();

        boolean onClose();
    }

    public static class DualChoiceHolder {
        DualChoiceListener primary;
        DualChoiceListener secondary;
    }

    public DismissCallback createReopener() {
        return new DismissCallback() {
            @Override
            public void reopen() {
                if (dialog != null && dialog.isShowing()) {
                    // Plain dismiss of the old window before a fresh Dialog replaces it, since the
                    // old one already has its content set.
                    dismissDialog();
                }
                if (!((Activity) context).isFinishing()) {
                    dialog = new Dialog(context);
                    showContent();
                }
            }
        };
    }

    private void dismissDialog() {
        dialog.dismiss();
    }
}
