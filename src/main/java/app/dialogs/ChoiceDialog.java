/*
 * Shows a two-button choice dialog from the dialog_choice layout and tells an optional
 * ChoiceListener which button was tapped. showDialog builds a fresh untitled Dialog, wires the
 * deny row to onNegativeClick and the settings row to onPositiveClick, then shows it animated.
 * Each handler dismisses first and then notifies the listener kept in a lazily created
 * CallbackHolder.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;

public class ChoiceDialog extends BaseDialog {

    public interface ChoiceListener {
        /**
         * Called when positive button is pressed
         */
        void onPositive();

        /**
         * Called when negative button is pressed
         */
        void onNegative();
    }

    public static class CallbackHolder {

        // The choice listener
        public ChoiceListener listener;

    }

    public CallbackHolder callbacks;

    /**
     * Creates the holder on first use and returns the same instance afterwards, so setListener
     * works before or after showDialog.
     */
    public CallbackHolder obtainCallbacks() {
        if (callbacks != null)
            return callbacks;

        callbacks = new CallbackHolder();
        return callbacks;
    }

    /**
     * Dismisses before notifying; with no holder or no listener set, the tap only dismisses.
     */
    public final boolean onPositiveClick(View view) {
        dismissAnimated();
        if (callbacks != null && callbacks.listener != null)
            callbacks.listener.onPositive();
        return false;
    }


    public final boolean onNegativeClick(View view) {
        dismissAnimated();
        if (callbacks != null && callbacks.listener != null)
            callbacks.listener.onNegative();
        return false;
    }

    /**
     * Set choice listener
     *
     * @param listener Listener
     */
    public void setListener(ChoiceListener listener) {
        obtainCallbacks().listener = listener;
    }

    public void showDialog(Context context) {
        // The context is cast to Activity, so a non-Activity context throws ClassCastException; a
        // finishing Activity gets no dialog at all.
        if (((Activity)context).isFinishing())
            return;

        // Create dialog
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_choice);

        // Setup window
        setupWindow();

        LinearLayout cancelButton = (LinearLayout) dialog.findViewById(R.id.ll_permission_deny);
        LinearLayout settingsButton = (LinearLayout) dialog.findViewById(R.id.ll_permission_setting);


        // The deny row maps to the negative callback and the settings row to the positive one.
        new AlphaTouchListener(cancelButton, true).setTouchFilter(this::onNegativeClick);
        new AlphaTouchListener(settingsButton, true).setTouchFilter(this::onPositiveClick);

        showAnimated();
    }

}
