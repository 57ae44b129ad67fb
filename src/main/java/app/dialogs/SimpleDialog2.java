/*
 * Shows the dialog_simple_2 layout in an untitled dialog whose only control, the setting row,
 * closes it with the animated dismiss; the caller gets no callback.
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

public class SimpleDialog2 extends BaseDialog {

    private boolean onCloseClick(View view) {
        dismissAnimated();
        return false;
    }

    public void showDialog(Context context) {
        // The context must be an Activity; a finishing one gets no dialog.
        if (((Activity) context).isFinishing())
            return;

        // Create dialog
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_simple_2);

        // Setup window
        setupWindow();

        LinearLayout closeButton = (LinearLayout) dialog.findViewById(R.id.ll_permission_setting);
        new AlphaTouchListener(closeButton, true).setTouchFilter(this::onCloseClick);

        showAnimated();
    }

}
