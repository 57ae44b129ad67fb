/*
 * Shows four expandable consent categories, each with a switch. Each switch's initial state is
 * read from AppPreferences, and any change is written back at once under category numbers 1 to 4.
 * Decline-all and accept-all set every switch to one value, which sends the change through those
 * same listeners. All three buttons then refresh analytics consent and notify the holder's
 * listener through onConfirm. The skip control is hidden unless interactive was set before the
 * view was created, and each resume logs a screen view.
 */
package app.onboarding.consent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.cardview.widget.CardView;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import com.norvotix.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.expendableLayoutExtends.ExpandableWeightLayout;

public class ConsentFragment extends ListenerFragment {
    /**
     * Kept as fields so the decline and accept handlers, created later in onViewCreated, can reach
     * all four switches.
     */
    public SwitchCompat firstSwitch, secondSwitch, thirdSwitch, fourthSwitch;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_consent, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        if (!interactive) {
            TextView skip = v.findViewById(R.id.skip_interactive);
            skip.setVisibility(View.GONE);
        }

        ImageView icon = v.findViewById(R.id.cv_title_1);
        CardView title = v.findViewById(R.id.cv_1);
        // The arrow is chosen after toggle, so it reflects the new expanded state. The layout is
        // looked up again on each tap.
        title.setOnClickListener(view -> {
            ExpandableWeightLayout expandableLayout = v.findViewById(R.id.ew_ll_1);
            expandableLayout.toggle();
            icon.setImageResource(getArrowResource(expandableLayout));
        });

        firstSwitch = v.findViewById(R.id.ew_ll_child_1_switch);
        firstSwitch.setChecked(AppPreferences.isConsentSettingsEnabled(getActivity(), 1));
        // Persists on every change, so a switch's state is saved even if the user leaves without
        // pressing a button.
        firstSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            AppPreferences.setConsentSettings(getActivity(), b, 1);
        });


        ImageView icon2 = v.findViewById(R.id.cv_title_2);
        CardView title2 = v.findViewById(R.id.cv_2);
        title2.setOnClickListener(view -> {
            ExpandableWeightLayout expandableLayout = v.findViewById(R.id.ew_ll_2);
            expandableLayout.toggle();
            icon2.setImageResource(getArrowResource(expandableLayout));
        });
        secondSwitch = v.findViewById(R.id.ew_ll_child_2_switch);
        secondSwitch.setChecked(AppPreferences.isConsentSettingsEnabled(getActivity(), 2));
        secondSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            AppPreferences.setConsentSettings(getActivity(), b, 2);
        });

        ImageView icon3 = v.findViewById(R.id.cv_title_3);
        CardView title3 = v.findViewById(R.id.cv_3);
        title3.setOnClickListener(view -> {
            ExpandableWeightLayout expandableLayout = v.findViewById(R.id.ew_ll_3);
            expandableLayout.toggle();
            icon3.setImageResource(getArrowResource(expandableLayout));
        });
        thirdSwitch = v.findViewById(R.id.ew_ll_child_3_switch);
        thirdSwitch.setChecked(AppPreferences.isConsentSettingsEnabled(getActivity(), 3));
        thirdSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            AppPreferences.setConsentSettings(getActivity(), b, 3);
        });

        ImageView icon4 = v.findViewById(R.id.cv_title_4);
        CardView title4 = v.findViewById(R.id.cv_4);
        title4.setOnClickListener(view -> {
            ExpandableWeightLayout expandableLayout = v.findViewById(R.id.ew_ll_4);
            expandableLayout.toggle();
            icon4.setImageResource(getArrowResource(expandableLayout));
        });
        fourthSwitch = v.findViewById(R.id.ew_ll_child_4_switch);
        fourthSwitch.setChecked(AppPreferences.isConsentSettingsEnabled(getActivity(), 4));
        fourthSwitch.setOnCheckedChangeListener((compoundButton, b) -> {
            AppPreferences.setConsentSettings(getActivity(), b, 4);
        });

        TextView tvDecline = v.findViewById(R.id.btn_decline_all);
        // setChecked fires the change listener only when the state differs, so switches already
        // off keep their stored false, while those that were on save false now. Analytics consent
        // is updated only after all four preferences are written.
        new AlphaTouchListener(tvDecline, true).setTouchFilter(view -> {
            firstSwitch.setChecked(false);
            secondSwitch.setChecked(false);
            thirdSwitch.setChecked(false);
            fourthSwitch.setChecked(false);
            AppUtils.updateAnalyticsConsent(getActivity());

            // holder stays null until setListener or getHolder is called, so with no listener set
            // the button only saves consent.
            if (holder != null) {
                Listener listener = holder.listener;
                if (listener != null)
                    listener.onConfirm();
            }
            return false;
        });
        TextView tvAccept = v.findViewById(R.id.btn_accept_all);
        // Follows the same sequence as decline, turning every switch on before the consent update
        // and the confirmation.
        new AlphaTouchListener(tvAccept, true).setTouchFilter(view -> {
            firstSwitch.setChecked(true);
            secondSwitch.setChecked(true);
            thirdSwitch.setChecked(true);
            fourthSwitch.setChecked(true);
            AppUtils.updateAnalyticsConsent(getActivity());

            if (holder != null) {
                Listener listener = holder.listener;
                if (listener != null)
                    listener.onConfirm();
            }
            return false;
        });
        TextView tvContinue = v.findViewById(R.id.btn_continue);
        // Keeps whatever the switches hold now, since each toggle has already been saved, and then
        // confirms.
        new AlphaTouchListener(tvContinue, true).setTouchFilter(view -> {
            AppUtils.updateAnalyticsConsent(getActivity());

            if (holder != null) {
                Listener listener = holder.listener;
                if (listener != null)
                    listener.onConfirm();
            }
            return false;
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs under the screen name consent_screen each time the fragment resumes, including
        // returns from the background.
        AnalyticsTracker firebaseLog = new AnalyticsTracker();
        firebaseLog.logScreenView(getActivity(), "consent_screen");
    }

    /**
     * Maps an expanded layout to the down arrow and a collapsed one to the up arrow.
     */
    public final int getArrowResource(ExpandableWeightLayout layout) {
        return layout.isExpanded() ?
                R.drawable.ic_arrowdown :
                R.drawable.ic_arrowup;
    }
}
