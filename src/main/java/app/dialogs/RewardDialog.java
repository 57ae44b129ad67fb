/*
 * Shows a reward dialog stating the points earned from referrals: the configured points per
 * invitation times the stored referred count. OK resets the count, notifies the optional listener
 * and closes with animation; cancelling only notifies. createCallback returns a callback that
 * closes the dialog and at once shows a fresh one without animation while the activity is alive.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.norvotix.utils.AppPreferences;

public class RewardDialog extends BaseDialog {

    public final Context context;
    public ListenerHolder holder;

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

    public RewardDialog(Context context) {
        this.dialog = new Dialog(context);
        this.context = context;
    }

    public void dismissDialog() {
        // No null check; the constructor always assigns dialog.
        dialog.dismiss();
    }

    public DismissCallback createCallback() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {

                if (dialog != null && dialog.isShowing())
                    dismissDialog();

                if (!((Activity) context).isFinishing()) {
                    // A fresh Dialog is needed, as the old one already has content and its window
                    // feature set.
                    dialog = new Dialog(context);
                    showDialog(false);
                }
            }
        };
    }

    public ListenerHolder getOrCreateHolder() {
        return holder != null ? holder : (holder = new ListenerHolder());
    }

    public void setListener(Listener l) {
        ListenerHolder.setListener(getOrCreateHolder(), l);
    }

    public void showDialog(boolean animated) {
        if (((Activity) context).isFinishing()) return;

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialog_reward);
        setupWindow();

        // The configured value is parsed as an int; text that is not a number throws
        // NumberFormatException.
        int standardInvitation = Integer.parseInt(new ConfigLoader().getInvitationPoints(context));
        int count = AppPreferences.getReferredCount(context);

        TextView text = dialog.findViewById(ViewIds.invite_message_text);

        // Example: 50 points per invitation and 3 referrals give 150, so the message receives
        // "150" and "3"; a product beyond the int range wraps around.
        int points = standardInvitation * count;

        text.setText(context.getResources().getString(StringIds.dashboard_invite_message, String.valueOf(points), String.valueOf(count)));

        LinearLayout ok = dialog.findViewById(ViewIds.ok_layout);

        new AlphaTouchListener(ok, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                // The count is reset before the listener runs, so anything the listener reads
                // afterwards sees zero.
                AppPreferences.resetReferredCount(context);

                if (holder != null && ListenerHolder.getListener(holder) != null)
                    ListenerHolder.getListener(holder).onAction();

                dismissAnimated();
                return false;
            }
        });

        // Cancelling does not reset the count, so the next show repeats the same numbers.
        dialog.setOnCancelListener(d -> {
            if (holder != null && ListenerHolder.getListener(holder) != null)
                ListenerHolder.getListener(holder).onAction();
        });


        if (animated) {
            showAnimated();
        } else dialog.show();
    }
}
