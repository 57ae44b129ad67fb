/*
 * Scroll step posted from DashboardController.onTopicClicked that moves the dashboard to a topic
 * row: it sets the controller's savedScrollY to the row's top plus 7dp and animates the
 * controller's scroll view there over 400 ms.
 */
package app.dashboard4;

import android.animation.ObjectAnimator;
import android.view.View;

import com.norvotix.utils.AppUtils;

public class ScrollToViewRunnable implements Runnable {
    public final DashboardController dashboardController;
    public final View view;

    public ScrollToViewRunnable(DashboardController dashboardController, View view) {
        this.dashboardController = dashboardController;
        this.view = view;
    }

    @Override
    public void run() {
        // Storing the target in savedScrollY makes later restores aim at this row.
        dashboardController.savedScrollY =
                view.getTop() + AppUtils.dpToPixels(7);

        ObjectAnimator smoothScrollAnimation = ObjectAnimator.ofInt(
                dashboardController.scrollViewRef.get(),
                "scrollY",
                dashboardController.savedScrollY
        );

        smoothScrollAnimation.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
        smoothScrollAnimation.setDuration(400);
        smoothScrollAnimation.start();
    }
}
