/*
 * Draws nothing itself: its view is an empty FrameLayout. As soon as the view exists, the fragment
 * opens PromoCodeDialog and arranges its own removal. It goes through the parent MenuFragment's
 * back handling when it has that parent, and otherwise removes itself.
 */
package app.referral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.dialogs.PromoCodeDialog;

/**
 * Menu item 9 (promo code) opened in place by MoreMenuFragment, and menu id 9's screen in the menu
 * router (MenuFragment): shows the promo-code entry and takes itself off again, so the menu stays
 * usable behind it.
 */
public class DetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        PromoCodeDialog promo = new PromoCodeDialog(getContext());
        promo.show();
        if (getParentFragment() instanceof menu.MenuFragment) {
            menu.MenuFragment router = (menu.MenuFragment) getParentFragment();
            // As the More tab's screen: back to the menu below it. As an overlay's (the weekly panel's
            // more-info): the overlay closes, bar back, when the entry is closed.
            if (router.openFrom == 1) view.post(router::handleBack);
            else promo.dialog.setOnDismissListener(dialog -> router.handleBack());
            return;
        }
        // Outside the router the fragment leaves at once while the dialog stays up.
        // commitAllowingStateLoss lets the removal commit even after the host's state has been
        // saved.
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
