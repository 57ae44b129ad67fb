/*
 * Builds the promo step list, which holds at most one challenge step, and binds it to a
 * RecyclerView each time the fragment resumes. onViewCreated stores the inflated view in rootView,
 * and onResume passes it to setupList, which compares a freshly built list with the kept items
 * list by key before deciding whether to rebind. The adapter's listener routes taps on the
 * challenge step to a dashboard event on the default EventBus when no challenge is completed, and
 * to a share-challenge sheet otherwise. The step's action button shares an item through
 * ShareHelper.
 */
package app.dailygoal;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.challenge.ChallengeRepository;
import app.challenge.ShareChallengeFragment;
import app.items.StepItem;
import app.dashboard3.StepAdapter;
import events.DashboardEvent;
import app.resources.ColorRes;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.StringIds;
import app.resources.ViewIds;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.ShareHelper;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Shows promo steps; the list is rebuilt on resume only when the set or order of item keys
 * changes or the list view has no adapter yet.
 */
public class PromoFragment extends Fragment
{
    /**
     * Last built step list, null until the first setupList call, and used only to detect key
     * changes between resumes.
     */
    public ArrayList items;

    /**
     * View saved in onViewCreated; setupList returns at once when it is null.
     */
    public View rootView;

    /**
     * Returns a new list on every call: the challenge step (key 1) when
     * AppUtils.hasChallengeAlphabet holds for the current context, otherwise an empty list. The
     * last StepItem argument is 3 while the repository reports zero completed challenges and 1
     * otherwise.
     */
    public final ArrayList buildItems()
    {
        ArrayList itemsList = new ArrayList<>();

        if(AppUtils.hasChallengeAlphabet(getContext()))
            itemsList.add(new StepItem(1, getResources().getString(StringIds.promo_challenge_title), getResources().getString(StringIds.promo_challenge_text), getItemPadding(1), ResourceIds.promo_challenge_icon, ColorRes.promo_challenge_color, new ChallengeRepository().getCompletedCount(getContext()) == 0 ? 3 : 1));

        return itemsList;
    }
    /**
     * Maps a step key to four padding values: key 1 takes them from AppUtils.getLevelLimits(true,
     * 1), key 4 gets 90, 50, 5, 5, and keys 2, 3 and any other key get four zeros. This class only
     * ever asks for key 1.
     */
    public final int[] getItemPadding(int key)
    {
        int[] itemPadding = new int[]{0, 0, 0, 0};

        if(key == 1)
            return AppUtils.getLevelLimits(true, 1);
        else if(key == 2)
            return new int[]{0, 0, 0, 0};
        else if(key == 3)
            return new int[]{0, 0, 0, 0};
        else if(key == 4)
            return new int[]{90, 50, 5, 5};

        return itemPadding;
    }
    public final void setupList(View view)
    {
        if(view == null) return;

        // First call has nothing to compare against, so the list is built and the adapter is set
        // below without further checks.
        if(items == null)
            items = buildItems();
        else
        {
            boolean itemsChanged = false;
            ArrayList newItems = buildItems();

            // A size difference settles it; the key loop runs only when the sizes match, so index
            // i is valid in both lists.
            if(items.size() != newItems.size()) itemsChanged = true;
            if(!itemsChanged)
            {
                for (int i = 0; i < items.size(); i++)
                {
                    // Keys are compared position by position, so the same keys in another order
                    // also count as a change; e.g. [1] against [] differs by size, and [1] against
                    // [1] is unchanged.
                    if(((StepItem) items.get(i)).key != ((StepItem) newItems.get(i)).key)
                    {
                        itemsChanged = true;
                        break;
                    }
                }
            }

            if(itemsChanged) items = new ArrayList(newItems);

            // Same keys and an adapter already bound means there is nothing to redo.
            if(!itemsChanged && ((RecyclerView) view.findViewById(ViewIds.promo_list)).getAdapter() != null) return;
        }

        // Reached on the first call, after a key change, or when the list has no adapter yet; both
        // the layout manager and the adapter are replaced.
        RecyclerView recyclerView = view.findViewById(ViewIds.promo_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // The adapter is given another fresh buildItems result, not the items field.
        StepAdapter stepAdapter = new StepAdapter(getContext(), buildItems());
        recyclerView.setAdapter(stepAdapter);

        stepAdapter.setListener(new StepAdapter.StepListener()
        {
            @Override
            public void onStepSelected(int key)
            {
                // getContext is null once the fragment is detached, so the tap is ignored then;
                // only key 1 reacts.
                if(getContext() != null && key == 1)
                {
                    // With no completed challenges, a dashboard event with code 34 is posted;
                    // otherwise the share sheet opens on the host's fragment manager, which
                    // requires the context to be a MainActivity.
                    if(new ChallengeRepository().getCompletedCount(getContext()) == 0)
                        EventBus.getDefault().post(new DashboardEvent(34));
                    else
                        new ShareChallengeFragment().show(((MainActivity) getContext()).getSupportFragmentManager());
                }
            }

            @Override
            public void onStepAction(int key)
            {
                // The action button of key 1 shares through ShareHelper with a fixed numeric id.
                if(key == 1)
                    new ShareHelper(getContext()).shareItem(getContext(), 5925535031697L);
            }
        });
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflater.inflate(LayoutIds.fragment_promo, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        this.rootView = view;
    }

    @Override
    public void onResume()
    {
        // Runs the rebuild check on every resume with the view saved in onViewCreated.
        setupList(rootView);
        super.onResume();
    }
}
