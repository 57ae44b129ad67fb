package app.referral;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.dialogs.PromoCodeDialog;

/**
 * Menu item 9 (promo code) opened in place by MoreMenuFragment: shows the promo-code entry and
 * takes itself off again, so the menu stays usable behind it.
 */
public class DetailFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        new PromoCodeDialog(getContext()).show();
        if (getParentFragment() instanceof menu.MenuFragment) {
            // As the More tab's screen: back to the menu below it.
            view.post(((menu.MenuFragment) getParentFragment())::handleBack);
            return;
        }
        getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
