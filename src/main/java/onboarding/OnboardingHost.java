/*
 * Declares the callbacks a host activity gives its onboarding steps through four abstract methods:
 * show a step, go to a numbered step, advance, and skip. Every default method only forwards to one
 * of these, so a host implements four methods and callers may use any alias.
 */
package onboarding;

import base.OnboardingStep;

/**
 * What the activity hosting the onboarding steps offers them. The step fragments (base.BaseFragment)
 * find the host through NavigationListener when attached and call it under several names; each
 * alias below leads to one of the four methods the host implements.
 */
public interface OnboardingHost {

    interface NavigationListener {

        /** Shows the step's header image, progress, description and button for the visible fragment. */
        void showStep(OnboardingStep step);

        /**
         * Goes to step number n. The numbers come in two sets, picked by AppUtils.getSettingValue()
         * == 1 in the callers.
         */
        void navigateTo(int step);

        /** Goes to the step after the visible one. */
        void next();

        /** Leaves the step without its action (e.g. the offer's skip). */
        void skip();

        /**
         * show, openStep, onStepReady and navigateToStep(OnboardingStep) all end in showStep.
         * Overriding one alias alone changes only the calls made under that name.
         */
        default void show(OnboardingStep step) {
            showStep(step);
        }

        default void openStep(OnboardingStep step) {
            showStep(step);
        }

        default void onStepReady(OnboardingStep step) {
            showStep(step);
        }

        default void navigateToStep(OnboardingStep step) {
            showStep(step);
        }

        /**
         * The int aliases, from navigate to onAction, pass the number unchanged to navigateTo.
         * Because navigateToStep is overloaded, the argument's type decides whether the call
         * reaches showStep or navigateTo.
         */
        default void navigate(int step) {
            navigateTo(step);
        }

        default void navigateToStep(int step) {
            navigateTo(step);
        }

        default void goToStep(int step) {
            navigateTo(step);
        }

        default void openScreen(int step) {
            navigateTo(step);
        }

        default void openPage(int step) {
            navigateTo(step);
        }

        default void onAction(int step) {
            navigateTo(step);
        }
    }
}
