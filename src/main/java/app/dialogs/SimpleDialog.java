/*
 * Shows a one-button dialog that closes with the BaseDialog animation when the button is tapped.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

public class SimpleDialog extends BaseDialog {

    private final Context context;

    public SimpleDialog(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    /**
     * context must be an Activity, and a finishing one gets no dialog. requestWindowFeature has to
     * run before setContentView, so these steps keep that order.
     */
    public void show() {
        boolean isFinishing = ((Activity) context).isFinishing();
        if (!isFinishing) {
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(ResourceIds3.dialog_simple);

            setupWindow();

            // Despite the local name, this is the dismiss button view, and tapping it closes the
            // dialog.
            LinearLayout root = dialog.findViewById(ResourceIds2.dismiss_button);

            new AlphaTouchListener(root, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    dismissAnimated();
                    return false;
                }
            });
            //Show dialog animated
            showAnimated();
        }
    }
}
