/*
 * A subclass that adds nothing but the arguments set by its constructor.
 */
package app.referral;

import android.os.Bundle;

/**
 * The invite screen (InviteFragment, screen 16) opened straight over the dashboard by MainActivity
 * (DashboardEvent 37, overlay tag "menu_without_menu") instead of inside the More menu's router.
 * It runs in BaseFragment's mode 4 ("openFrom" 4): leaving it removes it from the activity and
 * brings the bottom bar back (DashboardEvent 7).
 */
public class ReferralFragment extends InviteFragment {

    /**
     * The arguments are set in the no-argument constructor, so every instance starts with them,
     * including one the framework recreates.
     */
    public ReferralFragment() {
        Bundle args = new Bundle();
        args.putInt("openFrom", 4);
        args.putInt("action", -1);
        setArguments(args);
    }
}
