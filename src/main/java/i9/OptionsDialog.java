/*
 * Builds a one-button dialog on the shared action-dialog layout and reports its end exactly once.
 * show() fills the layout and wires two exits. One is the button, which starts the animated
 * dismissal and notifies at once. The other is the dialog's dismiss listener, which notifies when
 * the window goes away. The finished flag turns whichever exit comes second into a no-op. The
 * listener is read only when an exit happens, so it must be set before then to be told.
 */
package i9;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvotix.R;
import com.norvotix.widgets.textview.TextViewCustom;

import app.dialogs.BaseDialog;
import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

/**
 * The congratulation FindPairsFragment shows when every pair is found: it names the reward the
 * fragment has booked (20 flowers, 40 bees, 1 + 1 hints) and has one button. Closing it in any
 * way calls DialogFinishedListener.onFinished once.
 */
public class OptionsDialog extends BaseDialog {

    public interface DialogFinishedListener {
        void onFinished();
    }

    public final Activity activity;
    public DialogFinishedListener finishedListener;
    /**
     * Set by the first notifyFinished and never reset, so one instance reports at most one finish.
     */
    public boolean finished = false;

    public OptionsDialog(Activity activity) {
        this.activity = activity;
        this.dialog = new Dialog(activity);
    }

    public void setOnFinishedListener(DialogFinishedListener listener) {
        this.finishedListener = listener;
    }

    public void show() {
        // A missing or finishing activity gets no dialog; then neither exit is ever wired, so
        // onFinished is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The platform accepts requestWindowFeature only before content is set, so show() works
        // once per instance.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceIds3.dialog_action);
        setupWindow();

        TextViewCustom title = dialog.findViewById(ResourceIds2.title_text);
        TextViewCustom description = dialog.findViewById(ResourceIds2.description_text);
        View okButton = dialog.findViewById(ResourceIds2.second_button);
        TextView okText = dialog.findViewById(ResourceIds2.second_button_text);
        // One button only: the first one of the layout stays hidden.
        View otherButton = dialog.findViewById(ResourceIds2.first_button);
        if (otherButton != null) {
            otherButton.setVisibility(View.GONE);
        }

        title.setText(activity.getString(R.string.games2_find_pairs_done_title));
        // The two format arguments are the flower and bee counts of the reward (20 and 40); the
        // string resource decides where they appear.
        description.setText(activity.getString(R.string.games2_find_pairs_done_text, 20, 40));
        okText.setText(activity.getString(R.string.games2_find_pairs_done_ok));

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                notifyFinished();
            }
        });

        // The button notifies here as well as through the dismiss listener; whichever runs first
        // reaches the listener and the other is dropped by the finished flag.
        new AlphaTouchListener(okButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                dismissAnimated();
                notifyFinished();
                return false;
            }
        });

        showAnimated();
    }

    /**
     * Only the first call reaches the listener; a listener set after that first call is never
     * told.
     */
    private void notifyFinished() {
        if (!finished) {
            finished = true;
            if (finishedListener != null) {
                finishedListener.onFinished();
            }
        }
    }
}
