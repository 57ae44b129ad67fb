/*
 * Routes the launch. A returning user is forwarded at once, and the activity finishes before any
 * layout is set. A new user is walked through step fragments chosen by number from one of two
 * tables, re-read from the setting on every navigation. The step fragments call back into
 * navigateTo, next, skip and showStep; showStep draws the shared chrome from the OnboardingStep it
 * is given. A navigation requested after the state was saved is held in pendingStep and replayed
 * in onPostResume. finishOnboarding clears the first-start flag, so the next launch takes the
 * forwarding path.
 */
package com.norvotix.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.norvotix.R;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import app.integrity.PlacementTest;
import base.OnboardingStep;
import onboarding.OnboardingHost;

/**
 * Launcher. A user who finished onboarding goes straight on to Application.getLaunchClass()
 * (MainActivity), with the launch intent's action and extras (AlarmReceiver's notificationID, type,
 * id, action, isNotificationAction). Everybody else walks the onboarding steps here: the activity
 * is the steps' OnboardingHost.NavigationListener and shows each step's progress, header image,
 * description and button around the step fragment.
 * <p>
 * The steps jump by number (navigateTo(n)); there are two numberings, picked by
 * AppUtils.getSettingValue() == 1 (native-language step first) as in the step fragments. The
 * tables below are read from the fragments' navigateTo targets, their progress values (about 35 per
 * step in the first table, 33 in the second) and their setLastVisitedOnboarding values. A null slot
 * is a number no step fragment owns; navigation passes on to the next filled slot. Going past the
 * last slot ends onboarding.
 */
public class SplashActivity extends AuthActivity implements OnboardingHost.NavigationListener {

    /** Numbering for AppUtils.getSettingValue() == 1. */
    public static final String[] STEPS_NATIVE_FIRST = {
            "onboarding.InfoIntroFragment",          // 0
            "onboarding.NativeLanguageFragment",     // 1
            "onboarding.CourseSelectFragment",       // 2
            "onboarding.SlideshowFragment",          // 3
            "onboarding.OfferStepFragment",          // 4  paid: -> 7
            "onboarding.AchievementsFragment",       // 5  (skipped offer)
            null,                                    // 6
            "onboarding.AlmostDoneFragment",         // 7
            "onboarding.AgeSelectFragment",          // 8
            "onboarding.GoalStepFragment",           // 9
            "onboarding.ReminderFragment",           // 10
            "onboarding.NotificationFragment",       // 11
            null,                                    // 12
            null,                                    // 13
            null,                                    // 14
            "onboarding.FamilyAdjustFragment",       // 15 -> 16 (EU) / 23
            "onboarding.ConsentStepFragment",        // 16 -> 23
            "onboarding.SignInFragment",             // 17 (intro's sign-in link, SignInOnboardingFragment's back)
            "onboarding.SignInStepFragment",         // 18 e-mail sign-in
            "onboarding.RegisterOnboardingFragment", // 19
            "onboarding.SignInOnboardingFragment",   // 20
            "onboarding.ProfileOnboardingFragment",  // 21 (after sign-in)
            "onboarding.PasswordResetStepFragment",  // 22
            "onboarding.PlacementFragment",          // 23 test in wpActivity, skip -> 27
            "onboarding.PlacementEndFragment",       // 24 test result
            "onboarding.TrialPlacementFragment",     // 25
            "onboarding.PlacementIntroFragment",     // 26
            "onboarding.FinalFragment",              // 27
    };

    /** Numbering for any other AppUtils.getSettingValue(). */
    public static final String[] STEPS_COURSE_FIRST = {
            "onboarding.InfoIntroFragment",          // 0
            "onboarding.CourseSelectFragment",       // 1
            "onboarding.NativeLanguageFragment",     // 2
            null,                                    // 3
            "onboarding.AgeSelectFragment",          // 4
            "onboarding.AchievementsFragment",       // 5
            "onboarding.AlmostDoneFragment",         // 6
            "onboarding.GoalStepFragment",           // 7
            "onboarding.ReminderFragment",           // 8
            "onboarding.SlideshowFragment",          // 9
            "onboarding.OfferStepFragment",          // 10 paid: -> 13
            null,                                    // 11
            null,                                    // 12
            "onboarding.ConsentStepFragment",        // 13 -> 14
            "onboarding.NotificationFragment",       // 14
            "onboarding.PlacementFragment",          // 15 notification's and register's next (no account)
            null,                                    // 16
            null,                                    // 17
            "onboarding.FamilyAdjustFragment",       // 18 (profile's family plan) -> 13 (EU) / 25
            "onboarding.SignInFragment",             // 19 (intro's sign-in link, SignInOnboardingFragment's back)
            "onboarding.SignInStepFragment",         // 20 e-mail sign-in
            "onboarding.RegisterOnboardingFragment", // 21
            "onboarding.SignInOnboardingFragment",   // 22
            "onboarding.ProfileOnboardingFragment",  // 23 (after sign-in)
            "onboarding.PasswordResetStepFragment",  // 24
            "onboarding.PlacementFragment",          // 25 test in wpActivity, skip -> 29
            "onboarding.PlacementEndFragment",       // 26 test result
            "onboarding.TrialPlacementFragment",     // 27
            "onboarding.PlacementIntroFragment",     // 28
            "onboarding.FinalFragment",              // 29
    };

    /**
     * The family step's way on, per numbering ({STEPS_NATIVE_FIRST}, {STEPS_COURSE_FIRST}): consent
     * (EU), else placement, as FamilyAdjustFragment's button goes.
     */
    public static final int[][] FAMILY_WAY_ON = {{16, 23}, {13, 25}};

    /**
     * The offer screens that stand in the offer step's slot (OfferStepFragment's); the setting
     * "of" (AppPreferences.getSettingValue(context, language, "of"), 0 by default) picks one.
     */
    public static final String[] OFFER_STEPS = {
            "onboarding.OfferStepFragment",          // 0
            "onboarding.PlansFragment",              // 1
            "onboarding.PlansFragment2",             // 2
            "onboarding.OfferFragment",              // 3
            "onboarding.SubscriptionOfferFragment",  // 4
            "onboarding.SubscriptionOfferFragment2", // 5
            "onboarding.PremiumOfferFragment",       // 6
    };

    /** Request code of the placement test (PlacementFragment starts wpActivity with it). */
    public static final int PLACEMENT_REQUEST = 777;
    /** wpActivity's result when the placement test of topic 666 ended with a level. */
    public static final int PLACEMENT_DONE = 999;

    /**
     * Slot index in the active table of the step on screen, saved under "onboarding_step"; -1
     * before the first step is shown.
     */
    public int currentStep = -1;
    /** Set while the fragment state is saved; shown when the activity resumes. */
    public int pendingStep = -1;
    /**
     * The last step given to showStep. navigateTo nulls it, so the first showStep of a new
     * fragment logs a screen view even when its name matches the old one.
     */
    public OnboardingStep shownStep;

    /**
     * These views stay null on the forwarding path, which returns before setContentView; showStep
     * guards against that through buttonView.
     */
    public ProgressBar progressBar;
    public ImageView headerImage;
    public TextView descriptionView;
    public TextView buttonView;
    public TextView skipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning users leave here, before the sign-in setup and the layout.
        if (!AppPreferences.isFirstApplicationStartUp(this)) {
            openLaunchClass();
            return;
        }

        // Sets up the sign-in clients the sign-in steps use (type 1 as they pass it).
        setRequestType(1);

        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.onboarding_progress);
        headerImage = findViewById(R.id.onboarding_header_image);
        descriptionView = findViewById(R.id.onboarding_description);
        buttonView = findViewById(R.id.onboarding_button);
        skipView = findViewById(R.id.onboarding_skip);
        // The shared button goes through onButtonClick, so a step's own action wins over plain
        // next.
        buttonView.setOnClickListener(this::onButtonClick);
        skipView.setOnClickListener(v -> skip());

        // After a restore, only the index comes back; navigateTo is not called, to avoid replacing
        // the restored fragment. On a fresh start a stored -1 is clamped to step 0.
        if (savedInstanceState != null) {
            // The step fragment itself comes back with the fragment manager.
            currentStep = savedInstanceState.getInt("onboarding_step", 0);
        } else {
            // Goes on where the last run stopped (the steps store their number when shown).
            navigateTo(Math.max(0, AppPreferences.getLastVisitedOnboarding(this)));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so a recreated activity still knows which slot next() continues from.
        outState.putInt("onboarding_step", currentStep);
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // pendingStep is cleared before the replay because navigateTo may set it again.
        if (pendingStep >= 0) {
            int step = pendingStep;
            pendingStep = -1;
            navigateTo(step);
        }
    }

    public String[] getSteps() {
        // Not cached. The same number means a different fragment in each table: for example, 2 is
        // CourseSelectFragment in the first and NativeLanguageFragment in the second.
        return AppUtils.getSettingValue(this) == 1 ? STEPS_NATIVE_FIRST : STEPS_COURSE_FIRST;
    }

    @Override
    public void navigateTo(int step) {
        // Ignored once the activity is finishing, for example after openLaunchClass.
        if (isFinishing()) {
            return;
        }
        String[] steps = getSteps();
        step = Math.max(0, step);
        // The family step sets up a bought family plan (its offer id kept by PlansFragment2, as
        // ProfileOnboardingFragment reads it): without one it passes on like an empty slot.
        while (step < steps.length && (steps[step] == null || (steps[step].equals("onboarding.FamilyAdjustFragment")
                && AppPreferences.getFamilySubscriptionOfferId(this).isEmpty()))) {
            // Example in the first table with no family offer id: navigateTo(12) passes the nulls
            // at 12, 13 and 14, then the family step at 15, and lands on 16.
            step++;
        }
        // Example: next() from 27 in the first table asks for 28, which equals the table length of
        // 28, so onboarding ends.
        if (step >= steps.length) {
            finishOnboarding();
            return;
        }

        FragmentManager fm = getSupportFragmentManager();
        // A transaction commit after the state is saved throws IllegalStateException, so the
        // already-adjusted slot is kept for onPostResume and currentStep is left unchanged.
        if (fm.isStateSaved()) {
            pendingStep = step;
            return;
        }
        String name = steps[step];
        // The offer slot (4 in the first table, 10 in the second) shows the screen picked by "of".
        // Example: of = 2 gives PlansFragment2, while 0, a negative value or 9 falls back to
        // OfferStepFragment.
        if (name.equals(OFFER_STEPS[0])) {
            int offer = AppPreferences.getSettingValue(this, AppUtils.getLanguageId(this), "of");
            name = OFFER_STEPS[offer > 0 && offer < OFFER_STEPS.length ? offer : 0];
        }
        // Built from the class name through the fragment factory, so a name in the tables that
        // matches no class fails only at runtime.
        Fragment fragment = fm.getFragmentFactory().instantiate(getClassLoader(), name);
        // currentStep keeps the slot number even when an offer variant is shown, so next()
        // continues after the slot.
        currentStep = step;
        shownStep = null;
        // Any previous step is replaced. The tag carries the slot number, and the commit runs
        // asynchronously.
        fm.beginTransaction()
                .replace(R.id.onboarding_step_container, fragment, "onboarding_step_" + step)
                .commit();
    }

    @Override
    public void next() {
        // Example: from slot 4, next asks for 5, and empty slots after it are skipped inside
        // navigateTo.
        navigateTo(currentStep + 1);
    }

    @Override
    public void skip() {
        // The family step's skip (its back key) goes on as its own button does.
        if (currentStep >= 0 && "onboarding.FamilyAdjustFragment".equals(getSteps()[currentStep])) {
            // Row by numbering, column by EU. Example: native-first outside the EU gives
            // FAMILY_WAY_ON[0][1] = 23; course-first in the EU gives [1][0] = 13.
            navigateTo(FAMILY_WAY_ON[AppUtils.getSettingValue(this) == 1 ? 0 : 1][AppUtils.isEuCountry(this) ? 0 : 1]);
            return;
        }
        // For every other step, skip behaves as next.
        next();
    }

    @Override
    public void showStep(OnboardingStep step) {
        // Called by steps that may resume before the layout exists; without a step or views
        // nothing is drawn.
        if (step == null || buttonView == null) {
            return;
        }
        // Screen views are logged once per step name, so rebuilding the same step on each resume
        // does not log it again.
        if (shownStep == null || !step.getName().equals(shownStep.getName())) {
            logScreenView(step.getName());
        }
        shownStep = step;

        // Progress is on a scale of 0 to 1000; the steps pass -1 or -100 for none.
        if (step.getProgress() >= 0 && !step.isFullScreen()) {
            progressBar.setVisibility(View.VISIBLE);
            // Values above 1000 are capped, for example 1050 shows as 1000. Full-screen steps hide
            // the bar and the image whatever their values.
            progressBar.setProgress(Math.min(1000, step.getProgress()));
        } else {
            progressBar.setVisibility(View.GONE);
        }
        // Any value not above 0, including -1 and -100, hides the image.
        if (step.getImageRes() > 0 && !step.isFullScreen()) {
            headerImage.setVisibility(View.VISIBLE);
            headerImage.setImageResource(step.getImageRes());
        } else {
            headerImage.setVisibility(View.GONE);
        }
        if (step.getDescription() != null) {
            descriptionView.setVisibility(View.VISIBLE);
            descriptionView.setText(step.getDescription());
        } else {
            descriptionView.setVisibility(View.GONE);
        }
        // No button text: the fragment brings its own controls.
        if (step.getButtonText() != null) {
            buttonView.setVisibility(View.VISIBLE);
            buttonView.setText(step.getButtonText());
            buttonView.setEnabled(step.isNextEnabled());
            // A disabled button is also dimmed to half opacity.
            buttonView.setAlpha(step.isNextEnabled() ? 1f : 0.5f);
        } else {
            buttonView.setVisibility(View.GONE);
        }
        skipView.setVisibility(step.isSkippable() ? View.VISIBLE : View.GONE);
    }

    /**
     * The step's button runs the step's own action; a step without one moves on to the next step.
     */
    public void onButtonClick(View view) {
        // A step with an action runs only that action; when its button is disabled, performAction
        // returns false and nothing happens. Without an action, next() runs when the step is
        // enabled or when no step has been shown yet.
        if (shownStep != null && shownStep.getActionListener() != null) {
            shownStep.performAction(view);
        } else if (shownStep == null || shownStep.isNextEnabled()) {
            next();
        }
    }

    /**
     * PlacementFragment starts the test from the fragment, so its request code arrives here with
     * the fragment's index in the upper 16 bits.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Example: fragment index 1 gives requestCode 65536 + 777 = 66313, and masking with 0xffff
        // leaves 777. Any other result, such as a cancel, leaves the current step in place.
        if ((requestCode & 0xffff) == PLACEMENT_REQUEST && resultCode == PLACEMENT_DONE) {
            // The difficulty is read after the test, once it has been stored.
            logPlacementTestEnd(PlacementTest.getInstance(this).getDifficulty());
            // 24 and 26 are PlacementEndFragment's slots in the two tables.
            navigateTo(AppUtils.getSettingValue(this) == 1 ? 24 : 26);
        }
    }

    /** The last step's button: onboarding is done, the launch class takes over. */
    public void finishOnboarding() {
        // Cleared first, so a later launch takes the early return in onCreate.
        AppPreferences.disableFirstApplicationStartUp(this);
        logOnboardingNewUser();
        openLaunchClass();
    }

    /** Opens the launch class with this intent's action and extras (notification taps). */
    public void openLaunchClass() {
        Intent intent = new Intent(this, ((Application) getApplication()).getLaunchClass());
        if (getIntent() != null) {
            // The action and extras are copied so a notification tap that reached the launcher
            // arrives at the launch class. finish() then removes this activity from the back
            // stack.
            intent.setAction(getIntent().getAction());
            if (getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
        }
        startActivity(intent);
        finish();
    }
}
