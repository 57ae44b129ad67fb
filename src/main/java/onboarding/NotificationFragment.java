package onboarding;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import app.integrity.AlphaTouchListener;
import app.offer.PreferenceHelper;
import com.norvotix.R;

import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppUtils;

import base.BaseFragment;
import base.OnboardingStep;

/**
 * Onboarding screen that asks the user to allow notifications.
 */
public class NotificationFragment extends BaseFragment {

    // 0 initially, 3 after onStart, 1 after a pause while notifications were off, 2 after onStop
    public int pendingState = 0;

    /**
     * Refreshed from the system on every onStart. onResume also forces it to true after state 1.
     */
    public boolean permissionGranted;
    /**
     * Registers this screen in the onboarding flow.
     */
    @Override
    public void createStep() {
        // The hint value depends only on whether the setting value is 1.
        int hint = AppUtils.getSettingValue(getActivity()) == 1 ? 385 : 462;
        
        OnboardingStep step = new OnboardingStep(
                "onb_notify_permission", 
                R.drawable.bg_new_fren_onboarding_header, 
                hint, 
                null, 
                getString(R.string.onb_notify_permission_title)
        );

        // The step's button asks for the permission
        step.setNextListener(this::onEnableClick);
        listener.showStep(step);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_fren_onboarding_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Find the description text in the layout and add the tap listener
        TextView enableText = view.findViewById(R.id.new_fren_notification_enable_description);
        new AlphaTouchListener(enableText, true).setTouchFilter(v -> {
            listener.next();
            return false;
        });
    }

    /**
     * Click event for the enable button.
     */
    public final void onEnableClick(View who) {
        requestPermission();
    }

    /**
     * Asks for the notification permission, or moves on when it is already granted.
     */
    public final void requestPermission() {
        if(getActivity() == null) return;

        if(!permissionGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Runtime permission request
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.POST_NOTIFICATIONS}, 777);
            } else {
                // No runtime permission for notifications before API 33
                new PreferenceHelper().markShown(getActivity());
            }
        } else {
            // Already allowed: move on
            listener.next();
        }
    }

    public final boolean notificationsEnabled() {
        try {
            if (getActivity() == null) return false;
            NotificationManager nm = (NotificationManager) getActivity()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            return nm != null && nm.areNotificationsEnabled();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        permissionGranted = notificationsEnabled();
        pendingState = 3;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only an unapproved state sets 1, so a pause with notifications already on never triggers
        // the resume path.
        pendingState = !permissionGranted ? 1 : 0;
    }

    @Override
    public void onStop() {
        super.onStop();
        pendingState = 2;
    }

    @Override
    public void onResume() {
        super.onResume();
        
        // Paused without being stopped while notifications were off, e.g. by the
        // system permission dialog: log the result and move on
        if(pendingState == 1) {
            if (getActivity() != null) {
                NotificationManager nm = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
                if (nm != null && nm.areNotificationsEnabled()) {
                    ((AuthActivity) getActivity()).logAllowNotifications();
                }
            }

            if (listener != null) {
                listener.next();
            }

            // Set even when the user denied, so a later pause stores 0 and the flow does not
            // advance twice.
            permissionGranted = true;
        }
    }
}
