/*
 * Value a step fragment builds and hands to its host, SplashActivity.showStep. The descriptive
 * fields are final and set once in the constructor. The flags and the button action change through
 * setters, several of which write the same field. performAction runs the action only while
 * nextEnabled is true.
 */
package base;

import android.view.View;

/**
 * What one onboarding step asks its host to show: the header image (-1 for none), the progress on
 * a scale of 0 to 1000, the description and the button text (null when the fragment supplies its
 * own controls), and what the button does. Steps that pass -100 for image and progress show neither.
 */
public class OnboardingStep {

    public final String name;
    public final int imageRes;
    public final int progress;
    public final String description;
    public final String buttonText;
    /** Colour resource of the screen behind the step, or 0 for the host's own. */
    public final int backgroundColor;

    /**
     * This is the only action slot: setActionListener, setButtonListener and setNextListener all
     * write it, and the last call wins.
     */
    public BaseFragment.ActionListener actionListener;
    /**
     * nextEnabled starts true; skippable, fullScreen and cancelable start false, and alignment
     * starts at 0.
     */
    public boolean nextEnabled = true;
    public boolean skippable;
    public boolean fullScreen;
    public boolean cancelable;
    public int alignment;

    public OnboardingStep(String name, int imageRes, int progress, String description, String buttonText) {
        // The shorter constructor passes 0 as backgroundColor, meaning the host's own.
        this(name, 0, imageRes, progress, description, buttonText);
    }

    public OnboardingStep(String name, int backgroundColor, int imageRes, int progress, String description, String buttonText) {
        this.name = name;
        this.backgroundColor = backgroundColor;
        this.imageRes = imageRes;
        this.progress = progress;
        this.description = description;
        this.buttonText = buttonText;
    }

    public void setActionListener(BaseFragment.ActionListener listener) {
        this.actionListener = listener;
    }

    public void setButtonListener(BaseFragment.ButtonListener listener) {
        // Wraps a ButtonListener as an ActionListener through a method reference; null clears the
        // action.
        this.actionListener = listener == null ? null : listener::onButtonClick;
    }

    public void setNextListener(BaseFragment.ActionListener listener) {
        this.actionListener = listener;
    }

    /** Runs the step's button action; false when the step has none or the button is disabled. */
    public boolean performAction(View view) {
        // Example: with nextEnabled false, the listener is not called and false is returned, even
        // though a listener is set.
        if (actionListener == null || !nextEnabled) return false;
        actionListener.onAction(view);
        return true;
    }

    public void setNextEnabled(boolean enabled) {
        this.nextEnabled = enabled;
    }

    /**
     * Writes the same flag as setNextEnabled.
     */
    public void setEnabled(boolean enabled) {
        this.nextEnabled = enabled;
    }

    public void setSkippable(boolean skippable) {
        this.skippable = skippable;
    }

    /**
     * Can only turn skipping on; use the boolean overload to turn it off.
     */
    public void setSkippable() {
        this.skippable = true;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public String getName() {
        return name;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getImageRes() {
        return imageRes;
    }

    public int getProgress() {
        return progress;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public BaseFragment.ActionListener getActionListener() {
        return actionListener;
    }

    public boolean isNextEnabled() {
        return nextEnabled;
    }

    public boolean isSkippable() {
        return skippable;
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public int getAlignment() {
        return alignment;
    }
}
