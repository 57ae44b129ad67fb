/*
 * Shows a text-entry dialog whose submit paths hand the trimmed text, together with the dialog
 * itself, to one SubmitListener held in a lazily created InputHolder. Submitting never dismisses:
 * the listener decides, using showLoading, hideLoading and dismissDialog on the owner it receives.
 * showLoading expects showInput to have run first, since it looks up views set by that call.
 */
package app.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.integrity.AlphaTouchListener;
import app.resources.LayoutIds;
import app.resources.ViewIds;
import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.utils.AppUtils;

public class InputDialog extends BaseDialog {

    private final Context context;
    /**
     * Lives as long as this object, so a listener set before showInput is found by every handler.
     */
    private InputHolder holder;

    public InputDialog(Context context) {
        dialog = new Dialog(context);
        this.context = context;
    }

    public void setListener(SubmitListener listener) {
        getHolder().listener = listener;
    }

    public InputHolder getHolder() {
        if (holder != null) {
            return holder;
        }
        return holder = new InputHolder();
    }

    public void showInput() {
        // The context must be an Activity; a finishing one gets no dialog.
        if (((Activity) context).isFinishing()) {
            return;
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutIds.dialog_input);
        setupWindow();

        final EditText editText = dialog.findViewById(ViewIds.edit_text_input);
        final View close_dialog = dialog.findViewById(ViewIds.close_dialog);
        final View button_reset_password_submit = dialog.findViewById(ViewIds.button_reset_password_submit);

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; returning false lets the editor's default handling
                // proceed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    if (holder != null && holder.listener != null) {
                        holder.listener.onSubmit(InputDialog.this, editText.getText().toString().trim());
                    }
                }
                return false;
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int i, KeyEvent keyEvent) {
                // Back is handled on key release and consumed, closing with the animation instead
                // of the default cancel.
                if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        dismissAnimated();
                        return true;
                    }
                }
                return false;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Empty text fades the submit button to 0.7 alpha over 300 ms, and any text
                // restores 1; the submit handler itself does not check for empty text.
                if (editText.getText().toString().isEmpty()) {
                    button_reset_password_submit.animate().alpha(0.7f).setDuration(300).start();
                } else {
                    button_reset_password_submit.animate().alpha(1).setDuration(300).start();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        new AlphaTouchListener(button_reset_password_submit, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // Submits whatever text is present, empty included, and leaves the dialog open.
                if (holder != null && holder.listener != null) {
                    holder.listener.onSubmit(InputDialog.this, editText.getText().toString().trim());
                }

                return false;
            }
        });

        new AlphaTouchListener(close_dialog, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                dismissAnimated();
                return false;
            }
        });

        showAnimated();
    }

    public void showLoading() {
        if (dialog == null) {
            return;
        }

        LottieAnimationView loading_data = dialog.findViewById(ViewIds.loading_data);
        final View linear_main_content = dialog.findViewById(ViewIds.linear_main_content);
        final View button_reset_password_submit = dialog.findViewById(ViewIds.button_reset_password_submit);

        // INVISIBLE keeps the content's space, so the dialog does not resize while loading.
        linear_main_content.setVisibility(View.INVISIBLE);

        // Set directly rather than animated, so the dimming is immediate; hideLoading fades it
        // back over 300 ms.
        button_reset_password_submit.setAlpha(0.7f);
        // The animation asset is chosen by theme: the dark variant when AppUtils reports a dark
        // theme.
        String lottieConfig = AppUtils.isDarkTheme(context) ? "loading_data_general_dark.json" : "loading_data_general.json";
        loading_data.setAnimation(lottieConfig);
        loading_data.setVisibility(View.VISIBLE);
        loading_data.playAnimation();
    }

    public void hideLoading() {
        if (dialog == null) {
            return;
        }

        final View linear_main_content = dialog.findViewById(ViewIds.linear_main_content);
        LottieAnimationView loading_data = dialog.findViewById(ViewIds.loading_data);
        final View button_reset_password_submit = dialog.findViewById(ViewIds.button_reset_password_submit);

        // Each view is null-checked, so calling this before showInput or twice does not throw.
        if (button_reset_password_submit != null) {
            button_reset_password_submit.animate().alpha(1).setDuration(300).start();
        }
        if (linear_main_content != null) {
            linear_main_content.setVisibility(View.VISIBLE);
        }
        if (loading_data != null) {
            loading_data.setVisibility(View.INVISIBLE);
            loading_data.cancelAnimation();
        }
    }

    public void dismissDialog() {
        // Available to the listener through the owner passed to onSubmit; it dismisses without
        // animation.
        dialog.dismiss();
    }

    public interface SubmitListener {
        void onSubmit(InputDialog owner, String text);
    }

    public static class InputHolder {
        SubmitListener listener;
    }
}
