/*
 * Loads a language-pair word list from a local database on a background thread, then filters,
 * searches and sorts it for a RecyclerView with multi-select. A raw Thread runs queryWords once
 * the menu is visible or search is enabled, stores the rows in allWords and calls showResults on
 * the UI thread. Each query or filter change goes through onSelectionChanged, which cancels and
 * replaces a ReloadTask that runs searchWords off the main thread and hands its list to the
 * adapter. Filter-menu requests likewise replace a FilterTask that builds per-option counts.
 * allWords, filteredWords, dirty, searchQuery and the inherited selections are read on background
 * threads and written on both, and results leave the fragment as EventBus posts.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.SearchAdapter;
import app.config.TipInfo;
import database.DatabaseProvider3;
import database.SqlDatabase;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.ActionEvent;
import filter.CountUpdateEvent;
import filter.FilterBulkEvent;
import filter.FilterItem;
import filter.FilterRequest;
import filter.ScreenEvent;
import search.SearchResult;
import app.integrity.ConfigLoader;
import tracing.PerformanceTracer;
import com.norvotix.R;
import search.SearchItem;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.firebase.perf.metrics.Trace;

import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.ThreadMode;

@SuppressWarnings("deprecation")
public class SearchFragment extends FilterListFragment {

    /**
     * Captured in onViewCreated; loadWordsInBackground skips the whole load while it is null.
     */
    public Activity activity;

    /**
     * Started in onViewCreated and stopped at the end of showResults, so it spans view creation to
     * the display of loaded words.
     */
    public Trace searchTrace;

    /**
     * May be absent from the layout, so every use is null-checked.
     */
    public LottieAnimationView loadingAnimation;

    public RecyclerView recyclerView;
    public SearchAdapter adapter;

    /**
     * The two stop-word lists come from AppUtils.getMiddleSigns for the saved and the learning
     * language; searchWords treats each entry as a regex and replaces it with a space in the
     * query. allWords holds the full, unfiltered result of queryWords.
     */
    public ArrayList nativeStopWords, learnStopWords, allWords;
    /**
     * Last list delivered by ReloadTask. It becomes the search base while dirty is set and it is
     * non-empty, and it is set to null whenever a filtering pass returns a non-empty result.
     */
    public ArrayList filteredWords;
    /**
     * Mirrors setMenuVisibility; it is passed to adapter.setData and also lets a load start.
     */
    public boolean menuVisible;
    /**
     * loadIfVisible starts a thread only while this is false; loadWordsInBackground sets it at the
     * start of the load.
     */
    public boolean wordsLoading = false;

    /**
     * At most one task of each kind is tracked, so a newer request can cancel the older one before
     * it posts stale results.
     */
    public ReloadTask reloadTask;
    public FilterTask filterTask;

    /**
     * Set in initViews. searchWords uses relevanceComparator for a non-empty query; for an empty
     * query, position 0 selects wordComparator and position 1 selects translationComparator.
     */
    public Comparator relevanceComparator;
    public Comparator translationComparator;
    public Comparator wordComparator;

    /**
     * Loaded lazily by updateTip; its maxSelection bounds when the select-all row is shown.
     */
    public TipInfo tipHelper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchTrace = PerformanceTracer.getInstance().newTrace("SearchWords");
        searchTrace.start();

        activity = getActivity();
        // Value compared against incoming FilterRequest filter types and sent in CountUpdateEvent.
        filterType = 2;
        menuVisible = true;

        // Native stop words use the saved language id and learn stop words use the learning
        // language id.
        nativeStopWords = AppUtils.getMiddleSigns(activity, AppUtils.getSavedLanguageId(getActivity()));
        learnStopWords = AppUtils.getMiddleSigns(activity, AppUtils.getLanguageId(getActivity()));

        // Both lists exist before the first load completes, so filtering that runs before
        // queryWords returns sees empty lists instead of null.
        filteredWords = new ArrayList();
        allWords = new ArrayList();

        // initViews must run first: it creates the adapter and RecyclerView, and showResults
        // returns early while either is null.
        initViews(view);
        loadIfVisible();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        this.menuVisible = menuVisible;
        // This can run before onViewCreated; then activity is still null, the thread exits without
        // setting wordsLoading, and a later call can still load.
        loadIfVisible();
    }

    private void loadIfVisible() {
        if ((menuVisible || searchEnabled) && !wordsLoading) {
            showLoadingAnimation();
            // queryWords does database work, so it runs on a plain thread rather than the UI
            // thread.
            Thread thread = new Thread(() -> loadWordsInBackground());
            thread.start();
        }
    }

    private void loadWordsInBackground() {
        if (activity != null) {
            wordsLoading = true;
            final ArrayList result = queryWords(activity);
            allWords = result;
            // Adapter and view changes must happen on the main thread, so the display step is
            // posted back to it.
            activity.runOnUiThread(() -> showResults());
        }
    }

    private void showResults() {
        if (activity == null || allWords == null || adapter == null || recyclerView == null)
            return;
        // listMode receives the total word count before any search or filter narrows the list.
        listMode = allWords.size();
        // With no query the full list is sorted by word and shown directly. Otherwise the pending
        // query is re-run through ReloadTask, which sets the adapter data itself.
        if (searchQuery == null) {
            Collections.sort(allWords, wordComparator);
            adapter.setData(allWords, null, menuVisible);
            recyclerView.setAdapter(adapter);
            updateTip();
        } else {
            onSelectionChanged();
        }
        hideLoadingAnimation();
        loadProgress(2);
        searchTrace.stop();
    }

    private void showLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.VISIBLE);
            loadingAnimation.playAnimation();
        }
    }

    private void hideLoadingAnimation() {
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.INVISIBLE);
            loadingAnimation.cancelAnimation();
        }
        // Posted even when the animation view is absent, so listeners always hear that loading
        // ended.
        EventBus.getDefault().post(new ActionEvent(103));
    }

    private void initViews(View view) {

        bindViews(view);

        loadingAnimation = view.findViewById(R.id.loading_search_animation_view);
        if (loadingAnimation != null) {
            // The animation asset is picked by the current theme, dark or light.
            loadingAnimation.setAnimation(AppUtils.isDarkTheme(getActivity()) ? "loading_data_general_dark.json" : "loading_data_general.json");
        }

        recyclerView = view.findViewById(R.id.search_recycler);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        // Must follow setLayoutManager, because attachScrollListener does nothing while the layout
        // manager is null.
        attachScrollListener();

        if (getActivity() != null) {
            adapter = new SearchAdapter(getActivity(), searchEnabled);
            // Selections held by the parent (items) are pushed into the new adapter, so they
            // survive view recreation.
            if (items != null) adapter.setSelectedIds(items);
        }
        adapter.setListener(new SearchAdapter.SelectionCallback() {
            @Override
            public void onSelectionChanged(boolean selectAll) {
                // isActive is cleared before setChecked so the checkbox listener treats this
                // change as programmatic and does not call selectAll or clearSelection back on the
                // adapter.
                isActive = false;
                checkBox.setChecked(selectAll);
                statusText.setText(getString(!selectAll ? R.string.but_deselect_all : R.string.but_select_all));
            }

            @Override
            public void onItemSelected(int position) {
                // The adapter reports a chosen row and the list scrolls it to the top.
                smoothScrollTo(position);
            }
        });

        // Orders by search-text length, then by where searchQuery first occurs, then
        // case-insensitively by text. For query "at": "cat" (3) precedes "later" (5); "ate" (index
        // 0) precedes "cat" (index 1); "bat" and "cat" tie on both and fall to text order. indexOf
        // is case-sensitive and gives -1 when the text lacks the query literally, which sorts
        // ahead of same-length matches.
        relevanceComparator = (Comparator<SearchItem>) (lhs, rhs) -> {

            int l_length = lhs.getSearchText().length();
            int r_length = rhs.getSearchText().length();

            if (l_length < r_length) {
                return -1;
            }

            if (l_length > r_length) {
                return 1;
            }

            int l_start = lhs.getSearchText().indexOf(searchQuery);
            int r_start = rhs.getSearchText().indexOf(searchQuery);

            if (l_start > r_start) {
                return 1;
            }

            if (l_start < r_start) {
                return -1;
            }

            return lhs.getSearchText().compareToIgnoreCase(rhs.getSearchText());
        };

        // Used by searchWords when position is 1 and the query is empty.
        translationComparator = (Comparator<SearchItem>) (lhs, rhs) -> lhs.getTranslation().compareToIgnoreCase(rhs.getTranslation());

        // Used for the initial display in showResults and when position is 0 with an empty query.
        wordComparator = (Comparator<SearchItem>) (lhs, rhs) -> lhs.getWord().compareToIgnoreCase(rhs.getWord());
    }

    private void bindViews(View view) {
        // Without search mode, the select-all views are never bound here and keep whatever the
        // parent set.
        if (!searchEnabled) return;
        containerLayout = view.findViewById(R.id.select_all_container);
        checkBox = view.findViewById(R.id.select_all_check_box);
        statusText = view.findViewById(R.id.select_all_status);

        // only checks made by the user's touch change the adapter selection
        checkBox.setOnTouchListener((v, event) -> {
            // Returning false lets the touch go on to toggle the checkbox; the flag marks the
            // checked-change that follows as user-made.
            isActive = true;
            return false;
        });
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isActive) {
                if (adapter != null) {
                    if (isChecked)
                        adapter.selectAll();
                    else
                        adapter.clearSelection();
                }
                statusText.setText(getString(!isChecked ? R.string.but_deselect_all : R.string.but_select_all));
            }
            // Reset after every change, so a later setChecked from code is ignored.
            isActive = false;
        });
    }

    private void updateTip() {
        // Only search mode has a select-all row to show or hide.
        if (searchEnabled) {
            if (tipHelper == null) {
                tipHelper = new ConfigLoader().load(activity);
            }
            if (adapter != null) {
                if (adapter.getItemCount() > 0) {
                    // The row is shown only when the list has between 1 and maxSelection minus the
                    // inherited getItemCount() items. With maxSelection 50 and getItemCount() 20,
                    // a 30-item list shows it and a 31-item list hides it.
                    if (adapter.getItemCount() <= tipHelper.maxSelection - getItemCount())
                        resetView();
                    else
                        hideContainer();
                } else {
                    hideContainer();
                }
            } else {
                hideContainer();
            }
        }
    }

    @Override
    public void refreshList() {
        // Posts ScreenEvent(8) only when the content is taller than the view and the last item is
        // fully visible; in every other case it posts ScreenEvent(0). With 20 items, count is 19,
        // so a last completely visible position of 19 gives 8.
        if (recyclerView != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int last = layoutManager.findLastCompletelyVisibleItemPosition();
                // attachScrollListener calls this only with a non-null adapter.
                int count = adapter.getItemCount() - 1;
                if (recyclerView.computeVerticalScrollRange() > recyclerView.getHeight()) {
                    if (last >= count) {
                        EventBus.getDefault().post(new ScreenEvent(8));
                    } else {
                        EventBus.getDefault().post(new ScreenEvent(0));
                    }
                } else {
                    EventBus.getDefault().post(new ScreenEvent(0));
                }
            }
        }
    }

    private void attachScrollListener() {
        if (recyclerView != null && (LinearLayoutManager) recyclerView.getLayoutManager() != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // The refresh runs when a fling settles or the list stops, not on every
                    // dragged frame.
                    if ((newState == RecyclerView.SCROLL_STATE_SETTLING || newState == RecyclerView.SCROLL_STATE_IDLE) && adapter != null) {
                        refreshList();
                    }
                }
            });
        }
    }

    private void smoothScrollTo(final int position) {
        // Negative positions, such as a "no position" result, are ignored.
        if (position > -1) {

            hideKeyboard();

            RecyclerView.SmoothScroller scroller = new LinearSmoothScroller(activity) {
                @Override
                public float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                    // Milliseconds per pixel: at 440 dpi this is 55 / 440 = 0.125 ms, so larger
                    // scrolls take proportionally longer.
                    return 55f / displayMetrics.densityDpi;
                }

                @Override
                public int getVerticalSnapPreference() {
                    // SNAP_TO_START places the target row at the top of the list.
                    return SNAP_TO_START;
                }
            };
            if (adapter != null) {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // When more than 10 rows follow the target, the scroll starts at once; otherwise
                // the data is rebound first and the scroll is delayed. With 100 items, position 85
                // leaves 15 and scrolls now, while position 95 leaves 5 and takes the delayed
                // branch.
                if (adapter.getItemCount() - position > 10) {
                    if (layoutManager != null) {
                        scroller.setTargetPosition(position);
                        layoutManager.startSmoothScroll(scroller);
                    }
                    // If the target is already the first visible row, no scroll movement follows,
                    // so the rebind happens immediately instead of waiting for the idle state.
                    if (layoutManager != null && layoutManager.findFirstVisibleItemPosition() == position) {
                        adapter.notifyDataSetChanged();
                    } else {
                        // refresh once the scroll has come to rest
                        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                            // One-shot listener: it removes itself when the scroll reaches idle,
                            // rebinds the rows, then re-adds the standard refresh listener.
                            @Override
                            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                super.onScrollStateChanged(recyclerView, newState);
                                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                                    recyclerView.removeOnScrollListener(this);
                                    adapter.notifyDataSetChanged();
                                    attachScrollListener();
                                }
                            }
                        });
                    }
                } else {
                    adapter.notifyDataSetChanged();
                    // The delay is 500 ms for an enabled position and 350 ms otherwise, so the
                    // scroll starts after the rebind posted just above.
                    int delay = adapter.isPositionEnabled(position) ? 500 : 350;
                    new Handler().postDelayed(() -> scrollToPosition(layoutManager, scroller, position), delay);
                }
            }
        }
    }

    /**
     * Static so the delayed runnable needs only the layout manager and scroller; a null manager
     * skips the scroll.
     */
    private static void scrollToPosition(LinearLayoutManager layoutManager, RecyclerView.SmoothScroller scroller, int position) {
        if (layoutManager != null) {
            scroller.setTargetPosition(position);
            layoutManager.startSmoothScroll(scroller);
        }
    }

    private void restoreScrollPosition(final int position) {
        // Re-setting the adapter forces every row to rebind after a configuration change, before
        // the jump back to the saved row.
        recyclerView.setAdapter(adapter);
        updateTip();
        recyclerView.scrollToPosition(position);
    }

    public void postResults() {
        if (adapter != null) {
            // The selected ids are copied into a new list, and nothing is posted when the
            // selection is empty.
            ArrayList results = new ArrayList(adapter.getSelectedIds());
            if (results.size() > 0) {
                EventBus.getDefault().post(new SearchResult(2, results));
            }
        }
    }

    @Override
    public void onProgressEvent(FilterRequest filterRequest) {
        // Requests for other lists are ignored. Cancelling the old AsyncTask stops its
        // onPostExecute, so only the newest counts are posted.
        if (filterRequest.getFilterType() == filterType) {
            if (filterTask != null) {
                filterTask.cancel(true);
            }
            filterTask = new FilterTask(this);
            filterTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filterRequest);
        }
    }

    // each filter option is counted over the words that pass all the other filters
    private FilterBulkEvent buildFilterResult(FilterRequest filterRequest) {

        ArrayList menuList = new ArrayList();

        // This base has only the language, mark, type and part-of-speech selections applied, not
        // level or topic; it is used below for level options the user has not selected.
        ArrayList tempList = getVisibleWords();

        // The excluded-filter list is recomputed only when the filter code changes from the
        // previous item, so items of one code should arrive together. Codes 3,3,5,5,3 cost three
        // recomputations.
        int previousFilterCode = -1;

        ArrayList filterOptionList = new ArrayList();

        ArrayList selectedLevels = hasSelection(5) ? getSelection(5) : null;
        for (int i = 0; i < filterRequest.getItems().size(); i++) {
            if (previousFilterCode != ((FilterItem) filterRequest.getItems().get(i)).getFilterCode()) {
                previousFilterCode = ((FilterItem) filterRequest.getItems().get(i)).getFilterCode();
                filterOptionList = getWordsExcludingFilter(previousFilterCode);//get all words excluding current filter
            }
            // A level option that is not currently selected is counted against tempList, so its
            // number ignores the level and topic selections; every other option is counted against
            // the words passing all filters except its own code.
            if (((FilterItem) filterRequest.getItems().get(i)).getFilterCode() == 5 && selectedLevels != null && !selectedLevels.contains(((FilterItem) filterRequest.getItems().get(i)).getValue())) {
                menuList.add(applyFilterOption((FilterItem) filterRequest.getItems().get(i), tempList));
            } else {
                menuList.add(applyFilterOption((FilterItem) filterRequest.getItems().get(i), filterOptionList));
            }

        }

        // The event carries one relabelled FilterItem for each requested item, in request order.
        return new FilterBulkEvent(2, menuList);
    }

    private FilterItem applyFilterOption(FilterItem item, ArrayList source) {
        // The source is copied, so the caller's list is never narrowed by this count.
        ArrayList list = new ArrayList<SearchItem>(source);
        ArrayList tempList = new ArrayList<SearchItem>();
        String stringToSet;

        switch (item.getFilterCode()) {
            case 2:
                // Code 2 tests membership in knownIds: value 0 keeps unknown items and value 1
                // keeps known ones. Any other value yields 0. Without knownIds, value 1 counts 0
                // and every other value counts the whole source.
                int filterNo = item.getValue();
                if (knownIds != null) {
                    for (SearchItem i : (ArrayList<SearchItem>) list) {
                        switch (filterNo) {
                            case 0:
                                if (!knownIds.contains(i.getItemId()))
                                    tempList.add(i);
                                break;
                            case 1:
                                if (knownIds.contains(i.getItemId()))
                                    tempList.add(i);
                                break;
                        }
                    }
                    list.clear();
                    list = new ArrayList(tempList);
                    tempList.clear();
                } else {
                    if (filterNo == 1)
                        list.clear();
                }

                break;
            case 3:
                filterNo = item.getValue();

                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    // Items with no entry in wordStatuses are dropped, so they count toward no
                    // status option.
                    if (wordStatuses != null && wordStatuses.containsKey(i.getItemId())) {
                        if (filterNo == (Integer) wordStatuses.get(i.getItemId())) {
                            tempList.add(i);
                        }
                    }
                }
                list.clear();
                list = new ArrayList(tempList);
                tempList.clear();
                break;
            case 4:
                filterNo = item.getValue();

                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (filterNo == i.getType()) {
                        tempList.add(i);
                    }
                }
                list.clear();
                list = new ArrayList(tempList);
                tempList.clear();
                break;
            case 5:
                filterNo = item.getValue();
                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (filterNo == i.getLevelId()) {
                        tempList.add(i);
                    }
                }
                list.clear();
                list = new ArrayList(tempList);
                tempList.clear();
                break;
            case 6:
                filterNo = item.getValue();
                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (filterNo == i.getTopicId()) {
                        tempList.add(i);
                    }
                }
                list.clear();
                list = new ArrayList(tempList);
                tempList.clear();
                break;

            case 7:
                filterNo = item.getValue();
                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (filterNo == i.getPosId()) {
                        tempList.add(i);
                    }
                }
                list.clear();
                list = new ArrayList(tempList);
                tempList.clear();
                break;

        }
        // An unmatched filter code leaves the list as copied, so the label then shows the full
        // source size, e.g. "Title (12)".
        stringToSet = (item.getTitle() + " (" + list.size() + ")");

        // A new FilterItem is returned; the requested item is left unchanged.
        return new FilterItem(item.getFilterCode(), item.getValue(), stringToSet);
    }

    @Override
    public void onSelectionChanged() {
        if (reloadTask != null) {
            // Cancel first, then start the new task on the thread pool, so a rapid run of
            // keystrokes does not queue searches behind the default serial executor.
            reloadTask.cancel(true);
        }
        reloadTask = new ReloadTask(this);
        reloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private ArrayList getVisibleWords() {
        ArrayList tempList = new ArrayList();
        ArrayList base = filteredWords;
        // Starts from filteredWords only while a narrowing search is in progress and that list is
        // non-empty, else from allWords; both are copied so later clears never touch the stored
        // lists.
        ArrayList list = dirty && base != null && base.size() > 0 ? new ArrayList(base) : new ArrayList(allWords);

        if (hasSelections()) {

            ArrayList resultList = new ArrayList();
            //language
            if (isTwoSelected()) {
                // Only the first selected value of code 2 is used.
                int filterNo = (Integer) getSelection(2).get(0);

                if (knownIds != null) {
                    for (SearchItem i : (ArrayList<SearchItem>) list) {
                        switch (filterNo) {
                            case 0:
                                if (!knownIds.contains(i.getItemId()))
                                    resultList.add(i);
                                break;
                            case 1:
                                if (knownIds.contains(i.getItemId()))
                                    resultList.add(i);
                                break;
                        }
                    }
                    list.clear();
                    list = new ArrayList(resultList);
                    resultList.clear();
                } else {
                    if (filterNo == 1)
                        list.clear();
                }
            }
            //mark
            if (hasSelection(3)) {
                ArrayList filterList = getSelection(3);

                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (wordStatuses != null && wordStatuses.containsKey(i.getItemId())) {
                        // With any mark selected, items lacking a status entry are excluded.
                        if (filterList.contains(wordStatuses.get(i.getItemId()))) {
                            resultList.add(i);
                        }
                    }
                }
                list.clear();
                list = new ArrayList(resultList);
                resultList.clear();
            }
            if (hasSelection(4)) {
                ArrayList filterList = getSelection(4);

                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (filterList.contains(i.getType())) {
                        resultList.add(i);
                    }
                }
                list.clear();
                list = new ArrayList(resultList);
                resultList.clear();
            }
            if (hasSelection(7)) {
                ArrayList filterList = getSelection(7);

                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (filterList.contains(i.getPosId())) {
                        resultList.add(i);
                    }
                }
                list.clear();
                list = new ArrayList(resultList);
                resultList.clear();
            }

        }

        if (list.size() > 0) {
            tempList.addAll(list);
            // A non-empty result clears filteredWords, so the next pass starts again from allWords
            // unless a new ReloadTask result replaces it.
            filteredWords = null;
        }
        return tempList;
    }

    public final ArrayList getWordsExcludingFilter(int type) {
        ArrayList tempList = new ArrayList();
        ArrayList base = filteredWords;
        // Applies every selected filter group except the one named by type. With type 4, groups 2,
        // 3, 5, 6 and 7 apply, so the counts for type options reflect all the other current
        // selections.
        ArrayList list = dirty && base != null && base.size() > 0 ? new ArrayList(base) : new ArrayList(allWords);


        if (hasSelections()) {

            ArrayList resultList = new ArrayList();
            //language
            if (isTwoSelected() && type != 2) {
                int filterNo = (Integer) getSelection(2).get(0);

                if (knownIds != null) {
                    for (SearchItem i : (ArrayList<SearchItem>) list) {
                        switch (filterNo) {
                            case 0:
                                if (!knownIds.contains(i.getItemId()))
                                    resultList.add(i);
                                break;
                            case 1:
                                if (knownIds.contains(i.getItemId()))
                                    resultList.add(i);
                                break;
                        }
                    }
                    list.clear();
                    list = new ArrayList(resultList);
                    resultList.clear();
                } else {
                    if (filterNo == 1)
                        list.clear();
                }
            }

            //mark
            if (hasSelection(3) && type != 3) {
                ArrayList filterList = getSelection(3);

                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (wordStatuses != null && wordStatuses.containsKey(i.getItemId())) {
                        if (filterList.contains(wordStatuses.get(i.getItemId()))) {
                            resultList.add(i);
                        }
                    }
                }
                list.clear();
                list = new ArrayList(resultList);
                resultList.clear();
            }
            if (hasSelection(4) && type != 4) {
                ArrayList filterList = getSelection(4);

                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (filterList.contains(i.getType())) {
                        resultList.add(i);
                    }
                }
                list.clear();
                list = new ArrayList(resultList);
                resultList.clear();
            }
            if (hasSelection(5) && type != 5) {
                ArrayList filterList = getSelection(5);

                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (filterList.contains(i.getLevelId())) {
                        resultList.add(i);
                    }
                }
                list.clear();
                list = new ArrayList(resultList);
                resultList.clear();
            }
            if (hasSelection(6) && type != 6) {
                ArrayList filterList = getSelection(6);

                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (filterList.contains(i.getTopicId())) {
                        resultList.add(i);
                    }
                }
                list.clear();
                list = new ArrayList(resultList);
                resultList.clear();
            }
            if (hasSelection(7) && type != 7) {
                ArrayList filterList = getSelection(7);

                for (SearchItem i : (ArrayList<SearchItem>) list) {
                    if (filterList.contains(i.getPosId())) {
                        resultList.add(i);
                    }
                }
                list.clear();
                list = new ArrayList(resultList);
                resultList.clear();
            }
        }

        if (list.size() > 0) {
            tempList.addAll(list);
            filteredWords = null;
        }
        return tempList;
    }

    @Override
    public void onSearchTextChanged(String searchText) {
        if (!searchText.isEmpty())
            searchText = searchText.trim();

        if (menuVisible && searchQuery != null && searchQuery.length() > searchText.length()) {
            // When the text gets shorter, e.g. "house" to "hous", the previous query "house" is
            // passed to AppUtils.addIfMissing.
            AppUtils.addIfMissing(activity, 2, searchQuery, false);
        }

        // a longer query can only narrow the previous results
        dirty = (searchQuery != null && searchQuery.length() > 0 && searchText.length() > 0 && searchQuery.length() < searchText.length());
        // dirty was computed from the old query before it is replaced here. "ca" to "cat" sets it;
        // "cat" to "ca" clears it; "" to "c" clears it because the old query was empty.
        searchQuery = searchText;
        onSelectionChanged();
    }

    public final ArrayList searchWords(String query) {
        ArrayList tempList = new ArrayList();
        // If both the narrowed base and allWords are empty, list stays null and an empty list is
        // returned.
        ArrayList list = null;
        boolean editedQuery = false;
        ArrayList base = filteredWords;
        if (dirty && base != null && !base.isEmpty()) {
            list = new ArrayList(base);
        } else if (allWords != null && !allWords.isEmpty()) {
            list = new ArrayList(allWords);
        }

        if (list != null && !list.isEmpty()) {
            // All six filter groups apply here, in the same order as getWordsExcludingFilter.
            if (hasSelections()) {

                ArrayList resultList = new ArrayList();
                //language
                if (isTwoSelected()) {
                    int filterNo = (Integer) getSelection(2).get(0);

                    if (knownIds != null) {
                        for (SearchItem i : (ArrayList<SearchItem>) list) {
                            switch (filterNo) {
                                case 0:
                                    if (!knownIds.contains(i.getItemId()))
                                        resultList.add(i);
                                    break;
                                case 1:
                                    if (knownIds.contains(i.getItemId()))
                                        resultList.add(i);
                                    break;
                            }
                        }
                        list.clear();
                        list = new ArrayList(resultList);
                        resultList.clear();
                    } else {
                        if (filterNo == 1)
                            list.clear();
                    }
                }
                //mark
                if (hasSelection(3)) {
                    ArrayList filterList = getSelection(3);

                    for (SearchItem i : (ArrayList<SearchItem>) list) {
                        if (wordStatuses != null && wordStatuses.containsKey(i.getItemId())) {
                            if (filterList.contains(wordStatuses.get(i.getItemId()))) {
                                resultList.add(i);
                            }
                        }

                    }
                    list.clear();
                    list = new ArrayList(resultList);
                    resultList.clear();
                }
                if (hasSelection(4)) {
                    ArrayList filterList = getSelection(4);

                    for (SearchItem i : (ArrayList<SearchItem>) list) {
                        if (filterList.contains(i.getType())) {
                            resultList.add(i);
                        }
                    }
                    list.clear();
                    list = new ArrayList(resultList);
                    resultList.clear();
                }
                if (hasSelection(5)) {
                    ArrayList filterList = getSelection(5);

                    for (SearchItem i : (ArrayList<SearchItem>) list) {
                        if (filterList.contains(i.getLevelId())) {
                            resultList.add(i);
                        }
                    }
                    list.clear();
                    list = new ArrayList(resultList);
                    resultList.clear();
                }
                if (hasSelection(6)) {
                    ArrayList filterList = getSelection(6);

                    for (SearchItem i : (ArrayList<SearchItem>) list) {
                        if (filterList.contains(i.getTopicId())) {
                            resultList.add(i);
                        }
                    }
                    list.clear();
                    list = new ArrayList(resultList);
                    resultList.clear();
                }
                if (hasSelection(7)) {
                    ArrayList filterList = getSelection(7);

                    for (SearchItem i : (ArrayList<SearchItem>) list) {
                        if (filterList.contains(i.getPosId())) {
                            resultList.add(i);
                        }
                    }
                    list.clear();
                    list = new ArrayList(resultList);
                    resultList.clear();
                }
            }
            // With no query the filtered list is returned in the requested sort order; positions
            // other than 0 and 1 keep the base order.
            if (query == null || query.isEmpty()) {
                if (list.size() > 0) {
                    tempList.addAll(list);
                    filteredWords = null;
                }
                switch (position) {
                    case 0:
                        Collections.sort(tempList, wordComparator);
                        break;
                    case 1:
                        Collections.sort(tempList, translationComparator);
                        break;
                }
                return tempList;
            }

            // Search mode 1 from the preferences is passed to SearchItem.matches as its second
            // argument.
            editedQuery = AppPreferences.getInstance(activity).getSearchMode() == 1;
            if (list.size() > 0) {
                // Each stop word is applied as a regex via replaceAll, then runs of spaces are
                // collapsed to one. The relevance sort below still uses the searchQuery field, not
                // this stripped local copy.
                for (String token : (ArrayList<String>) nativeStopWords) {
                    query = query.replaceAll(token, " ");
                }
                for (String token : (ArrayList<String>) learnStopWords) {
                    query = query.replaceAll(token, " ");
                }
                query = query.replaceAll(" +", " ");

                for (SearchItem item : (ArrayList<SearchItem>) list) {
                    if (item.matches(query, editedQuery))
                        tempList.add(item);
                }
            }
            // Runs even when nothing matched, which is harmless on an empty list.
            Collections.sort(tempList, relevanceComparator);
        }
        return tempList;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.search_word_fragment_layout, container, false);
        // Uses a right-to-left layout when AppUtils.isPaidCourse is true for the saved language.
        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity())))
            rootView.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (recyclerView != null && adapter != null) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                // The last visible row is captured now; restoring it is posted with a 1 ms delay
                // so it runs after the current configuration pass.
                final int position = layoutManager.findLastVisibleItemPosition();
                new Handler().postDelayed(() -> restoreScrollPosition(position), 1);
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        // Both actions apply only to filter type 2 and skip position 0; 108 also moves the
        // adapter's selected position before the row is redrawn.
        if (event != null) {
            if (event.getAction() == 107) {
                if (event.getFilterType() == 2) {
                    if (adapter != null && event.getPosition() != 0) {
                        adapter.notifyItemChanged(event.getPosition());
                    }
                }
            }

            if (event.getAction() == 108) {
                if (event.getFilterType() == 2) {
                    if (adapter != null && event.getPosition() != 0) {
                        adapter.setSelectedPosition(event.getPosition());
                        adapter.notifyItemChanged(event.getPosition());
                    }
                }
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // EventBus throws when an object registers twice, hence the check; events reach this
        // fragment only between onStart and onStop.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public ArrayList queryWords(Context context) {
        // The learn language comes from getLanguageId and the native language from
        // getSavedLanguageId. The local stop-word strings below are single regex patterns and
        // shadow the list fields of the same names.
        int learnLang = AppUtils.getLanguageId(context);
        int nativeLang = AppUtils.getSavedLanguageId(context);

        String learnStopWords = AppUtils.getMiddleSignsPattern(context, learnLang);
        String nativeStopWords = AppUtils.getMiddleSignsPattern(context, nativeLang);

        // The level cap is the smaller of the two levels; with 5 and 3 only groups with LevelID at
        // most 3 are read.
        int audioLevel = Math.min(AppUtils.getAudioLevelAvailable(context, 2, learnLang), AppUtils.getTranslationLevel(context, 2, nativeLang));

        ArrayList list = new ArrayList();
        int nativePresentationID, translationID, wordItemID, formAudioID, formImageID, formPos, formGenderNative, formGenderLang, formNumber, itemLevel, itemCategory, itemFamily;
        String nativeTrasnlation, learnTrasnlation, formTransliteration, formWordNoStopWords, formWordNoAccent;
        SqlDatabase db = DatabaseProvider3.getInstance(context);

        // Each language's word table lives in its own database, attached under the name
        // Words_<id>; both must be attached before the query that names them runs.
        String aliasWords = "Words_" + learnLang;
        String aliasTranslations = "Words_" + nativeLang;

        db.attachDatabase(context, aliasWords);
        db.attachDatabase(context, aliasTranslations);

        // Rows are limited to words with a presentation in a group under the level cap,
        // SearchVisible = 1 and no ExcludeID entry for either language, and are ordered
        // case-insensitively by x.LanguageTranslation. A presentation in several groups gives one
        // row per group. The columns aliased NativeTranslation, NativePrefix and Suffix come from
        // x, the table in the learn-language database.
        String query = "Select " +
                "z.PresentationID, " +
                "z.WordID, " +
                "z.TranslationWordID, " +
                "z.AudioID, " +
                "z.ImageID, " +
                "x.PosID, " +
                "x.GenderID as LearnGender, " +
                "y.GenderID as NativeGender, " +
                "x.NumberID, " +
                "x.LanguageTranslation as NativeTranslation, " +
                "y.LanguageTranslation as LearnTranslation, " +
                "x.Phoneme, " +
                "x.Prefix as NativePrefix, " +
                "y.Prefix as LearnPrefix, " +
                "x.Suffix, " +
                "x.Transliteration, " +
                "q.LevelID, " +
                "q.TopicID, " +
                "q.SubtopicID from " + aliasWords + ".WordTranslations x " +
                "inner join " + aliasTranslations + ".WordTranslations y on x.WordID = y.WordID " +
                "inner join Presentations z on (x.WordID = z.TranslationWordID) " +
                "inner join GroupRelations w on (w.PresentationID = z.PresentationID ) " +
                "inner join Groups q on (q.GroupID = w.GroupID) " +
                "and x.WordID in (Select TranslationWordID from Presentations where PresentationID in ( Select PresentationID from GroupRelations where GroupID in (Select GroupID from Groups where LevelID <= " + audioLevel + ")) and WordID not in (Select ItemID from ExcludeID where LanguageID = " + learnLang + " or LanguageID = " + nativeLang + ") and SearchVisible = 1) " +
                "order by x.LanguageTranslation COLLATE NOCASE asc";

        Cursor c = db.rawQuery(query);

        if (c != null) {
            if (c.getCount() > 0) {
                // Column indexes are looked up once by alias, not once for each row.
                int presIndex = c.getColumnIndex("PresentationID");
                int itemIndex = c.getColumnIndex("WordID");
                int transIndex = c.getColumnIndex("TranslationWordID");
                int audioIndex = c.getColumnIndex("AudioID");
                int imageIndex = c.getColumnIndex("ImageID");
                int posIndex = c.getColumnIndex("PosID");
                int genderIndex = c.getColumnIndex("NativeGender");
                int gender2Index = c.getColumnIndex("LearnGender");
                int numberIndex = c.getColumnIndex("NumberID");
                int nativeIndex = c.getColumnIndex("NativeTranslation");
                int learnIndex = c.getColumnIndex("LearnTranslation");
                int pronIndex = c.getColumnIndex("Phoneme");
                int nativePreIndex = c.getColumnIndex("NativePrefix");
                int learnPreIndex = c.getColumnIndex("LearnPrefix");
                int nativeSuffIndex = c.getColumnIndex("Suffix");
                int transliteration = c.getColumnIndex("Transliteration");
                int levelIndex = c.getColumnIndex("LevelID");
                int categoryIndex = c.getColumnIndex("TopicID");
                int familyIndex = c.getColumnIndex("SubtopicID");
                c.moveToFirst();

                while (!c.isAfterLast()) {
                    SearchItem item = new SearchItem();

                    nativePresentationID = c.getInt(presIndex);
                    wordItemID = c.getInt(itemIndex);
                    translationID = c.getInt(transIndex);
                    formAudioID = c.getInt(audioIndex);
                    formImageID = c.getInt(imageIndex);
                    formPos = c.getInt(posIndex);
                    formGenderNative = c.getInt(genderIndex);
                    formGenderLang = c.getInt(gender2Index);
                    formNumber = c.getInt(numberIndex);
                    itemLevel = c.getInt(levelIndex);
                    itemCategory = c.getInt(categoryIndex);
                    itemFamily = c.getInt(familyIndex);

                    item.setPresentationId(nativePresentationID);
                    item.setWordId(wordItemID);
                    item.setTranslationWordId(translationID);
                    item.setAudioId(formAudioID);
                    item.setImageId(formImageID);
                    item.setPosId(formPos);
                    item.setLearnGender(formGenderLang);
                    item.setNativeGender(formGenderNative);
                    item.setNumberId(formNumber);
                    item.setLevelId(itemLevel);
                    item.setTopicId(itemCategory);
                    item.setSubtopicId(itemFamily);

                    // The text is the prefix with '#' removed, then the translation, then the
                    // suffix: prefix "#la " and text "casa" give "la casa".
                    nativeTrasnlation = c.getString(nativePreIndex).replace("#", "");
                    nativeTrasnlation += c.getString(nativeIndex);
                    nativeTrasnlation += c.getString(nativeSuffIndex);
                    item.setNativeTranslation(nativeTrasnlation);
                    // NFD splits accented letters into base letter plus mark, and non-ASCII is
                    // stripped, so "café" becomes "cafe".
                    formWordNoAccent = Normalizer.normalize(nativeTrasnlation, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                    item.setNativeTranslationNoAccent(formWordNoAccent);
                    // The learn-language pattern is replaced with spaces in this text, then runs
                    // of spaces are collapsed; with no pattern the text is kept whole.
                    if (learnStopWords != null)
                        formWordNoStopWords = nativeTrasnlation.replaceAll(learnStopWords, " ").replaceAll(" +", " ");
                    else formWordNoStopWords = nativeTrasnlation;
                    item.setNativeTranslationNoStopWords(formWordNoStopWords);

                    // When both language ids are equal, the learn-side fields are never set.
                    if (learnLang != nativeLang) {
                        learnTrasnlation = c.getString(learnPreIndex).replace("#", "");
                        learnTrasnlation += c.getString(learnIndex);
                        item.setLearnTranslation(learnTrasnlation);
                        formWordNoAccent = Normalizer.normalize(learnTrasnlation, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                        item.setLearnTranslationNoAccent(formWordNoAccent);
                        if (nativeStopWords != null) {
                            formWordNoStopWords = learnTrasnlation.replaceAll(nativeStopWords, " ").replaceAll(" +", " ");
                            item.setLearnTranslationNoStopWords(formWordNoStopWords);
                        }
                    }
                    item.setPhoneme(c.getString(pronIndex));

                    formTransliteration = c.getString(transliteration);
                    // Transliteration fields stay unset for null or empty values.
                    if (formTransliteration != null && !formTransliteration.isEmpty()) {
                        item.setTransliteration(formTransliteration);
                        formWordNoAccent = Normalizer.normalize(formTransliteration, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
                        item.setTransliterationNoAccent(formWordNoAccent);
                    }

                    list.add(item);

                    c.moveToNext();
                }
            }
            // The cursor is closed whether or not it had rows.
            c.close();
        }
        return list;
    }

    /**
     * Holds the fragment weakly, so a pending count job does not keep a destroyed fragment alive.
     * A gone or removing fragment makes doInBackground return null, and a null result posts
     * nothing.
     */
    public static class FilterTask extends AsyncTask<FilterRequest, Void, FilterBulkEvent> {
        public final WeakReference<SearchFragment> fragmentRef;

        public FilterTask(SearchFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected FilterBulkEvent doInBackground(FilterRequest... filterRequests) {
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().isRemoving()) return null;
            return fragmentRef.get().buildFilterResult(filterRequests[0]);
        }

        @Override
        protected void onPostExecute(FilterBulkEvent filterEvent) {
            super.onPostExecute(filterEvent);
            if (filterEvent != null) {
                EventBus.getDefault().post(filterEvent);
            }
        }
    }

    /**
     * Runs searchWords with the query current when the task starts. On success it posts the count,
     * stores the list as the base for a later narrowing search, and rebinds the adapter.
     */
    public static class ReloadTask extends AsyncTask<Void, Void, ArrayList> {
        public final WeakReference<SearchFragment> fragmentRef;

        public ReloadTask(SearchFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList doInBackground(Void... voids) {
            if (fragmentRef == null || fragmentRef.get() == null || fragmentRef.get().isRemoving()) {
                return null;
            }
            return fragmentRef.get().searchWords(fragmentRef.get().searchQuery);
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            super.onPostExecute(list);
            try {
                // Any exception raised while applying the result is caught and discarded, leaving
                // the previously shown list in place.
                if (fragmentRef != null && !fragmentRef.get().isRemoving() && list != null) {

                    EventBus.getDefault().post(new CountUpdateEvent(fragmentRef.get().filterType, list != null ? list.size() : 0));
                    fragmentRef.get().filteredWords = list;
                    fragmentRef.get().adapter.setData(list, fragmentRef.get().searchQuery, fragmentRef.get().menuVisible);
                    fragmentRef.get().recyclerView.setAdapter(fragmentRef.get().adapter);
                    fragmentRef.get().updateTip();
                }
            } catch (Exception ex) {

            }
        }
    }

}
