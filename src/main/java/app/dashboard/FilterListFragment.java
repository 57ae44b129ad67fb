/*
 * Abstract base for a searchable list page that keeps filter selections arriving over the EventBus
 * and manages a filter overlay fragment. FilterChangeEvent actions edit the selections table, and
 * subclasses react to it through onSelectionChanged and refreshList; countSelected turns the table
 * into a count. Progress data loads in two chained background tasks. loadProgress runs
 * LoadWordStatusTask, whose completion stores wordStatuses and starts loadKnown; LoadKnownIdsTask
 * then stores knownIds and loadedFilter and posts ActionEvent(99). The search box belongs to the
 * SearchMainFragment tagged fav_search_frag, so setupSearch attaches its watcher again on each
 * view creation and each resume, and EventBus registration is tied to onStart and onStop.
 */
package app.dashboard;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import org.greenrobot.eventbus.ThreadMode;

import com.norvotix.utils.BillingManager;
import app.dashboard4.ProgressTask;
import database.DatabaseProvider2;
import events.ActionEvent;
import filter.FilterChangeEvent;
import filter.FilterRequest;
import app.events.GameEvent;
import rating.RatingInfo;
import app.resources.AnimRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds4;
import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
public abstract class FilterListFragment extends Fragment {
    public CheckBox checkBox;
    public EditText searchField;
    public TextView statusText;
    public LinearLayout containerLayout;
    /**
     * Rows supplied through setItems. itemCount mirrors its size.
     */
    public ArrayList items;
    public boolean searchEnabled;
    /**
     * Progress ids marked isKnow = 1 for the current language. It is null while LoadKnownIdsTask
     * runs, and it stays null when that query returns no rows.
     */
    public Set knownIds;
    /**
     * Maps progress id to a status code from 0 to 6, built by LoadWordStatusTask. It is null while
     * loading and when the language has no progress rows.
     */
    public Hashtable wordStatuses;
    /**
     * Filter choices keyed by position. Each value is an ArrayList of ints, and a first element of
     * -1 means that position holds no real choice. The table is created lazily by onFilterLoaded
     * and set to null in onDestroy.
     */
    public Hashtable selections;
    /**
     * Only FilterChangeEvents whose filter type equals this value change selections.
     */
    public int filterType;
    public LoadWordStatusTask progressTask;
    public LoadKnownIdsTask knownTask;
    public String searchQuery;
    public int listMode = 0;
    /**
     * Sort position that showFilterFragment hands to the overlay. FilterChangeEvent action 5 sets
     * it.
     */
    public int position = 0;
    public boolean dirty = false;
    /**
     * Type of the last finished known-ids load, tested by isLoaded.
     */
    public int loadedFilter = 0;
    /**
     * Set by FilterChangeEvent action 4 (a value of 1 means true). countSelected uses it to decide
     * whether positions 5 and 6 count.
     */
    public boolean flag = false;
    public boolean isActive;
    public TextWatcher searchWatcher;
    public int itemCount = 0;

    /**
     * Dispatches on the action code: 1 stores a loaded list, 2 removes one position, 3 clears all
     * positions, 4 sets flag, and 5 stores the sort position and notifies the subclass. Any other
     * code is ignored. Delivery happens on the main thread, so the handlers may touch views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FilterChangeEvent event) {
        if (event != null) {
            switch (event.getAction()) {
                case 1:
                    onFilterLoaded(event.getFilterType(), event.getValue(), event.getItems());
                    break;
                case 2:
                    onRemove(event.getFilterType(), event.getValue());
                    break;
                case 3:
                    clearSelections(event.getFilterType());
                    break;
                case 4:
                    flag = event.getValue() == 1;
                    break;
                case 5:
                    position = event.getValue();
                    onSelectionChanged();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent event) {
        // Code 100 removes the overlays tagged for filter types 2 and 3, whichever of them exist.
        if (event != null && event.getCode() == 100) {
            removeFilterFragment(2);
            removeFilterFragment(3);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(FilterRequest event) {
        if (event != null) {
            onProgressEvent(event);
        }
    }

    /**
     * Builds wordStatuses on a pool thread. The fragment is held only through a WeakReference and
     * is checked again at each stage, so a fragment that is gone or being removed is skipped
     * rather than kept alive. Type 2 reads progressWords and any other type reads progressPhrases.
     */
    public static class LoadWordStatusTask extends AsyncTask<Void, Void, Void> {
        public final WeakReference fragmentRef;
        public final int type;
        private Hashtable statuses;

        public LoadWordStatusTask(FilterListFragment fragment, int type) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.type = type;
        }

        @Override
        public Void doInBackground(Void... x) {
            if (fragmentRef.get() != null && !((FilterListFragment) fragmentRef.get()).isRemoving()) {
                final int languageId = AppUtils.getLanguageId(((FilterListFragment) fragmentRef.get()).getContext());
                final ArrayList ids = new ArrayList<Integer>();
                final String progressTable = (type == 2 ? "progressWords" : "progressPhrases");
                final Cursor cursor = DatabaseProvider2.getInstance(((FilterListFragment) fragmentRef.get()).getContext()).runQuery("Select distinct p_WP_ID from " + progressTable + " where languageID = " + languageId);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            ids.add(cursor.getInt(0));
                            cursor.moveToNext();
                        }
                    }

                    cursor.close();
                }

                // With no progress ids, statuses stays null. onPostExecute still publishes it, so
                // wordStatuses ends up null.
                if (!ids.isEmpty()) {
                    statuses = new Hashtable<Integer, Integer>();
                    ProgressTask task = new ProgressTask(((FilterListFragment) fragmentRef.get()).getContext(), languageId);
                    final ArrayList ratings = task.buildRatings(ids, type);
                    if (!ratings.isEmpty()) {
                        Iterator iterator = ratings.iterator();
                        while (iterator.hasNext()) {
                            RatingInfo info = (RatingInfo) iterator.next();
                            // Items rated below 1.0 get status 1; the others are mapped by their level.
                            if (info.getRating() < 1.0F) {
                                statuses.put(info.getId(), 1);
                                continue;
                            }

                            int value;
                            // Maps level to status: 0→2, 1→3, 2→4, 3→5, 4→6, 5→2, anything else→0.
                            // Status 1 is kept for ratings below 1.0, so a rating of 1.5 at level
                            // 3 stores 5, while a rating of 0.5 at any level stores 1.
                            switch (info.getLevel()) {

                                case 0: {
                                    value = 2;
                                    break;
                                }

                                case 1: {
                                    value = 3;
                                    break;
                                }

                                case 2: {
                                    value = 4;
                                    break;
                                }
                                case 3: {
                                    value = 5;
                                    break;
                                }

                                case 4: {
                                    value = 6;
                                    break;
                                }

                                case 5: {
                                    value = 2;
                                    break;
                                }

                                default: {
                                    value = 0;
                                    break;
                                }
                            }
                            statuses.put(info.getId(), value);
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void s) {
            super.onPostExecute(s);
            if (fragmentRef.get() != null && !((FilterListFragment) fragmentRef.get()).isRemoving()) {
                ((FilterListFragment) fragmentRef.get()).wordStatuses = statuses;
                ((FilterListFragment) fragmentRef.get()).loadKnown(type);
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() != null && !((FilterListFragment) fragmentRef.get()).isRemoving()) {
                if (((FilterListFragment) fragmentRef.get()).wordStatuses != null) {
                    ((FilterListFragment) fragmentRef.get()).wordStatuses.clear();
                    ((FilterListFragment) fragmentRef.get()).wordStatuses = null;
                }
            }
        }
    }

    /**
     * Same shape as LoadWordStatusTask, but the query keeps only rows with isKnow = 1. known stays
     * null when the cursor is null or empty. A synchronized set is used because it is filled on a
     * pool thread and read on the main thread.
     */
    public static class LoadKnownIdsTask extends AsyncTask<Void, Void, Void> {
        public final WeakReference fragmentRef;
        public final int type;
        private Set known;

        public LoadKnownIdsTask(FilterListFragment fragment, int type) {
            this.fragmentRef = new WeakReference<>(fragment);
            this.type = type;
        }

        @Override
        public Void doInBackground(Void... x) {
            if (fragmentRef.get() != null && !((FilterListFragment) fragmentRef.get()).isRemoving()) {
                final int languageId = AppUtils.getLanguageId(((FilterListFragment) fragmentRef.get()).getContext());
                final String progressTable = (type == 2 ? "progressWords" : "progressPhrases");
                final Cursor cursor = DatabaseProvider2.getInstance(((FilterListFragment) fragmentRef.get()).getContext()).runQuery("Select Distinct p_WP_ID from " + progressTable + " where languageID = " + languageId + " and isKnow = 1");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        known = Collections.synchronizedSet(new HashSet<Integer>());
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            known.add(cursor.getInt(0));
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void s) {
            super.onPostExecute(s);
            // Publishes the ids and records type as loadedFilter, so isLoaded(type) becomes true.
            // It then posts ActionEvent(99) to signal that the load has finished.
            if (fragmentRef.get() != null && !((FilterListFragment) fragmentRef.get()).isRemoving()) {
                ((FilterListFragment) fragmentRef.get()).knownIds = known;
                ((FilterListFragment) fragmentRef.get()).loadedFilter = type;
                EventBus.getDefault().post(new ActionEvent(99));
            }
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (fragmentRef.get() != null && !((FilterListFragment) fragmentRef.get()).isRemoving()) {
                // Drops the previous set first, so knownIds reads null while this load is running.
                if (((FilterListFragment) fragmentRef.get()).knownIds != null) {
                    ((FilterListFragment) fragmentRef.get()).knownIds.clear();
                    ((FilterListFragment) fragmentRef.get()).knownIds = null;
                }
            }
        }
    }

    /**
     * For a matching filter type, replaces the list stored at pos with data, resets dirty and
     * notifies the subclass. Events for other filter types are ignored.
     */
    public final void onFilterLoaded(int emitter, int pos, ArrayList data) {
        if (filterType == emitter) {
            if (selections == null) {
                selections = new Hashtable();
            } else {
                selections.remove(pos);
            }
            selections.put(pos, data);
            dirty = false;
            onSelectionChanged();
        }
    }

    /**
     * Drops one position for a matching filter type. Unlike onFilterLoaded and clearSelections, it
     * does not call onSelectionChanged.
     */
    public final void onRemove(int emitter, int pos) {
        if (filterType == emitter) {
            if (selections != null) {
                selections.remove(pos);
            }
            dirty = false;
        }
    }

    public void clearSelections(int emitter) {
        if (filterType == emitter) {
            if (selections != null) {
                selections.clear();
            }
            dirty = false;
            onSelectionChanged();
        }
    }

    public boolean hasSelections() {
        return selections != null && selections.size() > 0;
    }

    public abstract void onProgressEvent(FilterRequest event);

    public abstract void onSearchTextChanged(String q);

    public abstract void onSelectionChanged();

    public abstract void refreshList();

    /**
     * itemCount is the list size, or 0 for a null or empty list.
     */
    public void setItems(ArrayList src) {
        items = src;
        if (src != null && src.size() > 0) {
            itemCount = src.size();
        } else {
            itemCount = 0;
        }
    }


    public void setSearchEnabled(boolean value) {
        searchEnabled = value;
    }

    /**
     * Splash mode is the page opened from a favourite list (SearchMainFragment standalone): the
     * rows become selectable, as with setSearchEnabled.
     */
    public void setSplashMode(boolean value) {
        setSearchEnabled(value);
    }

    /** Takes the other page's query (null as ""), searching again only when it differs. */
    public void updateSearchQuery(String value) {
        if (value == null)
            value = "";
        if (!value.equals(searchQuery == null ? "" : searchQuery))
            onSearchTextChanged(value);
    }

    /**
     * Returns null when there is no activity or no fragment tagged fav_search_frag. setupSearch
     * then leaves searchField null and attaches nothing.
     */
    public final EditText findSearchField() {
        if (getActivity() != null) {
            SearchMainFragment searchMainFragment = (SearchMainFragment) getActivity().getSupportFragmentManager().findFragmentByTag("fav_search_frag");
            if (searchMainFragment != null) {
                return searchMainFragment.getSearchField();
            }
        }

        return null;
    }

    public void hideKeyboard() {
        if (getActivity() != null) {
            View focusedView = getActivity().getCurrentFocus();
            if (focusedView != null) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
            }
        }
    }

    public void setSearchQuery(String value) {
        searchQuery = value;
    }

    public String getSearchQuery() {
        return searchQuery;
    }

    /**
     * True only when pos holds a non-empty list. That list may still be [-1], so this is not the
     * same test as the -1 checks elsewhere.
     */
    public boolean hasSelection(int value) {
        return selections != null && selections.containsKey(value) && ((ArrayList) selections.get(value)).size() > 0;
    }

    /**
     * Position 2 counts as chosen when its list is non-empty and its first element is not -1.
     */
    public boolean isTwoSelected() {
        if (selections.containsKey(2)) {
            ArrayList values = (ArrayList) selections.get(2);
            return values != null && values.size() > 0 && (int) values.get(0) != -1;
        }
        return false;
    }

    /**
     * Returns the stored list, or null for a position never set.
     */
    public ArrayList getSelection(int value) {
        return (ArrayList) selections.get(value);
    }

    /**
     * Counts positions whose first element is not -1, then adjusts: position 5 is taken back out
     * unless flag is set, and position 6 adds one when flag is set and its list is non-empty.
     * Example: 1→[3], 5→[2], 6→[-1] with flag false gives 2 from the loop, then 1 after removing
     * position 5. With flag true the loop still gives 2, and position 6 adds one because
     * hasSelection ignores -1, for a total of 3. refreshList runs whenever the type matches, even
     * when nothing is selected; other types return 0 without refreshing.
     */
    public int countSelected(int filterType) {
        int count = 0;
        if (this.filterType == filterType) {
            if (selections != null && selections.size() > 0) {
                Set keys = selections.keySet();
                Iterator iterator = keys.iterator();
                while (iterator.hasNext()) {
                    int key = (Integer) iterator.next();
                    ArrayList values = (ArrayList) selections.get(key);
                    if (values != null && values.size() > 0) {
                        int id = (int) values.get(0);
                        if (id != -1) {
                            count++;
                        }
                    }
                }
                if (hasSelection(5) && (int) getSelection(5).get(0) != -1 && !flag) {
                    count--;
                }
                if (flag && hasSelection(6)) {
                    count++;
                }
            }
            refreshList();
        }

        return count;
    }

    /**
     * Search is enabled only for premium users or when searchEnabled is set; otherwise the hint is
     * just cleared. This runs from both onViewCreated and onResume, so the earlier watcher is
     * removed before a new one is added.
     */
    public final void setupSearch() {
        // Search is switched on only for premium users or when searchEnabled is set; otherwise the
        // hint is just cleared. The method runs from both onViewCreated and onResume, so the old
        // watcher is removed before a new one is added.
        if (getActivity() != null) {
            if (searchField != null && searchWatcher != null) {
                searchField.removeTextChangedListener(searchWatcher);
            }
            searchField = findSearchField();
            boolean isPremium = BillingManager.getInstance(getContext()).isPremium(AppUtils.getLanguageId(getContext()));
            if (searchField != null) {
                if (isPremium || searchEnabled) {
                    searchField.setFocusable(true);
                    searchField.setFocusableInTouchMode(true);

                    searchWatcher = new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {
                            if (searchField != null) {
                                String query = searchField.getText().toString();
                                // before == 0 with count > 1 means several characters were
                                // inserted at once and none replaced, as with a paste. Only then
                                // is the query trimmed; typed spaces pass through unchanged.
                                if (before == 0 && count > 1) {
                                    query = query.trim();
                                }

                                onSearchTextChanged(query);
                            }
                        }

                        @Override
                        public void afterTextChanged(Editable s) {
                        }
                    };

                    searchField.addTextChangedListener(searchWatcher);

                    // Installs onEditorAction so the keyboard's Done key ends the search.
                    searchField.setOnEditorActionListener(FilterListFragment.this::onEditorAction);


                    int targetLang = AppUtils.getLanguageId(getActivity());
                    int baseLang = AppUtils.getSavedLanguageId(getActivity());
                    String targetTitle = AppUtils.getLanguageTitle(getActivity(), targetLang);

                    // Uses the two-language hint when the current and saved languages differ, and
                    // the one-language hint otherwise.
                    if (targetLang != baseLang) {
                        searchField.setHint(getResources().getString(ResourceIds4.searchHintTwoLanguages, targetTitle, AppUtils.getLanguageTitle(getActivity(), baseLang)));
                    } else {
                        searchField.setHint(getResources().getString(ResourceIds4.searchHintOneLanguage, targetTitle));
                    }
                } else {
                    searchField.setHint("");
                }
            }
        }
    }

    /**
     * Handles only IME_ACTION_DONE. It hides the keyboard, posts GameEvent(16), logs the query
     * when the host is an AuthActivity, and returns true to consume the action. Any other action
     * returns false, so default handling continues.
     */
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE && getActivity() != null) {
            hideKeyboard();
            EventBus.getDefault().post(new GameEvent(16));
            if (getActivity() instanceof AuthActivity) {
                ((AuthActivity) getActivity()).logSearch(searchField.getText().toString());
            }

            return true;
        }
        return false;
    }

    /**
     * Reuses the overlay tagged filter_fragment_<type> when one exists, passing position through
     * selectSortDelayed and showing it. Otherwise it creates one, sets the sort position before
     * adding it to filterContainer, and stores it under that tag for later lookups.
     * commitAllowingStateLoss lets the change go through after state is saved.
     */
    public void showFilterFragment(int filterType) {
        if (getActivity() != null) {
            String containerName = "filter_fragment_" + filterType;
            FragmentManager filterFragManager = getActivity().getSupportFragmentManager();
            SearchFilterFragment filterFragment = (SearchFilterFragment) filterFragManager.findFragmentByTag(containerName);
            FragmentTransaction fragmentTransaction = filterFragManager.beginTransaction();
            fragmentTransaction.setCustomAnimations(AnimRes.filterEnter, AnimRes.filterExit);

            if (filterFragment != null) {
                filterFragment.selectSortDelayed(position);
                fragmentTransaction.show(filterFragment).commitAllowingStateLoss();
            } else {
                filterFragment = SearchFilterFragment.newInstance(filterType, listMode, searchEnabled);
                filterFragment.setSortSelection(position);
                fragmentTransaction.add(ResourceIds2.filterContainer, filterFragment, containerName).commitAllowingStateLoss();
            }
        }
    }

    public boolean isLoaded(int filterId) {
        return loadedFilter == filterId;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Restores the default look: the container shown, the checkbox cleared and the default status
     * text set.
     */
    public void resetView() {
        if (containerLayout != null) {
            containerLayout.setVisibility(View.VISIBLE);
        }

        if (checkBox != null) {
            checkBox.setChecked(false);
        }

        if (statusText != null) {
            statusText.setText(getString(ResourceIds4.defaultStatusText));
        }
    }

    public void hideContainer() {
        if (containerLayout != null) {
            containerLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Cancels any running status task before starting a new one on the thread pool. A task
     * cancelled in time skips onPostExecute, so it cannot chain an extra loadKnown.
     */
    public void loadProgress(int type) {
        if (progressTask != null) {
            progressTask.cancel(true);
            progressTask = null;
        }

        progressTask = new LoadWordStatusTask(this, type);
        progressTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same replace-and-cancel pattern for the known-ids task, so only the latest type finishes and
     * sets loadedFilter.
     */
    public void loadKnown(int type) {
        if (knownTask != null) {
            knownTask.cancel(true);
            knownTask = null;
        }

        knownTask = new LoadKnownIdsTask(this, type);
        knownTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the overlay for that filter type if it is attached, found by the same tag
     * showFilterFragment uses.
     */
    public final void removeFilterFragment(int filterType) {
        if (getActivity() != null) {
            String containerName = "filter_fragment_" + filterType;
            FragmentManager filterFragManager = getActivity().getSupportFragmentManager();
            SearchFilterFragment filterFragment = (SearchFilterFragment) filterFragManager.findFragmentByTag(containerName);
            if (filterFragment != null) {
                filterFragManager.beginTransaction().remove(filterFragment).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        setupSearch();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removes this page's own overlay so it does not outlive the view.
        removeFilterFragment(filterType);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The search box belongs to another fragment, so the watcher and editor listener are
        // detached here to stop it calling into this fragment. The references are then dropped.
        if (searchField != null) {
            searchField.removeTextChangedListener(searchWatcher);
            searchField.setOnEditorActionListener(null);
            searchWatcher = null;
            searchField = null;
        }
        // Cancels both loads so neither result is published after destruction.
        if (progressTask != null) {
            progressTask.cancel(true);
        }
        if (knownTask != null) {
            knownTask.cancel(true);
        }

        selections = null;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering twice makes EventBus throw, and onStart can run again after onStop, so
        // registration is checked first.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Attaches search once the view exists. onResume repeats this in case the search box has
        // changed.
        setupSearch();
    }
}
