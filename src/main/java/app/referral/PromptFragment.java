/*
 * Hosts a two-step consent flow in a child container. PrivacyTermsFragment is shown first, and
 * when it is dismissed a ConsentFragment replaces it. Confirming either step, or releasing the
 * back key, calls handleAction(55). Dismissing the second step does nothing. Both children are set
 * non-interactive before they are shown.
 */
package app.referral;

import static app.resources.LayoutIds.layoutPrompt;
import static app.resources.ViewIds.promptContainer;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.onboarding.consent.ConsentFragment;
import app.onboarding.consent.ListenerFragment;
import app.onboarding.consent.PrivacyTermsFragment;

public class PromptFragment extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(layoutPrompt, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // The lambda hands each key event to onBackKey, which consumes only the back-key
            // release.
            getView().setOnKeyListener((view, i, keyEvent) -> onBackKey(view, i, keyEvent));
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        try {
            showActionLabel(55);

            ListenerFragment fragment = new PrivacyTermsFragment();
            fragment.setInteractive(false);
            fragment.setListener(new ListenerFragment.Listener() {
                @Override
                public void onConfirm() {
                    handleAction(55);
                }

                @Override
                public void onDismiss() {
                    // A new second step is built each time the first one is dismissed, and
                    // replace() puts it into the same container.
                    ListenerFragment f = new ConsentFragment();
                    f.setListener(new ListenerFragment.Listener() {
                        @Override
                        public void onConfirm() {
                            handleAction(55);
                        }

                        @Override
                        public void onDismiss() {

                        }
                    });
                    f.setInteractive(false);
                    getChildFragmentManager().beginTransaction().replace(promptContainer, f, null).commit();
                }
            });

            // The first step is put in when the view is created, in place of one restored there.
            // Any exception during this setup is swallowed, which leaves the container empty.
            getChildFragmentManager().beginTransaction().replace(promptContainer, fragment, null).commit();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only for a back-key release. Key-down events and every other key return false
     * and keep their default handling.
     */
    public final boolean onBackKey(View view, int i, KeyEvent keyEvent) {
        if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
            if (i == KeyEvent.KEYCODE_BACK) {
                handleAction(55);

                return true;
            }
        }

        return false;
    }
}
