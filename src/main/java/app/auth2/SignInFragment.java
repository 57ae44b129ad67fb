/*
 * Builds and drives an email sign-in form. onCreate reads the email and caller flag from the
 * arguments, onViewCreated binds the views and fills the form through refreshState, and the submit
 * button or the keyboard's done action hands the typed values to the hosting AuthActivity. The
 * email and password field references are shared by every method. They are null before the view
 * exists and after onDestroyView, which is why the public entry points check them first.
 * ActionEvent delivery runs only between onResume and onStop, and an orientation change rebuilds
 * the layout in place, carrying the typed text over.
 */
package app.auth2;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.norvotix.R;
import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;
import app.resources.ResourceIds;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ActionEvent;

/**
 * Email sign-in screen of the account menu (tag "performance_sign_in_fragment_tag"): an email
 * field, a password field with a visibility toggle, the sign-in button and the forgot-password
 * link. The sign-in itself, its checks and its error dialogs are AuthActivity.signInWithEmail's;
 * the forgot-password link posts ActionEvent 14 with the typed email, which opens the reset screen
 * (NameEditFragment). After a reset, ActionEvent 3 comes back through setMessage + refreshState
 * with the address the mail went to.
 */
public class SignInFragment extends Fragment {

    /**
     * Same request type the sibling sign-in screens of the account menu pass to AuthActivity.
     */
    public static final int SIGN_IN_TYPE = 4;

    /**
     * Both fields are replaced by bindViews whenever the layout is rebuilt, and nulled in
     * onDestroyView.
     */
    public EditText emailField;
    public EditText passwordField;
    public boolean passwordVisible = false;
    /**
     * The email put in the field on the next refreshState (given at creation or by setMessage).
     */
    public String message;
    public boolean callFromLoginPage;
    /**
     * Stays -1 until onViewCreated, so the first orientation seen always counts as a change.
     */
    public int orientation = -1;

    public SignInFragment() {
    }

    /**
     * Shortcut for a screen not opened from the login page.
     */
    public static SignInFragment newInstance(String email) {
        return newInstance(email, false);
    }

    /**
     * The values go into the argument Bundle so they survive the fragment being recreated by the
     * system; onCreate reads them back.
     */
    public static SignInFragment newInstance(String email, boolean callFromLoginPage) {
        SignInFragment fragment = new SignInFragment();
        Bundle args = new Bundle();
        args.putString("email", email);
        args.putBoolean("callFromLoginPage", callFromLoginPage);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments (the no-arg constructor) message stays null, and refreshState then
        // leaves the email field untouched.
        if (getArguments() != null) {
            message = getArguments().getString("email");
            callFromLoginPage = getArguments().getBoolean("callFromLoginPage", false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.auth_sign_in_fragment, container, false);

        // Same rule as the register screen: a paid course for the saved language forces RTL.
        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity()))) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Recorded before binding, so a later onConfigurationChanged rebuilds only on an actual
        // switch away from this orientation.
        orientation = AppUtils.getScreenOrientation(getActivity());
        bindViews(view);
        refreshState();
    }

    /**
     * Called from onViewCreated and again from onConfigurationChanged with the new layout, so
     * every listener and field reference points at the current views.
     */
    private void bindViews(@NonNull View view) {
        RelativeLayout backLayout = view.findViewById(R.id.sign_in_back);
        backLayout.setOnClickListener(v -> navigateBack());

        TextView titleText = view.findViewById(R.id.sign_in_title);
        titleText.setText(R.string.menu_sign_in);

        emailField = view.findViewById(R.id.sign_in_email);

        passwordField = view.findViewById(R.id.sign_in_password);
        // Starts masked, which matches passwordVisible being false and the hidden icon.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            // 6 is EditorInfo.IME_ACTION_DONE; false lets the keyboard run its own handling too.
            if (actionId == 6) {
                submitForm();
            }
            return false;
        });
        passwordField.setOnTouchListener(this::onPasswordTouch);

        TextView forgotPassword = view.findViewById(R.id.sign_in_forgot_password);
        new AlphaTouchListener(forgotPassword, true).setTouchFilter(filterView -> {
            openPasswordReset();
            return false;
        });

        CardView submitCard = view.findViewById(R.id.sign_in_submit);
        new AlphaTouchListener(submitCard, true).setTouchFilter(filterView -> {
            submitForm();
            // Disabled for a second after each tap, as on the register screen, so a double tap
            // sends one sign-in.
            submitCard.setEnabled(false);
            // The no-argument Handler takes the current thread's looper, here the main thread
            // because this runs from a touch.
            new Handler().postDelayed(() -> submitCard.setEnabled(true), 1000);
            return false;
        });
    }

    /**
     * Toggles the password mask when the end drawable is tapped (same hit area as the register
     * screen); the release is consumed then.
     */
    public final boolean onPasswordTouch(View v, MotionEvent event) {
        // Only the release is examined, so a press or drag over the icon still reaches the field
        // normally.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Example with width 400, end padding 16 and a 48 px icon: in left-to-right layout,
            // taps at x 336 or more toggle; in right-to-left the icon sits on the left side, and
            // taps at x 64 or less toggle.
            final float rightEdge = passwordField.getWidth() - passwordField.getPaddingEnd();
            Drawable drawableEnd = passwordField.getCompoundDrawablesRelative()[2];
            // Without an end drawable the width counts as 0, so only the padding strip remains as
            // the hit area.
            int drawableWidth = drawableEnd != null ? drawableEnd.getIntrinsicWidth() : 0;
            if (passwordField.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    ? event.getX() <= passwordField.getPaddingEnd() + drawableWidth
                    : event.getX() >= rightEdge - drawableWidth) {
                passwordVisible = !passwordVisible;
                // The start icon is passed again because this call replaces all four relative
                // drawables.
                passwordField.setCompoundDrawablesRelativeWithIntrinsicBounds(
                        ContextCompat.getDrawable(getActivity(), ResourceIds.passwordFieldIcon),
                        null,
                        ContextCompat.getDrawable(getActivity(), passwordVisible ? ResourceIds.passwordVisibleIcon : ResourceIds.passwordHiddenIcon),
                        null
                );
                passwordField.setTransformationMethod(passwordVisible
                        ? HideReturnsTransformationMethod.getInstance()
                        : PasswordTransformationMethod.getInstance());
                // Puts the cursor after the last character once the transformation has been
                // swapped.
                passwordField.setSelection(passwordField.getText().length());
                // Consumed so the field does not also treat this release as an ordinary tap.
                return true;
            }
        }
        return false;
    }

    /**
     * The email is trimmed; the password is sent exactly as typed. AuthActivity checks both
     * (empty, bad format) and shows its dialogs.
     */
    public final void submitForm() {
        // Guards against a tap or keyboard action arriving after the view is destroyed or the
        // fragment is detached.
        if (getActivity() == null || emailField == null || passwordField == null) {
            return;
        }
        AppUtils.hideKeyboard(getActivity(), emailField);

        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();
        ((AuthActivity) getActivity()).signInWithEmail(SIGN_IN_TYPE, email, password);
    }

    /**
     * Opens the reset screen with the typed email (ActionEvent 14, as AuthActivity's
     * wrong-password prompt does).
     */
    public final void openPasswordReset() {
        // Falls back to an empty string when the view is gone, so the event is still posted.
        String email = emailField != null ? emailField.getText().toString().trim() : "";
        EventBus.getDefault().post(new ActionEvent(14, email));
    }

    /**
     * Kept for the next refreshState; a null value keeps the one held.
     */
    public void setMessage(String message) {
        if (message != null) {
            this.message = message;
        }
    }

    /**
     * Puts the held email in the field and clears the password, so the screen is ready for a new
     * try (after a reset mail, or when the screen is asked for again). Does nothing before the
     * view exists.
     */
    public void refreshState() {
        if (emailField == null || passwordField == null) {
            return;
        }
        // A null or empty held email keeps whatever the user has typed.
        if (message != null && !message.isEmpty()) {
            emailField.setText(message);
        }
        // The password is always cleared, even when the email is left as it was.
        passwordField.setText("");
    }

    private void navigateBack() {
        AppUtils.replaceFragmentWithTransition(getActivity(), this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only a real change of orientation rebuilds the view, keeping what was typed.
        if (orientation != newConfig.orientation) {
            try {
                // Text is read first because bindViews below replaces emailField and passwordField
                // with the new layout's empty fields.
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();
                ViewGroup container = (ViewGroup) getView();
                if (container != null && getActivity() != null) {
                    // Removes the old children without asking for a new layout pass; the addView
                    // below asks for one.
                    container.removeAllViewsInLayout();
                    // onCreateView is reused so the rebuilt layout takes the resources of the new
                    // orientation and the same right-to-left rule.
                    View newView = onCreateView(getActivity().getLayoutInflater(), container, null);
                    if (newView != null) {
                        bindViews(newView);
                        container.addView(newView);
                    }
                    emailField.setText(email);
                    passwordField.setText(password);
                }
            } catch (NullPointerException ex) {
                //ignore
            }
            // Updated whether or not the rebuild succeeded, so the same orientation never triggers
            // it twice in a row.
            orientation = newConfig.orientation;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulled so that submitForm and refreshState do nothing while no view exists, and
        // openPasswordReset falls back to an empty email.
        emailField = null;
        passwordField = null;

        if (getActivity() == null) {
            return;
        }
        // The bottom navigation comes back only when neither the sign-in nor the register screen
        // is still present (the sign-in options screen shares this tag).
        if (getActivity() instanceof MainActivity
                && getActivity().getSupportFragmentManager().findFragmentByTag("performance_sign_in_fragment_tag") == null
                && getActivity().getSupportFragmentManager().findFragmentByTag("performance_register_fragment_tag") == null) {
            ((MainActivity) getActivity()).showBottomNavigation();
        }
    }

    /**
     * Sticky: an ActionEvent 2 (sign-in finished) posted before registration still closes this
     * screen, as it closes the other account screens.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        if (event == null) {
            return;
        }
        // Every other event type is ignored here.
        if (event.getType() == 2) {
            AppUtils.replaceFragment(getActivity(), this, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // EventBus refuses a second registration of the same subscriber, hence the check;
        // registering also delivers any sticky ActionEvent at once.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Events posted while stopped are missed, except a sticky one, which arrives on the next
        // onResume.
        EventBus.getDefault().unregister(this);
    }
}
