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
import app.integrity.PlacementTest;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;

/**
 * Dialog that shows the value returned by {@link PlacementTest#getDifficulty()}
 * in a formatted text. Tapping the container notifies the listener and closes the dialog.
 *
 * @see BaseDialog
 */
public class StatsDialog extends BaseDialog {

    /** Context provided during construction */
    public final Context context;

    /** Holder of the listener for the dismiss (tapped anywhere) action. */
    public StatsListenerHolder callbacks;

    /**
     * Creates the stats dialog with the given context.
     *
     * @param context Context (typically the game activity)
     */
    public StatsDialog(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    /**
     * Creates a {@link DismissCallback} that closes the stats dialog if it is showing
     * and shows it again in a new window.
     *
     * @return DismissCallback that reshows the dialog when called
     */
    public DismissCallback createCallback() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {

                // The running dialog slides out with animation. A fresh Dialog is then built and
                // shown at once, without an entrance animation.
                if (dialog != null && dialog.isShowing()) {
                    dismissAnimated();
                }

                if (!((Activity) context).isFinishing()) {
                    // A new Dialog is needed because showDialog requests a window feature, which
                    // must precede setting content.
                    dialog = new Dialog(context);
                    showDialog(false);
                }
            }
        };
    }

    /**
     * Returns the listener holder, creating it on first use.
     *
     * @return The {@link StatsListenerHolder}
     */
    public final StatsListenerHolder getCallbacks() {
        if (callbacks != null)
            return callbacks;
        else {
            callbacks = new StatsListenerHolder();
            return callbacks;
        }
    }

    /**
     * Notifies the bound listener.
     */
    private void startGame() {
        // Throws if no listener is bound; both callers check callbackListener first.
        getCallbacks().callbackListener.onDismiss();
    }

    /**
     * Assigns a dismiss listener to respond to dialog interactions,
     * replacing any previous one.
     *
     * @param listener The StatsCallback implementation to be triggered on dismiss actions
     */
    public void setOnDismissListener(StatsCallback listener) {
        getCallbacks().callbackListener = listener;
    }

    /**
     * Container for the dialog's dismiss listener.
     *
     * <p>Created lazily by {@link #getCallbacks()}.</p>
     */
    public static class StatsListenerHolder {
        /** The currently bound dismiss listener */
        public StatsCallback callbackListener;
    }

    /**
     * Callback interface for dismiss events.
     *
     * <p>Implemented by the caller to respond when the user taps anywhere on the screen.</p>
     */
    public interface StatsCallback {
        /** Called when the user taps anywhere to dismiss the screen */
        void onDismiss();
    }

    /**
     * Displays the stats dialog with the current value from {@link PlacementTest}.
     *
     * @param open {@code true} to play entrance animation, {@code false} to show instantly
     */
    public void showDialog(boolean open) {
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(Layouts.dialog_stats);
            setupWindow();


            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancel only notifies the listener. The system cancel has already closed the
                    // dialog, so no animated dismiss is added.
                    if (callbacks != null && callbacks.callbackListener != null)
                        startGame();
                }
            });

            LinearLayout container = dialog.findViewById(Ids.stats_container);
            AlphaTouchListener alphaTouchListener = new AlphaTouchListener(container, true);
            alphaTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // The listener fires before the dismiss animation starts. A tap with no
                    // listener bound just closes the dialog.
                    if (callbacks != null && callbacks.callbackListener != null)
                        startGame();
                    dismissAnimated();
                    return false;
                }
            });

            TextView level = dialog.findViewById(Ids.stats_level_text);


            // The difficulty is read on every show, so a reshown dialog reflects the current
            // value.
            int diff = PlacementTest.getInstance(context).getDifficulty();


            level.setText(context.getString(Strings.stats_level, String.valueOf(diff)));


            if (open)
                showAnimated();
            else
                dialog.show();
        }
    }
}
