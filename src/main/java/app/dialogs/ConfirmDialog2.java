package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.integrity.AlphaTouchListener;
import app.resources.Ids;
import app.resources.Layouts;

/**
 * Confirmation dialog: the confirm button notifies the listener and closes the dialog,
 * the second button only closes it.
 *
 * @see BaseDialog
 */
public class ConfirmDialog2 extends BaseDialog {

    /** Context provided during construction */
    public final Context context;

    /** Holder of the listener for the confirm action. */
    public ConfirmListenerHolder callbacks;

    /**
     * Creates the confirm dialog with the given context.
     *
     * @param context Context (typically the menu activity)
     */
    public ConfirmDialog2(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    /**
     * Returns the listener container, creating it on first use.
     *
     * @return The {@link ConfirmListenerHolder}
     */
    public final ConfirmListenerHolder getCallbacks() {
        if (callbacks != null)
            return callbacks;
        else {
            callbacks = new ConfirmListenerHolder();
            return callbacks;
        }
    }

    /**
     * Fires the confirm callback from the listener holder.
     */
    private void exit() {
        // Throws if no listener is bound; callers check callbackListener first.
        getCallbacks().callbackListener.onConfirmed();
    }

    /**
     * Assigns a confirm listener, replacing any previous one.
     *
     * @param listener The {@link ConfirmCallback} implementation notified on confirmation or cancel
     */
    public void setOnConfirmListener(ConfirmCallback listener) {
        getCallbacks().callbackListener = listener;
    }

    /**
     * Container for the dialog's confirm listener.
     *
     * <p>Created lazily by {@link #getCallbacks()}.</p>
     */
    public static class ConfirmListenerHolder {
        /** The currently bound confirm listener */
        public ConfirmCallback callbackListener;
    }

    /**
     * Callback interface fired when the user confirms or cancels the dialog.
     */
    public interface ConfirmCallback {
        /** Called when the user confirms or cancels the dialog */
        void onConfirmed();
    }

    /**
     * Displays the confirm dialog.
     *
     * @param open {@code true} to play entrance animation, {@code false} to show instantly
     */
    public void showDialog(boolean open) {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(Layouts.dialog_confirm);
            setupWindow();


            // Back press or an outside touch also calls onConfirmed, so the listener cannot tell a
            // cancel from a confirm.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (callbacks != null && callbacks.callbackListener != null)
                        exit();
                }
            });

            // Despite its name, this view is the confirm button: it notifies, then dismisses.
            LinearLayout container = dialog.findViewById(Ids.confirm_button);
            AlphaTouchListener alphaTouchListener = new AlphaTouchListener(container, true);
            alphaTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (callbacks != null && callbacks.callbackListener != null)
                        exit();
                    dismissAnimated();
                    return false;
                }
            });

            // The second button only dismisses and never calls the listener.
            LinearLayout box = dialog.findViewById(Ids.dismiss_button);
            AlphaTouchListener alphaTouchListener2 = new AlphaTouchListener(box, true);
            alphaTouchListener2.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    dismissAnimated();
                    return false;
                }
            });
            if (open)
                showAnimated();
            else
                dialog.show();
        }
    }
}
