/*
 * Email sign-in step. It binds the email and password fields, a show/hide toggle on the password's
 * end icon, and links back and to password reset. Sign-in is delegated to the hosting
 * AuthActivity, and results return as sticky ActionEvents on the main thread. onMessageEvent maps
 * these to navigation or to refilling the email field. The subscription lasts from onResume to
 * onStop, so events are handled only in that window.
 */
package onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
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

import events.ActionEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import base.BaseFragment;
import base.OnboardingStep;

public class SignInStepFragment extends BaseFragment {

    private EditText emailEditText;
    private EditText passwordEditText;
    /**
     * Chooses which eye icon and transformation the next toggle applies; starts false to match the
     * masked field set in bindViews.
     */
    private boolean passwordVisible = false;

    private void bindViews(View view) {
        View backArrow = view.findViewById(R.id.button_back);
        new AlphaTouchListener(backArrow, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (AppUtils.getSettingValue(getActivity()) == 1) {
                    listener.navigateTo(0);
                } else {
                    listener.navigateTo(0);
                }
                return false;
            }
        });

        TextView forgotPassword = (TextView) view.findViewById(R.id.auth_forgot_password);
        AppUtils.scheduleViewAnimation(getActivity(), forgotPassword, 2);
        new AlphaTouchListener(forgotPassword, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // 22 when the setting value is 1, otherwise 24; these are the same targets as
                // event type 14.
                listener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 22 : 24);
                return false;
            }
        });

        emailEditText = (EditText) view.findViewById(R.id.auth_email_edittext);
        passwordEditText = (EditText) view.findViewById(R.id.auth_password_edittext);
        // Sets the masked state explicitly so it agrees with passwordVisible starting false.
        passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    attemptSignIn();
                }
                return false;
            }
        });

        View buttonLayout = view.findViewById(R.id.auth_buttons);
        View continueButton = buttonLayout.findViewById(R.id.button);
        TextView buttonText = buttonLayout.findViewById(R.id.button_text);
        buttonText.setText(R.string.continue_text);
        new AlphaTouchListener(continueButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                attemptSignIn();
                return false;
            }
        });

        // Touches on the password field are routed to onPasswordTouch for the eye toggle.
        passwordEditText.setOnTouchListener((View.OnTouchListener) this::onPasswordTouch);
    }

    /**
     * Only a finger lift inside the end zone toggles visibility. The zone starts at width minus
     * end padding minus the end icon's width: with width 600, padding 30 and a 48-wide icon, lifts
     * at x 522 or more toggle. Returning true consumes that touch; false passes others on to the
     * field.
     */
    private boolean onPasswordTouch(View view, MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            float touchX = motionEvent.getX();
            float fieldWidth = passwordEditText.getWidth();
            float paddingEnd = passwordEditText.getPaddingEnd();
            // Index 2 of the relative drawables is the end slot; with no end icon the zone is only
            // the padding.
            Drawable eyeDrawable = passwordEditText.getCompoundDrawablesRelative()[2];
            float eyeZoneStart = fieldWidth - paddingEnd - (eyeDrawable != null ? eyeDrawable.getIntrinsicWidth() : 0);

            if (touchX >= eyeZoneStart) {
                if (passwordVisible) {
                    passwordVisible = false;
                    // Both branches set the start and end icons together, keeping the double-arrow
                    // at the start and swapping only the eye.
                    passwordEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.sign_in_double_arrow),
                            null,
                            androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.sign_in_eye),
                            null);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordVisible = true;
                    passwordEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.sign_in_double_arrow),
                            null,
                            androidx.core.content.ContextCompat.getDrawable(getActivity(), R.drawable.sign_in_eye_slash),
                            null);
                    // HideReturnsTransformationMethod shows the typed characters plainly.
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Places the caret at the end of the text after the transformation changes.
                passwordEditText.setSelection(passwordEditText.getText().length());
                return true;
            }
        }
        return false;
    }

    private void attemptSignIn() {
        if (getActivity() != null && emailEditText != null && passwordEditText != null) {
            AppUtils.hideKeyboard(getActivity(), emailEditText);
            String email = emailEditText.getText().toString().trim();
            // The password is not trimmed, unlike the email, so leading and trailing spaces stay
            // part of it.
            String password = passwordEditText.getText().toString();
            ((AuthActivity) getActivity()).signInWithEmail(1, email, password);
        }
    }

    @Override
    public void onNextClicked() {
        listener.openStep(new OnboardingStep("onb_sign_in", -100, -100, null, null));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_email_sign_in, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        bindViews(view);
    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume can follow a pause without a stop in between, and EventBus throws if an already
        // registered subscriber registers again.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Because the subscription is sticky, the latest sticky ActionEvent is delivered on
     * registration, so a result posted while stopped still arrives on the next resume.
     */
    @Subscribe(
            threadMode = ThreadMode.MAIN,
            sticky = true)
    public void onMessageEvent(ActionEvent event) {
        if (event == null) {
            return;
        }
        int actionType = event.getType();
        switch (actionType) {
            case 2:
                // Type 2 navigates when the status is 1, or when the user is signed in: a new
                // account has no cloud data, so its sync reports 0.
                if (getActivity() != null && (event.getStatus() == 1 || ((AuthActivity) getActivity()).isSignedIn())) {
                    // 21 when the setting value is 1, otherwise 23.
                    listener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 21 : 23);
                }
                break;
            case 3:
                // Navigation is requested first, then the email field is filled when the event
                // carries text; 19 when the setting value is 1, otherwise 21.
                listener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 19 : 21);
                if (emailEditText != null && event.getText() != null) {
                    emailEditText.setText(event.getText());
                }
                break;
            case 14:
                // Same targets as the forgot-password link.
                listener.navigateTo(AppUtils.getSettingValue(getActivity()) == 1 ? 22 : 24);
                break;
            // Type 7 only refills the email field without navigating; types not listed here are
            // ignored.
            case 7:
                if (emailEditText != null && event.getText() != null) {
                    emailEditText.setText(event.getText());
                }
                break;
        }
    }
}
