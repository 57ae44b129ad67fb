/*
 * Single-field entry screen. The field starts with presetName, and the keyboard's done action or
 * the done button sends the trimmed text to AuthActivity.requestPasswordReset after hiding the
 * keyboard. The back row closes the screen through replaceFragmentWithTransition. The layout is
 * mirrored right-to-left when AppUtils.isPaidCourse is true for the saved language id.
 */
package app.auth2;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppUtils;

public class NameEditFragment extends Fragment {
    public EditText nameInput;
    /**
     * Set through setPresetName before the view is created; a null or empty value leaves the field
     * as inflated.
     */
    public String presetName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_name_edit, container, false);

        // Only the root's direction is set here; child views that inherit their layout direction
        // follow it.
        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity()))) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
    }

    private void bindViews(View view) {
        nameInput = view.findViewById(R.id.name_input);
        if (presetName != null && !presetName.isEmpty()) {
            nameInput.setText(presetName);
        }

        nameInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    submitName();
                }

                // Returning false leaves the action unconsumed, so the editor's default handling
                // for done still runs after submitName.
                return false;
            }
        });

        View doneInput = view.findViewById(R.id.button_done);

        RelativeLayout exitInput = view.findViewById(R.id.back);
        exitInput.setOnClickListener(view1 -> closeInput());

        new AlphaTouchListener(doneInput, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                submitName();
                return false;
            }
        });

        TextView title = view.findViewById(R.id.title);
        title.setText(R.string.edit_field_name);
    }

    public final void submitName() {
        if (getActivity() != null && nameInput != null) {
            // The text is trimmed, so "  abc " becomes "abc". Blank input is still passed on as an
            // empty string.
            final String value = nameInput.getText().toString().trim();
            if (getActivity() != null) {
                AppUtils.hideKeyboard(getActivity(), nameInput);
                ((AuthActivity)getActivity()).requestPasswordReset(value);
            }
        }
    }

    public final void closeInput() {
        if (getActivity() != null) {
            AppUtils.replaceFragmentWithTransition(getActivity(), this);
        }
    }

    public void setPresetName(String presetName) {
        this.presetName = presetName;
    }
}
