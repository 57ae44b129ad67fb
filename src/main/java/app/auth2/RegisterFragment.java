/*
 * Hosts the email and password registration form. bindViews wires the form each time a layout is
 * inflated: legal text with tappable links, a masked password field with an end-icon visibility
 * toggle, submission from the keyboard action or the submit card, and three optional views that
 * are hidden. submitForm trims the email and passes both values to the host's
 * AuthActivity.createAccount, and onDestroyView casts the host to MainActivity. An orientation
 * change re-inflates the layout and copies the typed text into the new fields. The fragment is
 * subscribed to EventBus from onResume to onStop. An ActionEvent of type 2 makes it pass itself to
 * AppUtils.replaceFragment.
 */
package app.auth2;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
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
import androidx.fragment.app.Fragment;

import com.norvotix.activities.AuthActivity;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;

import app.integrity.AlphaTouchListener;
import app.resources.ColorRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.ActionEvent;

import androidx.core.content.ContextCompat;

public class RegisterFragment extends Fragment {

    /**
     * Both fields are reassigned by every bindViews call, so after a re-inflation they refer to
     * the new layout's views.
     */
    public EditText emailField;
    public EditText passwordField;
    /**
     * True while the password is shown as plain text. Only onPasswordTouch flips it.
     */
    public boolean passwordVisible = false;
    /**
     * Holds -1 until onViewCreated stores the orientation from AppUtils. onConfigurationChanged
     * compares against it.
     */
    public int orientation = -1;

    public RegisterFragment() {
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        orientation = AppUtils.getScreenOrientation(getActivity());
        bindViews(view);
    }

    private void bindViews(@NonNull View view) {
        view.findViewById(ResourceIds2.headerLayout).setVisibility(View.GONE);

        RelativeLayout backLayout = view.findViewById(ResourceIds2.backLayout);
        backLayout.setOnClickListener(v -> navigateBack());

        TextView legalText = view.findViewById(ResourceIds2.legalText);
        // The format string gets three HTML pieces: two anchors and an escaped ampersand. The
        // ampersand is passed as "&amp;" so that Html.fromHtml shows a literal "&".
        String legalHtml = getString(
                ResourceIds4.legalFormat,
                "<a href=\"https://www.studyhub.example/eula/\">Terms</a>",
                "<a href=\"https://www.studyhub.example/privacy-policy/\">Privacy Policy.</a>",
                "&amp;"
        );
        // Flag 0 selects the legacy parse mode. The link movement method is what makes the parsed
        // anchors respond to taps.
        Spanned spanned = Html.fromHtml(legalHtml, 0);
        legalText.setMovementMethod(LinkMovementMethod.getInstance());
        legalText.setLinkTextColor(ContextCompat.getColorStateList(getActivity(), ColorRes.linkColor));
        legalText.setText(spanned);

        emailField = view.findViewById(ResourceIds2.emailEditText);

        passwordField = view.findViewById(ResourceIds2.passwordEditText);
        // The field starts masked on each bind, which matches the initial false of
        // passwordVisible.
        passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // Returns false in every case, so the editor's default action handling still runs after
        // submitForm.
        passwordField.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == 6) {
                submitForm();
            }
            return false;
        });

        passwordField.setOnTouchListener(this::onPasswordTouch);

        CardView submitCard = view.findViewById(ResourceIds2.submitCard);
        new AlphaTouchListener(submitCard, true).setTouchFilter(filterView -> {
            submitForm();
            // Block repeated submissions for a second
            submitCard.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    submitCard.setEnabled(true);
                }
            }, 1000);
            return false;
        });

        // Each optional view is null-checked, so a layout without it is left alone. When the view
        // is present it is hidden.
        View googleCard = view.findViewById(ResourceIds2.optionalViewA);
        if (googleCard != null) {
            googleCard.setVisibility(View.GONE);
        }
        View facebookCard = view.findViewById(ResourceIds2.optionalViewB);
        if (facebookCard != null) {
            facebookCard.setVisibility(View.GONE);
        }
        View microsoftCard = view.findViewById(ResourceIds2.optionalViewC);
        if (microsoftCard != null) {
            microsoftCard.setVisibility(View.GONE);
        }

        TextView titleText = view.findViewById(ResourceIds2.titleText);
        titleText.setText(ResourceIds4.titleRegister);
    }

    /**
     * Only a finger release is examined. A release in the end-icon area flips passwordVisible,
     * swaps the end icon, resets the start icon and switches between masking and plain text. That
     * release is consumed by returning true. Any other touch returns false, so the field handles
     * it as usual.
     */
    public final boolean onPasswordTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            final float touchX = event.getX();
            // The hit area runs from the drawable's left edge to the end padding. For example,
            // with a width of 600, end padding of 20 and a drawable 48 wide, any release at x of
            // 532 or more toggles. With no end drawable the width is 0, and only releases at x of
            // 580 or more toggle. Under RTL the area is mirrored to the left edge.
            final float rightEdge = passwordField.getWidth() - passwordField.getPaddingEnd();
            // Index 2 of the relative array is the end drawable.
            Drawable drawableEnd = passwordField.getCompoundDrawablesRelative()[2];
            int drawableWidth = drawableEnd != null ? drawableEnd.getIntrinsicWidth() : 0;

            // Toggle password visibility when the end drawable is tapped
            if (passwordField.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    ? touchX <= passwordField.getPaddingEnd() + drawableWidth
                    : touchX >= rightEdge - drawableWidth) {
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordField.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ContextCompat.getDrawable(getActivity(), ResourceIds.passwordFieldIcon),
                            null,
                            ContextCompat.getDrawable(getActivity(), ResourceIds.passwordHiddenIcon),
                            null
                    );
                    passwordField.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordVisible = true;
                    passwordField.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            ContextCompat.getDrawable(getActivity(), ResourceIds.passwordFieldIcon),
                            null,
                            ContextCompat.getDrawable(getActivity(), ResourceIds.passwordVisibleIcon),
                            null
                    );
                    passwordField.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // Puts the cursor back at the end of the text after the switch.
                passwordField.setSelection(passwordField.getText().length());
                return true;
            }
        }
        return false;
    }

    /**
     * Does nothing when the fragment is detached or before bindViews has run. Only the email is
     * trimmed; the password is passed exactly as typed, so surrounding spaces are kept. Neither
     * value is checked here.
     */
    public final void submitForm() {
        if (getActivity() == null || emailField == null) {
            return;
        }

        AppUtils.hideKeyboard(getActivity(), emailField);

        String email = emailField.getText().toString().trim();
        String password = passwordField.getText().toString();

        ((AuthActivity) getActivity()).createAccount(email, password);
    }

    /**
     * Ignored when the value is null or the form is not bound yet. The value is not stored, so a
     * call made before onViewCreated has no effect.
     */
    public void setEmail(String email) {
        if (emailField == null || email == null) {
            return;
        }
        emailField.setText(email);
    }

    private void navigateBack() {
        AppUtils.replaceFragmentWithTransition(getActivity(), this);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The typed text is read before the old views are removed. It is then written into the
        // fields that bindViews has just reassigned. orientation is updated after the try, so it
        // changes even when a NullPointerException was ignored.
        if (orientation != newConfig.orientation) {
            try {
                String email = emailField.getText().toString();
                String password = passwordField.getText().toString();

                // Re-inflate the layout for the new orientation and keep the typed values
                ViewGroup container = (ViewGroup) getView();
                if (container != null && getActivity() != null) {
                    container.removeAllViewsInLayout();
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

            orientation = newConfig.orientation;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceIds3.registerLayout, container, false);

        // The layout is mirrored to right-to-left when AppUtils.isPaidCourse is true for the saved
        // language id. The password icon hit test in onPasswordTouch follows this direction.
        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity()))) {
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (getActivity() == null) {
            return;
        }

        // Bottom navigation is shown only when no fragment is found under either the sign-in tag
        // or the register tag. While another such screen remains, it is left as it is.
        if (getActivity().getSupportFragmentManager().findFragmentByTag("performance_sign_in_fragment_tag") == null
                && getActivity().getSupportFragmentManager().findFragmentByTag("performance_register_fragment_tag") == null) {
            ((MainActivity) getActivity()).showBottomNavigation();
        }
    }

    /**
     * Because the subscription is sticky, an event posted before registration is still delivered
     * when onResume registers. Handlers run on the main thread.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        if (event == null) {
            return;
        }

        int actionEvent = event.getType();

        if (actionEvent == 2) {
            AppUtils.replaceFragment(getActivity(), this, false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The isRegistered check keeps repeated resumes from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistered in onStop, so non-sticky events posted while the fragment is stopped are
        // not received.
        EventBus.getDefault().unregister(this);
    }

}
