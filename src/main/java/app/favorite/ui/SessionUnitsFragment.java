/*
 * Builds a RadioGroup with one button per size in SIZES and checks the saved size. Picking a
 * button runs choose, which writes the size, tells the callback and removes the sheet.
 * getSessionSize is static, so other code reads the same preference without an instance.
 */
package app.favorite.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Sheet (tag "favoriteUnitsPerSession") that sets how many words and phrases one practice
 * session of a favourite list holds. The choice is kept under {@link #KEY_SESSION_SIZE} in the
 * app's "favorite_settings" preferences, where ConfigLoader.loadConfig takes TipInfo.itemLimit
 * from; choosing a size saves it, tells the SessionCallback and closes the sheet.
 */
public class SessionUnitsFragment extends Fragment {

    public static final String PREFERENCES = "favorite_settings";
    public static final String KEY_SESSION_SIZE = "favorite_session_size";
    /**
     * The sizes offered; a saved value not in this list leaves every button unchecked.
     */
    public static final int[] SIZES = {10, 20, 30, 50};

    public interface SessionCallback {
        void onSessionChanged();
    }

    public SessionCallback sessionCallback;

    public void setSessionCallback(SessionCallback callback) {
        this.sessionCallback = callback;
    }

    /** The saved session size, or fallback when none was chosen. */
    public static int getSessionSize(Context context, int fallback) {
        // When the key was never written, fallback is returned.
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(KEY_SESSION_SIZE, fallback);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);
        root.setClickable(true);
        RadioGroup group = new RadioGroup(getContext());
        // -1 matches no size, so before the first choice no button is checked.
        int current = getSessionSize(requireContext(), -1);
        for (int size : SIZES) {
            RadioButton button = new RadioButton(getContext());
            button.setText(String.valueOf(size));
            // Each button needs a unique id, so the RadioGroup can track the checked one and the
            // listener can find it with findViewById.
            button.setId(View.generateViewId());
            button.setTag(size);
            group.addView(button);
            // The preset is checked before the listener is attached, so it does not run choose.
            if (size == current) button.setChecked(true);
        }
        group.setOnCheckedChangeListener((g, checkedId) -> {
            View checked = g.findViewById(checkedId);
            // The size comes from the tag, not the label; e.g. the third button gives 30.
            if (checked != null && checked.getTag() instanceof Integer) choose((Integer) checked.getTag());
        });
        root.addView(group);
        return root;
    }

    public void choose(int size) {
        SharedPreferences preferences = requireContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // apply writes to disk later, but the preferences in memory change at once, so
        // getSessionSize called from the callback already returns the new size.
        preferences.edit().putInt(KEY_SESSION_SIZE, size).apply();
        if (sessionCallback != null) sessionCallback.onSessionChanged();
        // The sheet closes right after the choice, and only if it is still added.
        if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
