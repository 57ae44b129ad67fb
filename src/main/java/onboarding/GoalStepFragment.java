/*
 * Onboarding step that lists four learning goals in a RecyclerView and stores the one the user
 * taps. onViewCreated loads the settings object first, because buildGoalOptions and isSelectedGoal
 * read it. It then builds the items and routes the adapter's clicks to onGoalSelected. A selection
 * is saved to settings, uploaded through UserDataSync, and shown by re-marking every item so that
 * only matching ids stay selected.
 */
package onboarding;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.data.models.Item;
import app.data.models.ItemAdapter;
import com.norvotix.R;
import app.sync.UserDataSync;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import settings.AppSettings;

import java.util.ArrayList;

import base.BaseFragment;
import base.OnboardingStep;

public class GoalStepFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated and null before that, so buildGoalOptions and onGoalSelected can
     * only run once the view exists.
     */
    private AppSettings settings;

    /**
     * If the stored goal matches none of the ids 1 to 4, no item starts out selected.
     */
    private boolean isSelectedGoal(int goalId) {
        return goalId == settings.getSelectedGoal();
    }

    /**
     * Items are added in descending id order: id 4 with "3" in goal_days, 3 with "6", 2 with "9",
     * 1 with "12". The last text uses the word count settings computes for that id. The raw
     * ArrayList holds Items, and readers cast each element back.
     */
    private ArrayList buildGoalOptions(Context context) {
        ArrayList list = new ArrayList();
        list.add(new Item(
                4,
                R.drawable.goal_3months,
                context.getResources().getString(R.string.goal_days, "3"),
                context.getResources().getString(R.string.goal_casual),
                context.getResources().getString(R.string.goal_words, String.valueOf(settings.getGoalCount(context, 4))),
                isSelectedGoal(4)));
        list.add(new Item(
                3,
                R.drawable.goal_6months,
                context.getResources().getString(R.string.goal_days, "6"),
                context.getResources().getString(R.string.goal_regular),
                context.getResources().getString(R.string.goal_words, String.valueOf(settings.getGoalCount(context, 3))),
                isSelectedGoal(3)));
        list.add(new Item(
                2,
                R.drawable.goal_9months,
                context.getResources().getString(R.string.goal_days, "9"),
                context.getResources().getString(R.string.goal_extensive),
                context.getResources().getString(R.string.goal_words, String.valueOf(settings.getGoalCount(context, 2))),
                isSelectedGoal(2)));
        list.add(new Item(
                1,
                R.drawable.goal_12months,
                context.getResources().getString(R.string.goal_days, "12"),
                context.getResources().getString(R.string.goal_intensive),
                context.getResources().getString(R.string.goal_words, String.valueOf(settings.getGoalCount(context, 1))),
                isSelectedGoal(1)));
        return list;
    }

    @Override
    public void onNextClicked() {
        // A setting value of 1 leads to 315, anything else to 231; the step also carries the
        // why_ads_message text.
        final boolean isEnglish = AppUtils.getSettingValue(getActivity()) == 1;

        listener.openStep(new OnboardingStep(
                "onb_goal",
                R.drawable.step_next,
                isEnglish ? 315 : 231,
                null,
                getString(R.string.why_ads_message)));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_onboarding_goal, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        settings = AppPreferences.getSettings(getActivity());
        // Must follow the settings assignment above, since building the options reads settings for
        // counts and selection.
        final ArrayList itemsList = buildGoalOptions(getActivity());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.listview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        ItemAdapter adapter = new ItemAdapter(getContext(), itemsList, true);
        recyclerView.setAdapter(adapter);
        // The lambda captures this same itemsList and adapter, so onGoalSelected edits the list
        // the adapter is displaying.
        adapter.setOnItemClickListener((item, position) ->
                onGoalSelected(itemsList, adapter, item, position));
    }

    public final void onGoalSelected(ArrayList itemsList, ItemAdapter adapter,
                                     Item item, int position) {
        // A click that arrives while detached from a context changes neither settings nor the
        // list.
        if (getContext() != null) {
            settings.setSelectedGoal(getContext(), item.getId());
            // The uploaded value is read back from settings after the set, with "go" as the second
            // argument.
            new UserDataSync().uploadGoal(getContext(), "go",
                    settings.getSelectedGoal());
            // Example: tapping id 3 marks that item selected and clears ids 4, 2 and 1; items
            // sharing an id would all be marked.
            for (int i = 0; i < itemsList.size(); i++) {
                ((Item) itemsList.get(i)).setSelected(((Item) itemsList.get(i)).getId() == item.getId());
            }
            // A full refresh, so every row redraws its selection state and not just the tapped
            // one.
            adapter.notifyDataSetChanged();
        }
    }
}
