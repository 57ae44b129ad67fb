/*
 * Shows a full-screen exit dialog whose OK control closes it, may open an ActionDialog
 * confirmation, and reports to one optional Listener. showWithState records the state and builds a
 * new Dialog only when the user language setting is nonzero, then reapplies a saved resource
 * Configuration. dismiss closes the current dialog and calls showWithState again with the stored
 * state, so it rebuilds the prompt rather than ending it. Confirming the secondary dialog posts
 * two EventBus events after one second.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.integrity.AlphaTouchListener;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.StyleIds;
import app.resources.ViewIds;
import com.norvotix.utils.AppUtils;
import events.DashboardEvent;
import org.greenrobot.eventbus.EventBus;
import menu.MenuItemSelectedEvent;

public class ExitPrompt {

    public interface Listener {
        void onAction();
    }

    public static class ListenerHolder {
        public Listener listener;

        public static Listener getListener(ListenerHolder h) { return h.listener; }

        public static Listener setListener(ListenerHolder h, Listener l) {
            h.listener = l;
            return l;
        }
    }

    public ListenerHolder holder;

    public final Context context;
    public Dialog dialog;
    public ActionDialog confirmDialog;
    /**
     * A copy of the resource configuration taken while the dialog is built and reapplied at the
     * end of showWithState.
     */
    public Configuration savedConfig;
    /**
     * Last state given to showWithState; dismiss reuses it to rebuild the prompt.
     */
    public int state;



    public ExitPrompt(Context context) {
        this.context = context;
    }

    public ListenerHolder getOrCreateHolder() {
        return holder != null ? holder : (holder = new ListenerHolder());
    }


    public boolean isShowing() {
        return (dialog != null && dialog.isShowing());
    }

    public void dismiss() {
        if (context != null && dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Rebuilds and shows the prompt straight after closing it, using the saved state.
            showWithState(state);
        }
    }

    /**
     * Precondition: showWithState must already have created confirmDialog, since this method only
     * configures and shows it.
     */
    public final void showExitConfirm(Context context) {
        // Show confirmation dialog
        Resources ruse = context.getResources();
        confirmDialog.showSimple(
                ruse.getString(StringIds.exit),
                ruse.getString(StringIds.exit_long_info0),
                ruse.getString(StringIds.exit_long_info1),
                ruse.getString(StringIds.exit_close), true);

        confirmDialog.setActionListeners(new ActionDialog.ActionListener() {
            @Override
            public boolean onConfirm() {
                // Both events are posted 1000 ms after confirmation; both action methods return
                // false.
                Handler dismiss = new Handler();
                dismiss.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new MenuItemSelectedEvent(0L, 2, 0, -1));
                        EventBus.getDefault().post(new DashboardEvent(18));
                    }
                }, 1000L);
                return false;
            }

            @Override
            public boolean onCancel() {
                return false;
            }
        });
    }

    public void showOrDismiss(boolean showDialog, Dialog dialog) {
        try {
            // Does nothing unless the dialog, its window and its decor view all exist.
            if (dialog != null && dialog.getWindow() != null && !(dialog.getWindow().getDecorView() == null)) {
                if (dialog.getWindow() != null) {
                    // The animation style is set on the window attributes before show or dismiss
                    // so that transition uses it.
                    dialog.getWindow().getAttributes().windowAnimations = StyleIds.dialog_animation;
                }
                if (showDialog) {

                    dialog.show();
                } else dialog.dismiss();
            }

        } catch (WindowManager.BadTokenException e) {

        }
    }

    public void setListener(Listener listener) {
        ListenerHolder.setListener(getOrCreateHolder(), listener);
    }


    public void showWithState(int currentState) {

        // Context must be an Activity, as the cast shows.
        if (((Activity) context).isFinishing()) return;

        state = currentState;
        // When the language value is 0 no dialog is built, and dialog and confirmDialog keep
        // whatever they held before.
        if (AppUtils.getUserLanguage(context) != 0) {
            // The copy constructor makes a snapshot, so later changes to the live configuration
            // don't alter savedConfig.
            savedConfig = new Configuration(context.getResources().getConfiguration());
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_exit);

            if (dialog.getWindow() != null) {
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // Full-screen and transparent, so only the layout's own views are drawn.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                View ok = dialog.findViewById(ViewIds.exit_button);

                // Every dismissal reports the action, except the dismiss from the OK tap, which
                // clears this listener and reports the action itself.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (holder != null && ListenerHolder.getListener(holder) != null)
                            ListenerHolder.getListener(holder).onAction();
                    }
                });

                new AlphaTouchListener(ok, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View v) {
                        dialog.setOnDismissListener(null);
                        showOrDismiss(false, dialog);

                        // The confirmation opens only when the activity is not ready and the state
                        // captured for this dialog is not 2; the listener is told either way.
                        if (!AppUtils.isActivityReady(context) && currentState != 2) {
                            showExitConfirm(context);
                        }
                        if (holder != null && ListenerHolder.getListener(holder) != null)
                            ListenerHolder.getListener(holder).onAction();
                        return false;
                    }
                });
                // Created on every build, before showing, so an OK tap always finds a
                // confirmDialog for showExitConfirm.
                confirmDialog = new ActionDialog(context);

                showOrDismiss(true, dialog);
            }
        }
        // Reapplies the snapshot to the context's resources after building.
        context.getResources().updateConfiguration(savedConfig, null);
    }
}
