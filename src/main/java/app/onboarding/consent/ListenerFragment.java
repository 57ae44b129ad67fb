/*
 * Base for the consent screens: keeps a lazily created holder for a confirm/dismiss listener and
 * an interactive flag that subclasses read when building their views.
 */
package app.onboarding.consent;

import androidx.fragment.app.Fragment;

public abstract class ListenerFragment extends Fragment {
    public ListenerHolder holder;
    public boolean interactive;

    /**
     * Creates the holder on first use and reuses it afterwards, so this never returns null.
     */
    public ListenerHolder getHolder() {
        if (holder != null)
            return holder;
        return holder = new ListenerHolder();
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    public static class ListenerHolder {
        public Listener listener;
    }

    public void setListener(Listener listener) {
        getHolder().listener = listener;
    }

    public interface Listener {
        void onConfirm();

        void onDismiss();
    }
}
