/*
 * Shows a two-button prompt about rating the app, with a mode that selects which rate state is
 * saved. showContent builds the view. Cancel and the postpone button record the rate state, and
 * the postpone button also schedules an in-app check after ten days of absence; the other button
 * opens the store listing. Every path notifies the single PostponeListener held in a lazily made
 * PostponeHolder. createReopener rebuilds the dialog unanimated.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.endgame.InAppNotifications;
import app.integrity.AlphaTouchListener;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

public class PostponeDialog extends BaseDialog {

    private final Context context;
    private final int mode;
    private PostponeHolder holder;

    public PostponeDialog(Context context, int mode) {
        dialog = new Dialog(context);

        this.context = context;
        this.mode = mode;
    }

    public void setListener(PostponeListener listener) {
        getHolder().listener = listener;
    }

    public final PostponeHolder getHolder() {
        if (holder != null) {
            return holder;
        }
        return holder = new PostponeHolder();
    }

    public void showContent(boolean animated) {

        if (!((Activity) context).isFinishing()) {
            // setDismissable(false) runs on every build, including rebuilds from reopen.
            setDismissable(false);

            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_postpone);

            setupWindow();

            LinearLayout linear_remind_tomorrow = dialog.findViewById(ViewIds.linear_remind_tomorrow);
            LinearLayout linear_postpone_rate = dialog.findViewById(ViewIds.linear_postpone_rate);

            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    // Saved for this mode on every cancel; mode 100 also sets the general rate
                    // state.
                    AppPreferences.setRateAppStateFor(context, mode);

                    if (mode == 100) {
                        AppPreferences.setRateAppState(context);
                    }

                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                }
            });

            new AlphaTouchListener(linear_remind_tomorrow, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // This button opens the store listing after dismissal and records no rate
                    // state, unlike the other button and cancel.
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                    dismissAnimated();
                    reportDialogOpened();
                    return false;
                }
            });

            new AlphaTouchListener(linear_postpone_rate, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                    dismissAnimated();
                    // Here the listener runs before the state is saved, the reverse of the cancel
                    // path.
                    AppPreferences.setRateAppStateFor(context, mode);

                    if (mode == 100) {
                        AppPreferences.setRateAppState(context);
                    }

                    InAppNotifications notifications = new InAppNotifications();
                    // 10 * 24 * 60 * 60 * 1000 = 864,000,000 ms, ten days, which fits in an int; a
                    // span of 25 days would overflow the int arithmetic before reaching the call.
                    notifications.checkReturnAfterAbsence(context, 10 * 24 * 60 * 60 * 1000);
                    return false;
                }
            });

            if (animated) {
                showAnimated();
            } else {
                dialog.show();
            }
        }
    }

    private void reportDialogOpened() {
        // The log call happens only when the context is an AuthActivity; the store listing opens
        // for any context.
        if (context instanceof AuthActivity) {
            ((AuthActivity) context).logRateApp("Dialog");
        }
        AppUtils.openStoreListing(context);
    }

    private void dismissDialog() {
        dialog.dismiss();
    }

    public interface PostponeListener {
        void onAction();
    }

    public static class PostponeHolder {
        PostponeListener listener;
    }

    public DismissCallback createReopener() {
        return new DismissCallback() {
            @Override
            public void reopen() {
                if (dialog != null && dialog.isShowing()) {
                    // Plain dismiss before a fresh Dialog replaces the one that already has
                    // content.
                    dismissDialog();
                }
                if (!((Activity) context).isFinishing()) {
                    dialog = new Dialog(context);
                    showContent(false);
                }
            }
        };
    }

}
