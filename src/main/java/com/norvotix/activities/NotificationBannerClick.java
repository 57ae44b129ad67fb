/*
 * Touch filter for the dashboard notification banner: a tap hides the number badge and the bottom
 * bar, then puts NotificationsFragment into the notification container with overlay animations.
 */
package com.norvotix.activities;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.integrity.AlphaTouchListener;

import app.endgame.NotificationsFragment;

import app.resources.AnimRes;
import app.resources.ResourceIds2;

public class NotificationBannerClick implements AlphaTouchListener.TouchFilter {

    public final MainActivity activity;
    public final RelativeLayout layout;

    public NotificationBannerClick(MainActivity activity, RelativeLayout layout) {
        this.activity = activity;
        this.layout = layout;
    }

    @Override
    public boolean accept(View view) {
        FragmentManager fm = activity.getSupportFragmentManager();
        // commit() after onSaveInstanceState would throw IllegalStateException, so once state is
        // saved the tap changes nothing.
        if (fm.isStateSaved() == false) {
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            fragmentTransaction.setCustomAnimations(AnimRes.overlayEnter, AnimRes.overlayExit);
            layout.setVisibility(View.INVISIBLE);
            activity.hideBottomNavigation();
            // replace keeps a single notifications screen in that container however often the
            // banner is tapped.
            fragmentTransaction.replace(ResourceIds2.dashNotificationContainer, new NotificationsFragment(), "dashboard_notification_fragment").commit();
        }
        return false;
    }
}
