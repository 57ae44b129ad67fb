/*
 * Shows a title-less option dialog and restyles its list rows so that those matching the given
 * course type and fraction get a framed background, while the others are drawn flat.
 * showWithFraction stores the context and course type in fields and builds a new Dialog, then runs
 * setupWindow and restyles the rows of optionsList. It then wires the close button to
 * dismissAnimated and calls showAnimated last; show makes the same call with a fraction of 1.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;
import androidx.core.content.ContextCompat;

public class HighlightDialog extends BaseDialog {

    public Context context;
    public int courseType;

    public abstract static class Placeholder {
    }

    /**
     * With a fraction of 1, row 2 is never highlighted, row 1 only for courseType -1, and row 3
     * for courseType 5 or 0.
     */
    public void show(Context context, int courseType) {
        showWithFraction(context, courseType, 1f);
    }

    public void showWithFraction(Context context, int courseType, float countFraction) {

        // The cast requires an Activity context; a null or finishing one returns before the fields
        // or the dialog are touched.
        if (context == null || ((Activity) context).isFinishing())
            return;

        this.context = context;
        this.courseType = courseType;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.f_new_main_option_dialog);

        setupWindow();

        View closeButton = dialog.findViewById(R.id.closeButton);
        LinearLayout optionsList = (LinearLayout) dialog.findViewById(R.id.optionsList);

        // One dimension value serves as both margin and padding for every restyled row.
        int padding = context.getResources().getDimensionPixelSize(R.dimen.a_global_ten);

        for (int i = 0; i < optionsList.getChildCount(); i++) {

            // Row 0 is left with its layout styling; each row from index 1 gets one of the two
            // styles below.
            if (i > 0) {

                boolean enabled = false;

                // Example: courseType 0 with countFraction 0.5 enables only row 2, since row 1
                // needs type -1 or a fraction of at most 0 and row 3 needs a fraction of exactly
                // 1; with countFraction 0, rows 1 and 2 both match. Rows past index 7 are never
                // enabled.
                if (i == 1 && (courseType == -1 || countFraction <= 0f))
                    enabled = true;
                else if (i == 2 && (countFraction < 1f && courseType == 0))
                    enabled = true;
                else if (i == 3 && (countFraction == 1f && (courseType == 5 || courseType == 0)))
                    enabled = true;
                else if (i == 4 && courseType == 1)
                    enabled = true;
                else if (i == 5 && courseType == 2)
                    enabled = true;
                else if (i == 6 && courseType == 3)
                    enabled = true;
                else if (i == 7 && courseType == 4)
                    enabled = true;

                // Each child from index 1 must be a ConstraintLayout with LinearLayout params, as
                // both casts below require.
                ConstraintLayout layout = (ConstraintLayout) optionsList.getChildAt(i);

                if (enabled) {

                    layout.setBackground(ContextCompat.getDrawable(context, R.drawable.f_new_main_dialog_layout));

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    params.setMargins(padding, padding, padding, 0);
                    layout.setLayoutParams(params);
                    layout.setPadding(padding, padding, padding, padding);

                } else {

                    // Both branches set background, margins and padding in full, so a row's look
                    // depends only on this call's inputs.
                    layout.setBackground(null);

                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                    params.setMargins(padding, 0, padding, 0);
                    layout.setLayoutParams(params);
                    layout.setPadding(0, padding, 0, 0);
                }
            }
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });

        AlphaTouchListener closeTouchListener = new AlphaTouchListener(closeButton, true);
        closeTouchListener.setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {

                dismissAnimated();
                return false;
            }
        });

        showAnimated();
    }
}
