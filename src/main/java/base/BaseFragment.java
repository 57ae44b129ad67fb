/*
 * Base for the onboarding step fragments. At attach it looks up a NavigationListener, first on the
 * parent fragment and then on the activity, and stores it in four fields that always hold the same
 * value. At detach it drops the listener. On each resume it runs a chain of hooks that ends in the
 * empty showOfferBanner, so a subclass takes over from whichever link it overrides.
 */
package base;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;

import onboarding.OnboardingHost;

/**
 * Base of the onboarding step fragments. When attached it takes the host's NavigationListener
 * (the activity, or a parent fragment), and on every resume it asks the step to build its
 * OnboardingStep and hand it to the host. The step fragments name the listener and the build hook
 * differently; all the names below are the same listener and the same hook.
 */
public abstract class BaseFragment extends Fragment {

    /** Action of the step's button, set on an OnboardingStep. */
    public interface ActionListener {
        void onAction(View view);
    }

    /**
     * Has the same shape as ActionListener; OnboardingStep.setButtonListener adapts one to the
     * other.
     */
    public interface ButtonListener {
        void onButtonClick(View view);
    }

    public OnboardingHost.NavigationListener navigationListener;
    public OnboardingHost.NavigationListener navigator;
    public OnboardingHost.NavigationListener listener;
    public OnboardingHost.NavigationListener stepListener;

    /**
     * All four aliases are written together. Assigning one field directly would let them differ,
     * so go through this setter.
     */
    public void setNavigationListener(OnboardingHost.NavigationListener navigationListener) {
        this.navigationListener = navigationListener;
        this.navigator = navigationListener;
        this.listener = navigationListener;
        this.stepListener = navigationListener;
    }

    public OnboardingHost.NavigationListener getNavigationListener() {
        return navigationListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A listener set before attach is kept. The parent fragment wins over the activity, so a
        // step nested in a host fragment reports to that fragment. If neither implements the
        // interface, the listener stays null and onResume builds nothing.
        if (navigationListener == null) {
            if (getParentFragment() instanceof OnboardingHost.NavigationListener) {
                setNavigationListener((OnboardingHost.NavigationListener) getParentFragment());
            } else if (context instanceof OnboardingHost.NavigationListener) {
                setNavigationListener((OnboardingHost.NavigationListener) context);
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached fragment cannot call into its old host; the next onAttach looks
        // the listener up again.
        setNavigationListener(null);
    }

    /** The step is built again on every resume, so it shows the state the fragment restored. */
    @Override
    public void onResume() {
        super.onResume();
        if (navigationListener != null) {
            buildStep();
        }
    }

    // One hook under the names the steps override; each falls through to the next.

    public void buildStep() {
        // Each hook calls the next one down to showOfferBanner, which does nothing. A subclass
        // overriding none of them therefore hands no step to the host.
        setupStep();
    }

    public void setupStep() {
        createStep();
    }

    public void createStep() {
        onNextClicked();
    }

    public void onNextClicked() {
        navigateNext();
    }

    public void navigateNext() {
        showOfferBanner();
    }

    public void showOfferBanner() {
    }
}
