/*
 * Shows a two-action confirmation dialog on the dialog field inherited from BaseDialog.
 * showContent sets the layout, wires a cancel listener and two tap handlers, then shows the window
 * with or without animation. Each handler reports to the listener kept in a lazily built
 * ChoiceHolder before dismissing. createReopener hands out a callback that swaps in a fresh Dialog
 * and rebuilds it unanimated, while the holder, and so the listener, carries over.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.integrity.AlphaTouchListener;
import app.resources.LayoutIds;
import app.resources.ViewIds;

public class ConfirmChoiceDialog extends BaseDialog {
    private final Context context;
    private ChoiceHolder holder;

    public ConfirmChoiceDialog(Context context) {
        dialog = new Dialog(context);

        this.context = context;
    }

    public void setListener(ChoiceListener listener) {
        getHolder().listener = listener;
    }

    /**
     * Created on first use, so setListener works before or after showContent, and the listener
     * outlives the Dialog swaps done by reopen.
     */
    public ChoiceHolder getHolder() {
        if (holder != null) {
            return holder;
        }
        return holder = new ChoiceHolder();
    }

    public void showContent(boolean animated) {
        // The context must be an Activity or the cast throws; nothing is built for a finishing
        // activity.
        if (!((Activity) context).isFinishing()) {
            // Must come before setContentView, since Android rejects window features requested
            // after content is added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_confirm_choice);

            setupWindow();

            LinearLayout linear_postpone_rate = dialog.findViewById(ViewIds.linear_postpone_rate);
            LinearLayout linear_remind_tomorrow = dialog.findViewById(ViewIds.linear_remind_tomorrow);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    // Back press or outside touch reports only onClose, never onConfirm or
                    // onAlternate.
                    if (holder != null && holder.listener != null) {
                        holder.listener.onClose();
                    }
                }
            });

            new AlphaTouchListener(linear_postpone_rate, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (holder != null && holder.listener != null) {
                        // onConfirm always precedes onClose; the boolean results are ignored.
                        holder.listener.onConfirm();
                        holder.listener.onClose();
                    }
                    dismissAnimated();
                    return false;
                }
            });

            new AlphaTouchListener(linear_remind_tomorrow, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAlternate();
                        holder.listener.onClose();
                    }
                    dismissAnimated();
                    return false;
                }
            });

            if(animated) {
                showAnimated();
            } else {
                dialog.show();
            }
        }
    }

    public interface ChoiceListener {
        boolean onConfirm();

        boolean onClose();

        boolean onAlternate();
    }

    public static class ChoiceHolder {
        ChoiceListener listener;
    }

    public DismissCallback createReopener() {
        return new DismissCallback() {
            @Override
            public void reopen() {
                if (dialog != null && dialog.isShowing()) {
                    dismissAnimated();
                }
                // A new Dialog is needed because the old one already has content, so
                // requestWindowFeature could not be called on it again.
                if(!((Activity) context).isFinishing()) {
                    dialog = new Dialog(context);
                    showContent(false);
                }
            }
        };
    }
}
