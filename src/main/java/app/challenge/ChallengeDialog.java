/*
 * Builds a small challenge dialog entirely in code: a title, a text and one or two buttons whose
 * texts depend on mode. The caller sets the listener, then calls showDialog, which stores the mode
 * before showing so onCreateView picks the right strings. The mode is also written to the saved
 * state and restored in onCreate for a recreated dialog. The answered flag lets only one listener
 * callback fire per showing, whether the user tapped a button or cancelled.
 */
package app.challenge;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.norvotix.R;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * The daily challenge dialog. Mode 1 (dashboard, PromoManager.showGameDialog): today's challenge
 * is ready; "start" calls onStart (the dashboard opens the game), "close" onClose. Mode 2 (the
 * light bolt of the challenge game's toolbar): how the game is played; its button calls onConfirm.
 * A back press or a tap outside counts as close / cancel. Showing mode 1 records
 * AppPreferences.setChallengeDialogState(1).
 */
public class ChallengeDialog extends DialogFragment {

    /** The dashboard's listener (mode 1). */
    public interface ChallengeListener {
        void onClose();

        void onStart();
    }

    /** The game's listener (mode 2): confirm = start, cancel = close. */
    public interface Listener extends ChallengeListener {
        void onConfirm();

        void onCancel();

        /**
         * Routes the dialog's onStart call to onConfirm, so the dialog only ever calls
         * ChallengeListener methods whatever the listener type.
         */
        @Override
        default void onStart() {
            onConfirm();
        }

        @Override
        default void onClose() {
            onCancel();
        }
    }

    public ChallengeListener listener;
    /**
     * 1 shows the invitation with start and close buttons; any other value shows the rules text
     * with a single OK button.
     */
    public int mode = 1;
    /**
     * Set by either button before dismissing, so a later cancel callback does not report close a
     * second time.
     */
    public boolean answered = false;

    public void setListener(ChallengeListener listener) {
        this.listener = listener;
    }

    /** Shows the dialog in a mode (1 invitation, 2 rules). */
    public void showDialog(FragmentManager manager, int mode) {
        this.mode = mode;
        // The mode is stored even when the show is skipped; showing after the state is saved would
        // throw in the FragmentManager, so the request is dropped instead.
        if (manager == null || manager.isStateSaved()) return;
        // The tag includes the mode, so each mode can be found separately by tag.
        show(manager, "challenge_dialog_" + mode);
    }

    public void show(FragmentManager manager, int mode) {
        showDialog(manager, mode);
    }

    public void dismissDialog() {
        if (isAdded()) {
            // Allows dismissal even after the state is saved; isAdded avoids acting on a dialog
            // never shown or already removed.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mode = savedInstanceState.getInt("mode", mode);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("mode", mode);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title bar, so only the built content is visible.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int pad = AppUtils.dpToPixels(16);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setTag("challenge_dialog");

        TextView title = new TextView(getContext());
        title.setText(mode == 1 ? R.string.challenge_dialog_title : R.string.challenge_dialog_rules_title);
        title.setTag("challenge_dialog_title");
        root.addView(title);

        TextView text = new TextView(getContext());
        text.setText(mode == 1 ? R.string.challenge_dialog_text : R.string.challenge_dialog_rules_text);
        text.setTag("challenge_dialog_text");
        root.addView(text);

        Button confirm = new Button(getContext());
        confirm.setText(mode == 1 ? R.string.challenge_dialog_start : R.string.challenge_dialog_ok);
        confirm.setTag("challenge_dialog_start");
        confirm.setOnClickListener(v -> {
            answered = true;
            // The dialog is dismissed first, then the listener is told; with no listener the
            // button just closes it.
            dismissDialog();
            if (listener != null) listener.onStart();
        });
        root.addView(confirm);

        if (mode == 1) {
            Button close = new Button(getContext());
            close.setText(R.string.challenge_dialog_close);
            close.setTag("challenge_dialog_close");
            close.setOnClickListener(v -> {
                answered = true;
                dismissDialog();
                if (listener != null) listener.onClose();
            });
            root.addView(close);
            if (getContext() != null) {
                // Recorded each time the mode 1 view is built, including after a recreation, not
                // only on the first showing.
                AppPreferences.setChallengeDialogState(getContext(), 1, false);
            }
        }
        return root;
    }

    @Override
    public void onCancel(@NonNull android.content.DialogInterface dialog) {
        super.onCancel(dialog);
        // A back press or an outside tap is reported as close once, unless a button has already
        // answered.
        if (!answered) {
            answered = true;
            if (listener != null) listener.onClose();
        }
    }
}
