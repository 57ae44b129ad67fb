/*
 * Shows a small undimmed dialog holding a saved hint at a given screen position, and closes it on
 * request. show stores the position and level in fields before showing, and onCreateDialog and
 * onCreateView read them later, so they must be set first. onCreateView looks up the level's word,
 * loads the hint saved for it and reports it through the callback. release dismisses the dialog
 * and always reports the release, even when nothing was shown.
 */
package app.challenge;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

/**
 * The hint bubble of the daily challenge: shown while the hint indicator beside the board is held
 * down (show), closed when it is let go (release). It shows the hint saved for the word
 * (AppPreferences.getChallengeHint, written by ChallengeFragment after the fourth row), placed at
 * the indicator (top margin, right margin of the board).
 */
public class TouchHandler extends DialogFragment {

    /** Optional notifications; both do nothing by default. */
    public interface Callback {
        default void onShown(String hint) {
        }

        default void onReleased() {
        }
    }

    public Callback callback;
    public int topMargin;
    public int rightMargin;
    public int level;
    public int row;
    public String hint = "";

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /** Shows the bubble for challenge (word id) level, at the board row the game is on. */
    public void show(FragmentManager manager, int topMargin, int rightMargin, int level, int row) {
        this.topMargin = topMargin;
        this.rightMargin = rightMargin;
        this.level = level;
        this.row = row;
        // Showing after the host saved its state would throw, so the call quietly does nothing
        // then, though the fields are still updated.
        if (manager == null || manager.isStateSaved()) return;
        show(manager, "challenge_hint");
    }

    /** Closes the bubble (the indicator was let go). */
    public void release() {
        if (isAdded()) {
            // Allowing state loss lets the bubble close even after the host saved its state.
            dismissAllowingStateLoss();
        }
        if (callback != null) callback.onReleased();
    }

    public final String loadHint() {
        // Any missing piece (no context, no word for the level, no saved hint) yields an empty
        // string, so the shown text is never null.
        if (getContext() == null) return "";
        String word = new ChallengeRepository().getWord(getContext(), level);
        String saved = word != null ? AppPreferences.getChallengeHint(getContext(), level, word) : null;
        return saved != null ? saved : "";
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // With END gravity x is measured in from the right edge, so rightMargin and topMargin
            // act as offsets from the top right corner.
            params.gravity = Gravity.TOP | Gravity.END;
            params.x = rightMargin;
            params.y = topMargin;
            window.setAttributes(params);
            // Clearing the dim flag keeps the board behind the bubble at full brightness.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The hint is read afresh each time the view is built, so a newly saved hint appears the
        // next time the bubble opens.
        hint = loadHint();
        TextView text = new TextView(getContext());
        int pad = AppUtils.dpToPixels(12);
        text.setPadding(pad, pad, pad, pad);
        text.setText(hint);
        text.setTag("challenge_hint_text");
        if (callback != null) callback.onShown(hint);
        return text;
    }
}
