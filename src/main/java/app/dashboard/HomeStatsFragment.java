/*
 * Shows a home statistics card with the counts of available words and phrases, a progress button
 * labelled with one or two language titles, a premium message from the current offer, and a tap
 * area that posts ActionEvent 106 on the EventBus. onViewCreated fills the inflated layout through
 * bindViews. On a configuration change the fragment empties its own root view, inflates a fresh
 * layout through onCreateView, binds it and adds it back into that same root, ignoring any
 * NullPointerException raised on the way.
 */
package app.dashboard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.integrity.AlphaTouchListener;
import app.offer.OfferManager;
import com.norvotix.R;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import org.greenrobot.eventbus.EventBus;

import events.ActionEvent;

public class HomeStatsFragment extends Fragment {

    private void bindViews(View view) {
        TextView textCoursesInfoMain = view.findViewById(R.id.text_courses_info_2);
        // The two preference values for "words" and "phrases" fill the two placeholders of the
        // same string, in that order.
        textCoursesInfoMain.setText(getResources().getString(R.string.courses_info_main_new, String.valueOf(AppPreferences.getAvailableResource(getContext(), "words")), String.valueOf(AppPreferences.getAvailableResource(getContext(), "phrases"))));

        TextView btnSeeProgress = view.findViewById(R.id.btn_see_progress);
        // Only this button is null-checked; the other views are used directly, so the layout must
        // contain them.
        if (btnSeeProgress != null) {
            int currentLanguage = AppUtils.getLanguageId(getActivity());
            int learningLanguage = AppUtils.getSavedLanguageId(getActivity());
            String masterLanguageName = AppUtils.getLanguageTitle(getActivity(), currentLanguage);
            // When the interface language id differs from the saved learning language id, both
            // titles go into the two-language string; when they are equal, only the single title
            // is used.
            if (currentLanguage != learningLanguage) {
                String masterLanguageNameOther = AppUtils.getLanguageTitle(getActivity(), learningLanguage);
                Object[] hintWithLanguagePlaceholder = new Object[]{masterLanguageName, masterLanguageNameOther};
                btnSeeProgress.setText(getResources().getString(R.string.see_my_progress_two_language_options, hintWithLanguagePlaceholder));
            } else {
                btnSeeProgress.setText(getResources().getString(R.string.see_my_progress, masterLanguageName));
            }
        }

        TextViewCustom titleDownload = (TextViewCustom) view.findViewById(R.id.free_user_info);
        titleDownload.setText(AppUtils.getPremiumMessage(getContext(), new OfferManager(getContext()).getOfferPurchase()));

        LinearLayout progress = view.findViewById(R.id.btn_progress);
        // The tapped area sends ActionEvent 106 and returns false; SearchMainFragment reacts to
        // 106 by posting DashboardEvent 3 and restarting its search.
        new AlphaTouchListener(progress, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                // Posts only while the fragment is attached to an activity.
                if (getActivity() != null) {
                    EventBus.getDefault().post(new ActionEvent(106));
                }
                return false;
            }
        });
    }

    public static HomeStatsFragment newInstance() {
        return new HomeStatsFragment();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        try {
            ViewGroup layout = (ViewGroup) getView();
            if (layout != null && getActivity() != null) {
                layout.removeAllViewsInLayout();
                // The fresh layout is inflated with the old root as parent but not attached, so it
                // can be bound before it is added.
                View view = onCreateView(getActivity().getLayoutInflater(), layout, null);
                if (view != null) {
                    bindViews(view);
                    layout.addView(view);
                }
            }
        } catch (NullPointerException e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_homestats, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
    }
}
