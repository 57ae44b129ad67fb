/*
 * Onboarding step with an email field that asks the hosting AuthActivity to send a password reset.
 * The request is triggered either by the keyboard's Done action or by the reset button. The field
 * is prefilled from prefillEmail, which has to be set before the view is created to take effect.
 */
package onboarding;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.integrity.AlphaTouchListener;
import com.norvotix.R;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppUtils;

import base.BaseFragment;
import base.OnboardingStep;

public class PasswordResetStepFragment extends BaseFragment {

    private EditText emailEditText;
    /**
     * Read only in bindViews; a null or empty value leaves the field as the layout defines it.
     */
    public String prefillEmail;

    private void bindViews(View view) {
        emailEditText = (EditText) view.findViewById(R.id.password_reset_email_edittext);
        if (prefillEmail != null && !prefillEmail.isEmpty()) {
            emailEditText.setText(prefillEmail);
        }
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    requestPasswordReset();
                }
                // Returning false lets the keyboard's default Done handling run after the request.
                return false;
            }
        });

        View resetButton = view.findViewById(R.id.password_reset_button);
        new AlphaTouchListener(resetButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                requestPasswordReset();
                return false;
            }
        });
        // The label is looked up inside the reset button, not in the whole layout.
        TextView buttonText = resetButton.findViewById(R.id.button_text);
        buttonText.setText(R.string.reset_password);
    }

    private void requestPasswordReset() {
        if (getActivity() == null || emailEditText == null) {
            return;
        }
        String email = emailEditText.getText().toString().trim();

        if (getActivity() != null) {
            // Hides the keyboard before handing the email to the host, which must be an
            // AuthActivity or the cast throws.
            AppUtils.hideKeyboard(getActivity(), emailEditText);
            ((AuthActivity) getActivity()).requestPasswordReset(email);
        }
    }

    @Override
    public void onNextClicked() {
        // Both numeric step arguments are -100, as in the sign-in step.
        listener.openStep(new OnboardingStep("onb_password_reset", -100, -100, null, null));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_password_reset, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }
}
