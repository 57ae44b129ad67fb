/*
 * Loads the course's searchable phrases once, off the UI thread, then filters and sorts them on a
 * background task whenever the filter selections or the typed query change, and hands the result
 * to the adapter. loadIfVisible runs queryPhrases on a plain thread and, back on the UI thread,
 * stores allPhrases and calls onSelectionChanged. That starts a ReloadTask, which calls
 * searchPhrases, which runs applySelections before matching the query. The filter screen asks for
 * per-option counts through onProgressEvent and gets them back as a FilterBulkEvent. EventBus
 * delivery only happens between onStart and onStop.
 */
package app.dashboard;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.R;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.lang.ref.WeakReference;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.adapter.SearchResultsAdapter;
import database.PhrasesDatabase;
import database.SqlDatabase;
import events.ActionEvent;
import filter.CountUpdateEvent;
import filter.FilterBulkEvent;
import filter.FilterItem;
import filter.FilterRequest;
import filter.ScreenEvent;
import search.SearchItem;
import search.SearchResult;

/**
 * The phrases page of the search pager (type 3), the counterpart of SearchFragment for words:
 * loads every searchable phrase of the course with its interface-language translation, filters
 * it by the filter screen's selections and the typed query, and shows it with
 * SearchResultsAdapter. Opened from a favourite list (splash mode) the rows are selectable and
 * refreshResults posts the picked ids.
 */
public class ItemGridFragment extends FilterListFragment {

    public Activity activity;
    public LottieAnimationView loadingAnimation;
    public RecyclerView recyclerView;
    public SearchResultsAdapter adapter;

    /**
     * allPhrases holds every loaded SearchItem and is only ever replaced as a whole, on the UI
     * thread; a ReloadTask reading it in the background sees either the old list or the new one.
     * filteredPhrases keeps the list last handed to the adapter.
     */
    public ArrayList allPhrases = new ArrayList();
    public ArrayList filteredPhrases = new ArrayList();
    /**
     * phrasesLoading is set when a load starts and never cleared here, so the phrase list loads at
     * most once per fragment instance.
     */
    public boolean menuVisible = true;
    public boolean phrasesLoading = false;
    /**
     * Only the latest filter pass is kept; onSelectionChanged cancels the previous one before
     * starting another.
     */
    public ReloadTask reloadTask;

    /**
     * These two orders are used only when the query is empty: page position 1 sorts by
     * translation, any other position by the phrase itself, both ignoring case.
     */
    public final Comparator<SearchItem> phraseComparator = (lhs, rhs) -> lhs.getWord().compareToIgnoreCase(rhs.getWord());
    public final Comparator<SearchItem> translationComparator = (lhs, rhs) -> lhs.getTranslation().compareToIgnoreCase(rhs.getTranslation());

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.search_word_fragment_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        activity = getActivity();
        // Type 3 tags this page in filter requests, count events and search results;
        // onProgressEvent ignores requests carrying any other type.
        filterType = 3;

        loadingAnimation = view.findViewById(R.id.loading_search_animation_view);
        recyclerView = view.findViewById(R.id.search_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = new SearchResultsAdapter(activity, searchEnabled);
        // In favourite-list mode the ids passed in items are preselected before any phrase is
        // loaded.
        if (items != null) adapter.setSelectedIds(items);
        adapter.setListener(new SearchResultsAdapter.SelectionListener() {
            @Override
            public void onSelectionChanged(boolean allSelected) {
            }

            @Override
            public void onItemExpanded(int position) {
                // Every row is redrawn and the list then scrolls to the expanded row; a negative
                // position skips the scroll.
                adapter.notifyDataSetChanged();
                if (position > -1) recyclerView.scrollToPosition(position);
            }
        });
        // The first load happens here or in setMenuVisibility, whichever is called second.
        // activity stays null until this method runs, so a visibility change that arrives earlier
        // does nothing.
        loadIfVisible();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        this.menuVisible = menuVisible;
        loadIfVisible();
    }

    private void loadIfVisible() {
        // Loading needs the view to exist and no earlier load, and the page must be visible or in
        // search mode. For example, a hidden page outside search mode returns here and loads
        // later, when setMenuVisibility(true) arrives.
        if (activity == null || phrasesLoading || !(menuVisible || searchEnabled)) return;
        phrasesLoading = true;
        if (loadingAnimation != null) {
            loadingAnimation.setVisibility(View.VISIBLE);
        }
        // The database query runs on a plain thread. The results are applied inside runOnUiThread
        // because the block touches views, the adapter and fragment fields.
        new Thread(() -> {
            final ArrayList result = queryPhrases(activity);
            activity.runOnUiThread(() -> {
                allPhrases = result;
                // listMode is given the total number of loaded phrases, before any filtering.
                listMode = allPhrases.size();
                if (loadingAnimation != null) {
                    loadingAnimation.cancelAnimation();
                    loadingAnimation.setVisibility(View.INVISIBLE);
                }
                EventBus.getDefault().post(new ActionEvent(103));
                // This starts the first filter pass over the fresh list, so the adapter is filled
                // even when no filter or query is set.
                onSelectionChanged();
                loadProgress(3);
            });
        }).start();
    }

    /**
     * Every searchable phrase of the levels both languages have, joined with its translation in
     * the interface language (the course and interface phrase files are attached as
     * Phrases_<language id>).
     */
    public ArrayList queryPhrases(Context context) {
        int learnLang = AppUtils.getLanguageId(context);
        int nativeLang = AppUtils.getSavedLanguageId(context);
        // The level cap is the lower of the two levels available, and the query below keeps only
        // rows with LevelID at or under it. For example, 4 and 2 give 2.
        int level = Math.min(AppUtils.getAudioLevelAvailable(context, 3, learnLang), AppUtils.getTranslationLevel(context, 3, nativeLang));

        ArrayList list = new ArrayList();
        SqlDatabase db = PhrasesDatabase.getInstance(context);
        String learnAlias = "Phrases_" + learnLang;
        String nativeAlias = "Phrases_" + nativeLang;
        // Both phrase files must be attached before the query runs, because its tables are named
        // through these aliases. When the course and interface languages are the same, both joins
        // read the same attached file.
        db.attachDatabase(context, learnAlias);
        db.attachDatabase(context, nativeAlias);

        // A presentation linked to several groups yields one row per group. ExcludeID drops
        // phrases excluded in either language. The column indexes read below follow this select
        // order: 0–4 ids, 5–7 course text, 8 phoneme, 9 transliteration, 10–11 interface text,
        // 12–14 level, topic and subtopic.
        String query = "Select z.PresentationID, z.PhraseID, z.TranslationPhraseID, z.AudioID, z.ImageID, "
                + "x.LanguageTranslation as CourseText, x.Prefix as CoursePrefix, x.Suffix as CourseSuffix, x.Phoneme, x.Transliteration, "
                + "y.LanguageTranslation as InterfaceText, y.Prefix as InterfacePrefix, q.LevelID, q.TopicID, q.SubtopicID "
                + "from " + learnAlias + ".PhraseTranslations x "
                + "inner join " + nativeAlias + ".PhraseTranslations y on x.PhraseID = y.PhraseID "
                + "inner join Presentations z on x.PhraseID = z.TranslationPhraseID "
                + "inner join GroupRelations w on w.PresentationID = z.PresentationID "
                + "inner join Groups q on q.GroupID = w.GroupID "
                + "where q.LevelID <= ? and z.SearchVisible = 1 "
                + "and z.PhraseID not in (Select ItemID from ExcludeID where LanguageID = ? or LanguageID = ?) "
                + "order by x.LanguageTranslation COLLATE NOCASE asc";
        Cursor c = db.rawQuery(query, new String[]{String.valueOf(level), String.valueOf(learnLang), String.valueOf(nativeLang)});
        if (c != null) {
            while (c.moveToNext()) {
                SearchItem item = new SearchItem();
                item.setPresentationId(c.getInt(0));
                item.setWordId(c.getInt(1));
                item.setTranslationWordId(c.getInt(2));
                item.setAudioId(c.getInt(3));
                item.setImageId(c.getInt(4));
                item.setLevelId(c.getInt(12));
                item.setTopicId(c.getInt(13));
                item.setSubtopicId(c.getInt(14));

                // The course text is built as prefix with every '#' removed, then the text, then
                // the suffix; "#the " + "cat" + "" gives "the cat". It is stored through the
                // NativeTranslation setters.
                String courseText = text(c, 6).replace("#", "") + text(c, 5) + text(c, 7);
                item.setNativeTranslation(courseText);
                item.setNativeTranslationNoAccent(stripAccents(courseText));
                item.setNativeTranslationNoStopWords(courseText);
                // Interface text, which has no suffix, is filled only when the two languages
                // differ. Otherwise the LearnTranslation fields are never set.
                if (learnLang != nativeLang) {
                    String interfaceText = text(c, 11).replace("#", "") + text(c, 10);
                    item.setLearnTranslation(interfaceText);
                    item.setLearnTranslationNoAccent(stripAccents(interfaceText));
                    item.setLearnTranslationNoStopWords(interfaceText);
                }
                item.setPhoneme(text(c, 8));
                String transliteration = text(c, 9);
                // A null or empty transliteration column leaves both transliteration fields unset.
                if (!transliteration.isEmpty()) {
                    item.setTransliteration(transliteration);
                    item.setTransliterationNoAccent(stripAccents(transliteration));
                }
                list.add(item);
            }
            c.close();
        }
        return list;
    }

    private static String text(Cursor c, int index) {
        // A NULL column becomes "", so the concatenations above never produce the text "null".
        String value = c.isNull(index) ? null : c.getString(index);
        return value != null ? value : "";
    }

    private static String stripAccents(String text) {
        // NFD splits accented letters into a base letter plus combining marks, and every non-ASCII
        // character is then dropped, so "é" becomes "e". Scripts with no ASCII base letters are
        // removed entirely, which can leave an empty string.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /** The phrases passing the known/status/level/topic selections (filter codes as for words). */
    public ArrayList applySelections(ArrayList source, int skipCode) {
        // skipCode leaves out one filter so onProgressEvent can count that filter's options
        // against all the others; -1 applies every filter. The codes are 2 known, 3 status, 5
        // level and 6 topic.
        ArrayList<SearchItem> result = new ArrayList<>();
        for (Object o : source) {
            SearchItem i = (SearchItem) o;
            if (hasSelections()) {
                if (skipCode != 2 && isTwoSelected() && knownIds != null) {
                    int known = (Integer) getSelection(2).get(0);
                    // Only the first selected value of filter 2 is used. A value of 0 keeps items
                    // missing from knownIds; any other value keeps items present in it.
                    if ((known == 0) == knownIds.contains(i.getItemId())) continue;
                }
                // While a status filter is active and wordStatuses is null, every item is dropped.
                if (skipCode != 3 && hasSelection(3) && (wordStatuses == null || !getSelection(3).contains(wordStatuses.get(i.getItemId()))))
                    continue;
                if (skipCode != 5 && hasSelection(5) && !getSelection(5).contains(i.getLevelId())) continue;
                if (skipCode != 6 && hasSelection(6) && !getSelection(6).contains(i.getTopicId())) continue;
            }
            result.add(i);
        }
        return result;
    }

    public ArrayList searchPhrases(String query) {
        // applySelections always builds a new list, so sorting it never reorders allPhrases.
        ArrayList<SearchItem> list = applySelections(allPhrases, -1);
        if (query == null || query.isEmpty()) {
            Collections.sort(list, position == 1 ? translationComparator : phraseComparator);
            return list;
        }
        ArrayList<SearchItem> result = new ArrayList<>();
        for (SearchItem item : list) {
            if (item.matches(query, true)) result.add(item);
        }
        // Matches are ranked by search-text length, shortest first, and ties go alphabetically
        // ignoring case; "cat" (3) comes before "a cat" (5).
        Collections.sort(result, (lhs, rhs) -> {
            int byLength = Integer.compare(lhs.getSearchText().length(), rhs.getSearchText().length());
            return byLength != 0 ? byLength : lhs.getSearchText().compareToIgnoreCase(rhs.getSearchText());
        });
        return result;
    }

    @Override
    public void onSelectionChanged() {
        // A cancelled AsyncTask does not run onPostExecute, so a slower, stale pass can never
        // overwrite the results of a newer query.
        if (reloadTask != null) reloadTask.cancel(true);
        reloadTask = new ReloadTask(this);
        reloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void refreshList() {
        if (recyclerView == null || adapter == null) return;
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        // ScreenEvent 8 is posted only when the list is taller than the view and its last row is
        // fully visible; every other case, including a list that fits on screen, posts 0.
        if (layoutManager != null && recyclerView.computeVerticalScrollRange() > recyclerView.getHeight()
                && layoutManager.findLastCompletelyVisibleItemPosition() >= adapter.getItemCount() - 1)
            EventBus.getDefault().post(new ScreenEvent(8));
        else
            EventBus.getDefault().post(new ScreenEvent(0));
    }

    /** Counts each requested option over the phrases passing the other filters. */
    @Override
    public void onProgressEvent(FilterRequest request) {
        if (request.getFilterType() != filterType) return;
        // Each requested option is counted over the phrases passing every other filter, and its
        // title gets the count appended, for example "<title> (15)". Options with unknown codes
        // count every passing phrase.
        ArrayList counted = new ArrayList();
        for (Object o : request.getItems()) {
            FilterItem item = (FilterItem) o;
            int count = 0;
            for (Object p : applySelections(allPhrases, item.getFilterCode())) {
                SearchItem i = (SearchItem) p;
                switch (item.getFilterCode()) {
                    case 2:
                        boolean known = knownIds != null && knownIds.contains(i.getItemId());
                        // Here value 1 counts known phrases and any other value counts unknown
                        // ones, which matches applySelections treating 0 as unknown.
                        if ((item.getValue() == 1) == known) count++;
                        break;
                    case 3:
                        if (wordStatuses != null && Integer.valueOf(item.getValue()).equals(wordStatuses.get(i.getItemId()))) count++;
                        break;
                    case 5:
                        if (i.getLevelId() == item.getValue()) count++;
                        break;
                    case 6:
                        if (i.getTopicId() == item.getValue()) count++;
                        break;
                    default:
                        count++;
                }
            }
            counted.add(new FilterItem(item.getFilterCode(), item.getValue(), item.getTitle() + " (" + count + ")"));
        }
        EventBus.getDefault().post(new FilterBulkEvent(filterType, counted));
    }

    @Override
    public void onSearchTextChanged(String searchText) {
        // When the query gets shorter while the page is visible, the previous, longer query is
        // passed to AppUtils.addIfMissing with type 3 before being replaced.
        if (!searchText.isEmpty()) searchText = searchText.trim();
        if (menuVisible && searchQuery != null && searchQuery.length() > searchText.length())
            AppUtils.addIfMissing(activity, 3, searchQuery, false);
        searchQuery = searchText;
        onSelectionChanged();
    }

    /** Posts the picked phrase ids for the favourite list; nothing when none is picked. */
    public void refreshResults() {
        // The selected ids go out as a SearchResult of type 3; no event is posted when the
        // selection is empty or the set is null.
        if (adapter != null && adapter.getSelectedIdsSet() != null) {
            ArrayList results = new ArrayList(adapter.getSelectedIdsSet());
            if (!results.isEmpty()) EventBus.getDefault().post(new SearchResult(3, results));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart can run several times, so the fragment registers only if it is not already
        // registered. Unregistering in onStop stops events from reaching a stopped fragment.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public static class ReloadTask extends AsyncTask<Void, Void, ArrayList> {
        /**
         * A weak reference keeps a pending task from holding the fragment in memory after it is
         * gone.
         */
        public final WeakReference<ItemGridFragment> fragmentRef;

        public ReloadTask(ItemGridFragment fragment) {
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        protected ArrayList doInBackground(Void... voids) {
            ItemGridFragment fragment = fragmentRef.get();
            // A null return tells onPostExecute the fragment vanished or is being removed, so
            // nothing is shown.
            if (fragment == null || fragment.isRemoving()) return null;
            return fragment.searchPhrases(fragment.searchQuery);
        }

        @Override
        protected void onPostExecute(ArrayList list) {
            ItemGridFragment fragment = fragmentRef.get();
            if (fragment == null || fragment.isRemoving() || list == null || fragment.adapter == null) return;
            // The filter screen receives the number of phrases actually shown, after filters and
            // query are applied.
            EventBus.getDefault().post(new CountUpdateEvent(fragment.filterType, list.size()));
            fragment.filteredPhrases = list;
            fragment.adapter.setItems(list, fragment.searchQuery, fragment.menuVisible);
            fragment.recyclerView.setAdapter(fragment.adapter);
        }
    }
}
