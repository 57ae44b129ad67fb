package com.norvotix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.norvotix.activities.MainActivity;
import com.norvotix.activities.SplashActivity;
import com.norvotix.utils.AppPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.resources.ResourceIds2;
import app.resources.ResourceIds4;
import app.auth2.RegisterFragment;
import app.auth2.TermsFragment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AuthTest {

    static MainActivity startDashboard() {
        AppPreferences.disableFirstApplicationStartUp(RuntimeEnvironment.getApplication());
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull(next);
        MainActivity main = (MainActivity) Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle(2000);
        return main;
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(View view) {
        StringBuilder sb = new StringBuilder();
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append(" | ");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) sb.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return sb.toString();
    }

    static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null ? "" : texts(d.getWindow().getDecorView());
    }

    static <T extends Fragment> T find(FragmentActivity a, Class<T> type) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /** Sign up (refusals first), sign out, sign in again (wrong password refused). */
    @Test
    public void signUpSignOutSignIn() {
        System.setProperty("auth.functions.url", "http://127.0.0.1:1"); // no server: the verify mail fails fast
        MainActivity main = startDashboard();
        // TermsFragment.openRegister adds it to R.id.fragmentContainer, which MainActivity's layout lacks (reported)
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RegisterFragment(), "performance_register_fragment_tag").commitNow();
        idle(500);
        RegisterFragment reg = find(main, RegisterFragment.class);
        assertNotNull(reg);
        String[][] refused = {{"", "secret1", main.getString(ResourceIds4.performance_email_warning_title)},
                {"ann@mail", "secret1", main.getString(ResourceIds4.enter_valid_email_title)},
                {"ann@mail.com", "abc", main.getString(ResourceIds4.weak_password_title)}};
        for (String[] r : refused) {
            reg.emailField.setText(r[0]);
            reg.passwordField.setText(r[1]);
            reg.submitForm();
            idle(500);
            assertTrue(r[2] + " / " + dialogText(), dialogText().contains(r[2]));
            assertNull(FirebaseAuth.getInstance().getCurrentUser());
        }
        reg.emailField.setText("ann@mail.com");
        reg.passwordField.setText("secret1");
        reg.submitForm();
        idle(3000);
        assertTrue(main.isSignedIn());
        assertEquals("ann@mail.com", main.getCurrentUser().getEmail());

        main.signOutAll(true);
        idle(1000);
        assertFalse(main.isSignedIn());

        main.signInWithEmail(4, "ann@mail.com", "wrong12");
        idle(1000);
        assertFalse(main.isSignedIn());
        assertTrue(dialogText(), dialogText().contains(main.getString(ResourceIds4.reset_password_message))); // offers a reset
        main.signInWithEmail(4, "ann@mail.com", "secret1");
        idle(2000);
        assertTrue(main.isSignedIn());
    }

}
