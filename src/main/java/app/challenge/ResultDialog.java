/*
 * Shows a result dialog whose text is built from the first two player names given by
 * ChallengeRepository, with two buttons and a cancel path that each report to one optional
 * Callback. setListener stores the callback in a CallbackHolder created on first use, and every
 * handler null-checks that holder, so showing the dialog needs no listener. display rebuilds the
 * content on the inherited dialog field each time it runs. The DismissCallback from createCallback
 * swaps in a new Dialog and calls display(false) again while the Activity is still running.
 */
package app.challenge;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import app.dialogs.BaseDialog;
import app.dialogs.DismissCallback;
import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import com.norvotix.widgets.textview.TextViewCustom;

public class ResultDialog extends BaseDialog {
    /**
     * Cast to Activity in display and in the dismiss callback, so it must be an Activity instance.
     */
    public final Context context;
    public CallbackHolder helper;

    public interface Callback {
        void onShare();

        void onClose();
    }

    public static class CallbackHolder {
        public Callback listener;

        public CallbackHolder() {}
    }

    public DismissCallback createCallback() {
        return new DismissCallback() {
            @Override
            public void onDismiss() {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Unlike display, this path does not null-check context; a new Dialog is built
                // before redisplaying, so the dismissed one is not reused.
                if (!((Activity) ResultDialog.this.context).isFinishing()) {
                    ResultDialog.this.dialog = new Dialog(ResultDialog.this.context);
                    ResultDialog.this.display(false);
                }
            }
        };
    }

    /**
     * helper stays null until this runs, which is why every handler checks both helper and its
     * listener.
     */
    public CallbackHolder getOrCreateHelper() {
        if (helper != null) {
            return helper;
        }
        helper = new CallbackHolder();
        return helper;
    }

    public ResultDialog(Context context) {
        this.context = context;
        this.dialog = new Dialog(context);
    }

    public void setListener(Callback callback) {
        getOrCreateHelper().listener = callback;
    }

    public void showDialog() {
        display(true);
    }

    public void display(boolean animated) {
        Context currentContext = this.context;
        if (currentContext != null && !((Activity) currentContext).isFinishing()) {
            this.dialog.requestWindowFeature(1);
            this.dialog.setContentView(ResourceIds3.resultDialogLayout);
            setupWindow();

            ChallengeRepository repository = new ChallengeRepository();
            String[] names = repository.getPlayerNames();

            final View okView = this.dialog.findViewById(ResourceIds2.primaryButton);
            final View cancelView = this.dialog.findViewById(ResourceIds2.secondaryButton);
            TextViewCustom resultText = this.dialog.findViewById(ResourceIds2.resultText);

            // Needs getPlayerNames to return at least two entries; fewer throws
            // ArrayIndexOutOfBoundsException before any handler is attached.
            resultText.setTextHtml(this.context.getResources().getString(ResourceIds4.resultTextFormat, names[0], names[1]));

            new AlphaTouchListener(okView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    // Dismissal starts before onShare is called, so the listener runs while the
                    // dialog is already closing.
                    dismissAnimated();
                    if (!(helper == null || helper.listener == null)) {
                        helper.listener.onShare();
                    }

                    return false;
                }
            });

            new AlphaTouchListener(cancelView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    dismissAnimated();
                    if (!(helper == null || helper.listener == null)) {
                        helper.listener.onClose();
                    }
                    return false;
                }
            });

            // Back press or a touch outside cancels without going through the buttons; it still
            // reports onClose, but skips dismissAnimated.
            this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    if (!(helper == null || helper.listener == null)) {
                        helper.listener.onClose();
                    }
                }
            });

            // The redisplay from createCallback passes false and so uses plain show instead of
            // showAnimated.
            if (animated) {
                showAnimated();

            } else {
                this.dialog.show();
            }
        }
    }
}
