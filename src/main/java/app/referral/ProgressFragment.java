/*
 * Lets the user choose which games to include, from two groups loaded by AppUtils.getGameItems
 * with kinds 2 and 3. Each group has its own RecyclerView and a count of selected items. The
 * chosen ids live in selectedIds and are written to AppPreferences after every change, and dirty
 * records that a change happened. When the view is destroyed with dirty set, the stored list is
 * uploaded under the setting key "ga", and a FragmentEvent and two ActionEvents are posted. Both
 * lists are filled by PopulateRunnable on a later main-thread pass, so the container stays
 * invisible until then.
 */
package app.referral;

import org.greenrobot.eventbus.EventBus;
import static app.resources.LayoutIds.layoutProgress;
import static app.resources.StringIds.stringProgressCount;
import static app.resources.ViewIds.expressCountText;
import static app.resources.ViewIds.expressGamesList;
import static app.resources.ViewIds.progressContainer;
import static app.resources.ViewIds.writeCountText;
import static app.resources.ViewIds.writeGamesList;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.data.models.ListItem;
import events.ActionEvent;
import app.lessons.SelectionAdapter;
import events.FragmentEvent;
import app.sync.UserDataSync;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

public class ProgressFragment extends BaseFragment {
    /**
     * Kept from onCreateView because the adapters are built later, inside PopulateRunnable.
     */
    public LayoutInflater inflater;
    public Thread loadThread;
    /**
     * This list is replaced with the stored list in onViewCreated and then changed in place by
     * SelectionListener.
     */
    public List<Integer> selectedIds = new ArrayList<>();
    public long startTime = 0L;
    /**
     * Any selection change sets this, and onDestroyView checks it to decide whether to sync.
     */
    public boolean dirty = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        // Inflate the layout for this fragment
        return inflater.inflate(layoutProgress, container, false);
    }

    @Override
    public void onDestroyView() {
        if (loadThread != null && loadThread.isAlive()) {
            loadThread.interrupt();
        }

        // This uploads whatever AppPreferences holds at that moment, which is the list saved by
        // the last selection change.
        if (dirty && getContext() != null) {
            new UserDataSync().uploadSettingValue(getContext(), "ga", AppPreferences.getLearnGames(getContext()));
            EventBus.getDefault().post(new FragmentEvent(1));
            EventBus.getDefault().post(new ActionEvent(16));
            EventBus.getDefault().post(new ActionEvent(17));
        }

        // super runs last, so the sync above still happens while a context is attached.
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            handleAction(48);

                            return true;
                        }
                    }

                    return false;
                }
            });
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;

        if (getContext() == null) {
            return;
        }

        showActionLabel(48);

        final View containerV = view.findViewById(progressContainer);
        final TextView countWV = view.findViewById(writeCountText);
        final TextView countEV = view.findViewById(expressCountText);
        RecyclerView listWV = view.findViewById(writeGamesList);
        RecyclerView listEV = view.findViewById(expressGamesList);

        // The layout must contain both lists, the container and the count views, since the lists
        // and the container are used without null checks.
        listWV.setLayoutManager(new LinearLayoutManager(getContext()));
        listEV.setLayoutManager(new LinearLayoutManager(getContext()));

        // The view stays hidden until the first posted PopulateRunnable makes it visible.
        containerV.setVisibility(View.INVISIBLE);

        startTime = AppUtils.getTrueTimeMillis();
        int countW = 0;
        int countE = 0;

        selectedIds = AppPreferences.getLearnGames(getContext());

        // Counts how many items in each group are selected. For example, five items with three
        // selected give countW = 3.
        ArrayList<ListItem> itemsW = AppUtils.getGameItems(getContext(), 2);
        for (ListItem i : itemsW) {
            countW = i.isSelected() ? countW + 1 : countW;
        }

        ArrayList<ListItem> itemsE = AppUtils.getGameItems(getContext(), 3);
        for (ListItem i : itemsE) {
            countE = i.isSelected() ? countE + 1 : countE;
        }

        // Both calls only post work, so the adapters are set after this method returns.
        populateList(containerV, listWV, countWV, countW, itemsW);
        populateList(containerV, listEV, countEV, countE, itemsE);

        // An empty stored list means nothing has been chosen yet. It becomes every id of both
        // groups, the kind 2 ids first, and is saved right away.
        if (selectedIds.isEmpty()) {
            for (ListItem item : itemsW) {
                selectedIds.add(item.getId());
            }
            for (ListItem item : itemsE) {
                selectedIds.add(item.getId());
            }
            AppPreferences.setLearnGames(getContext(), selectedIds);
        }
    }

    /**
     * An inner class, so it can reach the fragment's inflater and getResources. It also holds an
     * explicit fragment reference for its listener to use.
     */
    private class PopulateRunnable implements Runnable {
        private final ProgressFragment fragment;
        private final ArrayList items;
        private final RecyclerView recyclerView;
        private final TextView countView;
        private final View container;
        private final int count;

        PopulateRunnable(ProgressFragment fragment, TextView countView, int count, ArrayList items, RecyclerView recyclerView, View container) {
            this.fragment = fragment;
            this.countView = countView;
            this.count = count;
            this.items = items;
            this.recyclerView = recyclerView;
            this.container = container;
        }

        @Override
        public void run() {
            // The count shown here is the one worked out in onViewCreated before posting.
            if (countView != null) {
                countView.setText(getResources().getString(stringProgressCount, String.valueOf(count)));
            }

            SelectionAdapter adapter = new SelectionAdapter(inflater, items);
            adapter.setSelectionListener(new SelectionListener(this));
            recyclerView.setAdapter(adapter);

            recyclerView.suppressLayout(true);

            container.setVisibility(View.VISIBLE);
        }

        /**
         * Reached through the runnable, this listener keeps the shared selectedIds list, the saved
         * preference and the count text in step with each toggle.
         */
        private class SelectionListener implements SelectionAdapter.OnSelectionChangeListener {

            private final PopulateRunnable runnable;

            SelectionListener(PopulateRunnable runnable) {
                this.runnable = runnable;
            }

            @Override
            public void onSelectionChanged(ListItem selectedItem, int selectionCount, int totalSize) {
                dirty = true;

                if (runnable.countView != null) {
                    // The label uses selectionCount as reported by the adapter, not the size of
                    // selectedIds.
                    runnable.countView.setText(runnable.fragment.getResources().getString(stringProgressCount, String.valueOf(selectionCount)));
                }

                // A selected item's id is appended. On deselect, the first matching id is removed
                // only if more than one id remains. For example, deselecting 4 turns [4, 9] into
                // [9], but [4] stays [4].
                if (selectedItem.isSelected()) {
                    runnable.fragment.selectedIds.add(selectedItem.getId());
                } else if (runnable.fragment.selectedIds.size() > 1) {
                    // the last remaining id is never removed
                    for (int i = 0; i < runnable.fragment.selectedIds.size(); i++) {
                        if (runnable.fragment.selectedIds.get(i) == selectedItem.getId()) {
                            // i is an int, so this removes by index, not by value.
                            runnable.fragment.selectedIds.remove(i);
                            break;
                        }
                    }
                }

                // The whole list is saved after every change, including when the last id was kept.
                AppPreferences.setLearnGames(runnable.fragment.getContext(), runnable.fragment.selectedIds);
            }
        }
    }

    /**
     * If no context is attached, nothing is posted and the list stays empty and hidden.
     */
    public final void populateList(View container, RecyclerView recyclerView, TextView countView, int count, ArrayList items) {
        if (getContext() == null) {
            return;
        }

        // The Handler binds to the calling thread's looper, which is the main thread when called
        // from onViewCreated. A zero delay defers the runnable to a later pass of the message
        // loop.
        Handler handler = new Handler();
        handler.postDelayed(new PopulateRunnable(this, countView, count, items, recyclerView, container), 0);
    }
}
