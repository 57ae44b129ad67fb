/*
 * Shows a one-button info message formatted with a ConfigLoader postfix, and marks the referral
 * through ReferralManager while building it. Both the OK button and cancel call onAction on the
 * listener in a lazily made InfoHolder; only the OK path calls dismissAnimated. createReopener
 * dismisses any showing dialog and rebuilds it unanimated.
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
import app.integrity.ConfigLoader;
import app.integrity.ReferralManager;
import app.resources.LayoutIds;
import app.resources.StringIds;
import app.resources.ViewIds;
import com.norvotix.widgets.textview.TextViewCustom;

public class ReferralInfoDialog extends BaseDialog {

    private final Context context;
    private InfoHolder holder;

    public ReferralInfoDialog(Context context) {
        dialog = new Dialog(context);

        this.context = context;
    }

    public void setListener(InfoListener listener) {
        getHolder().listener = listener;
    }

    public InfoHolder getHolder() {
        if (holder != null) {
            return holder;
        }
        return holder = new InfoHolder();
    }

    public void showContent(boolean animated) {

        // The context must be an Activity; for a finishing one nothing is built and markReferred
        // is not called.
        if (!((Activity) context).isFinishing()) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(LayoutIds.dialog_referral_info);

            setupWindow();

            ConfigLoader configLoader = new ConfigLoader();
            String postfix = configLoader.getPostfix(context);

            TextViewCustom textViewCustom = dialog.findViewById(ViewIds.text_info_message);
            // The message format takes one argument, the postfix.
            String text = context.getResources().getString(StringIds.info_message_format, postfix);

            textViewCustom.setText(text);

            LinearLayout linear_ok_button = dialog.findViewById(ViewIds.linear_ok_button);

            ReferralManager referralManager = new ReferralManager();
            // Runs before the dialog is shown and regardless of any tap, so the mark is set even
            // if the user cancels; every reopen calls it again.
            referralManager.markReferred(context);

            new AlphaTouchListener(linear_ok_button, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                    dismissAnimated();
                    return false;
                }
            });

            // Cancel and OK report the same onAction, so the listener cannot tell them apart.
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onAction();
                    }
                }
            });

            // reopen always takes the non-animated branch.
            if (animated) {
                showAnimated();
            } else {
                dialog.show();
            }
        }
    }

    public void dismissDialog() {
        dialog.dismiss();
    }

    public interface InfoListener {
        void onAction();
    }

    public static class InfoHolder {
        InfoListener listener;
    }

    public DismissCallback createReopener() {
        return new DismissCallback() {
            @Override
            public void reopen() {
                if (dialog != null && dialog.isShowing()) {
                    // Plain dismiss of the old window; a fresh Dialog is needed since the old one
                    // already holds its content.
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
