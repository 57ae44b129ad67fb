/*
 * Shows an onboarding step with ten achievement badges laid out in a grid. buildStep hands a fixed
 * OnboardingStep to navigationListener. onCreateView inflates the layout, and onViewCreated fills
 * a RecyclerView from a locally built badge list.
 */
package onboarding;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.R;

import java.util.ArrayList;

import badges.AchievementItem;
import badges.AchievementsAdapter;

import base.BaseFragment;
import base.OnboardingStep;

public class AchievementsFragment extends BaseFragment {

    @Override
    public void buildStep(){
        // The step id, icon and button text are fixed, and 165 and null are passed to
        // OnboardingStep unchanged.
        OnboardingStep step = new OnboardingStep("onb_achievement", R.drawable.onboarding_step_icon, 165, null,getString(R.string.j12_goal_next_step));
        // navigationListener is used without a null check, so it must be set before buildStep
        // runs.
        navigationListener.showStep(step);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboard_achievements, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The order of the adds is the order shown in the grid, and only the tenth badge uses the
        // three-argument constructor with true.
        ArrayList<AchievementItem> list = new ArrayList<>();
        list.add(new AchievementItem(R.drawable.onboarding_badge_1, getActivity().getString(R.string.h13_badges_1)));
        list.add(new AchievementItem(R.drawable.onboarding_badge_2, getActivity().getString(R.string.h13_badges_2)));
        list.add(new AchievementItem(R.drawable.onboarding_badge_3, getActivity().getString(R.string.h13_badges_3)));
        list.add(new AchievementItem(R.drawable.onboarding_badge_4, getActivity().getString(R.string.h13_badges_4)));
        list.add(new AchievementItem(R.drawable.onboarding_badge_5, getActivity().getString(R.string.h13_badges_5)));
        list.add(new AchievementItem(R.drawable.onboarding_badge_6, getActivity().getString(R.string.h13_badges_6)));
        list.add(new AchievementItem(R.drawable.onboarding_badge_7, getActivity().getString(R.string.h13_badges_7)));
        list.add(new AchievementItem(R.drawable.onboarding_badge_8, getActivity().getString(R.string.h13_badges_8)));
        list.add(new AchievementItem(R.drawable.onboarding_badge_9, getActivity().getString(R.string.h13_badges_9)));
        list.add(new AchievementItem(R.drawable.onboarding_badge_10, getActivity().getString(R.string.h13_badges_10), true));

        AchievementsAdapter adapter = new AchievementsAdapter(getActivity(), list);
        RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
        // The column count depends on an integer resource: a value of 1 gives 3 columns, and any
        // other value gives 2.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), getActivity().getResources().getInteger(R.integer.achievement_grid_mode) == 1 ? 3 : 2));
        recyclerView.setAdapter(adapter);
    }
}
