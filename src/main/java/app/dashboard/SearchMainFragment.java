/*
 * Runs a search screen made of a ViewPager2 with up to two tabs (types 2 and 3), a search field
 * with a suggestion dropdown, a result-count line and, in standalone mode, a toolbar overlay that
 * closes it. onViewCreated animates the view in and calls initViews, which builds the tabs, the
 * pager adapter and the search field. The purchase state from BillingManager decides between both
 * tabs with a full load, or tab 2 with a basic load and a locked field. Between onStart and onStop
 * the fragment listens on the EventBus and forwards search results to the registered
 * SearchListener.
 */
package app.dashboard;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import animation.AnimationCurve;
import animation.AnimationOptions;
import animation.AnimationBuilder;

import app.adapter.LessonPagerAdapter;
import com.norvotix.utils.BillingManager;
import app.integrity.AnalyticsTracker;
import app.integrity.DampedCosineInterpolator;
import com.norvotix.R;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.firebase.perf.metrics.Trace;

import events.ActionEvent;
import app.events.GameEvent;
import events.DashboardEvent;
import pager.PagerController;
import pager.PagerLoader;
import tracing.PerformanceTracer;
import filter.ScreenEvent;
import search.SearchResult;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SearchMainFragment extends Fragment {

    /**
     * Receives every SearchResult posted while the fragment is started, and onSearchReset when its
     * view is destroyed.
     */
    public interface SearchListener {
        void onSearchReset();
        void onSearchEvent(SearchResult searchResultEvent);
    }

    public static class ListenerHolder {
        public SearchListener listener;
    }
    /**
     * Tab type ids (2 and/or 3), cleared and refilled in place by computeTabs, and handed to
     * PagerLoader and LessonPagerAdapter.
     */
    public ArrayList tabTypes;
    public LinearLayout toolbarOverlay;
    public LinearLayout emptyLayout;
    public TextView resultCountView;
    public AutoCompleteTextView searchInput;
    public LinearLayout searchContainer;
    public LessonPagerAdapter pagerAdapter;
    public PagerController pager;
    /**
     * Both stay -1 until initViews reads them.
     */
    public int currentLanguage = -1;
    public int learningLanguage = -1;
    /**
     * Counts ActionEvent 103; the empty layout is shown again only from the second one on.
     */
    public int pageChangeCount = 0;
    /**
     * Must be set before the view is created: it adds the toolbar overlay, offers every tab and a
     * full load whatever the purchase state, and keeps the bottom navigation and dashboard from
     * being restored.
     */
    public boolean standalone = false;
    /**
     * A value of -1 means no target; any other value is shifted down by two to give the pager
     * page, so 3 opens page 1.
     */
    public int targetPosition = -1;
    /**
     * Cached purchase flag, refreshed by computeTabs, updateSearchHint and PURCHASE_UPDATED.
     */
    public boolean purchased;
    public ListenerHolder listenerHolder;
    /**
     * Only hasMoreItems reads these counts.
     */
    public int footerCount = 0, headerCount = 0, totalCount;
    public View.OnClickListener storeClickListener;
    public ArrayList pinnedItems, hiddenItems;

    /**
     * The visibility from the event is copied directly onto the empty layout; it is skipped once
     * onDestroyView has cleared that field.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScreenEvent screenEvent) {
        if (screenEvent != null && emptyLayout != null) {
            emptyLayout.setVisibility(screenEvent.getVisibility());
        }
    }

    /**
     * Dispatches on the event type; a single event matches at most one branch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ActionEvent actionEvent) {
        if (actionEvent != null && actionEvent.getType() == ActionEvent.PURCHASE_UPDATED) {
            if (getActivity() != null) {
                // On a purchase update the purchase state is read again; if it is now owned, the
                // tabs are reloaded, the search field is shown, and the field gets a hint with one
                // or both language titles. rebuildAdapter runs whether or not the purchase is
                // owned.
                purchased = BillingManager.getInstance(getContext()).isPurchased(AppUtils.getLanguageId(getContext()));
                if (purchased) {
                    loadTabs();
                    if (searchContainer != null) {
                        searchContainer.setVisibility(View.VISIBLE);
                    }
                    if (searchInput != null) {
                        searchInput.setVisibility(View.VISIBLE);
                        // Removes the store-shake click handler that updateSearchHint attaches
                        // while the field is locked.
                        searchInput.setOnClickListener(null);
                        int currentLanguage = AppUtils.getLanguageId(getActivity());
                        int learningLanguage = AppUtils.getSavedLanguageId(getActivity());
                        String masterLanguageName = AppUtils.getLanguageTitle(getActivity(), currentLanguage);
                        if (currentLanguage != learningLanguage) {
                            String masterLanguageNameOther = AppUtils.getLanguageTitle(getActivity(), learningLanguage);
                            Object[] hintWithLanguagePlaceholder = new Object[]{masterLanguageName, masterLanguageNameOther};
                            searchInput.setHint(getResources().getString(R.string.search_suggestion_two_languages_placeholder, hintWithLanguagePlaceholder));
                        } else {
                            searchInput.setHint(getResources().getString(R.string.search_suggestion_placeholder, masterLanguageName));
                        }
                    }
                }
            }
            rebuildAdapter();
        }

        // Type 99 refreshes the result count and takes back the back-key handling.
        if (actionEvent != null && actionEvent.getType() == 99) {
            updateResultCount();
            setupBackKey();
        }

        if (actionEvent != null && actionEvent.getType() == 103) {
            pageChangeCount++;
            if (pageChangeCount > 1 && emptyLayout != null) {
                // Waits 200 ms, and shows the layout only if the fragment is still visible then.
                emptyLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isVisible()) emptyLayout.setVisibility(View.VISIBLE);
                    }
                }, 200);
            }
        }

        // Type 106 comes from the progress area in HomeStatsFragment. It posts DashboardEvent 3
        // right away and restarts the search half a second later.
        if (actionEvent != null && actionEvent.getType() == 106) {
            EventBus.getDefault().post(new DashboardEvent(3));
            // The no-argument Handler uses the current thread's looper; these handlers run on the
            // main thread because of ThreadMode.MAIN.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartSearch();
                }
            }, 500);
        }

        if (actionEvent != null && actionEvent.getType() == 109) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    restartSearch();
                }
            }, 500);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent gameEvent) {
        if (gameEvent != null) {
            // Type 1 installs the back-key handler again after 250 ms, type 16 closes the
            // suggestion dropdown, and type 8 reloads the suggestions for the current tab; other
            // types are ignored.
            switch (gameEvent.getType()) {
                case 1:
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setupBackKey();
                        }
                    }, 250);
                    break;
                case 16:
                    if (searchInput != null) {
                        searchInput.dismissDropDown();
                    }
                    break;
                case 8:
                    loadSuggestions();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SearchResult searchEvent) {

        if (searchEvent != null && listenerHolder != null && listenerHolder.listener != null) {
            listenerHolder.listener.onSearchEvent(searchEvent);
        }

    }

    /**
     * commitAllowingStateLoss lets the removal go through even after the activity has saved its
     * state. Outside standalone mode the activity is cast to MainActivity to bring the dashboard
     * back.
     */
    private void popFragment() {
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (!standalone) {
                ((MainActivity) getActivity()).showDashboard();
            }
        }
    }

    private void restartSearch() {
        AppUtils.replaceFragment(getActivity(), this, false);
    }

    /**
     * The order matters: the pager must exist before loadTabs reads its start page, tabTypes must
     * exist before computeTabs clears it, and storeClickListener must be assigned before
     * updateSearchHint attaches it to a locked field.
     */
    private void initViews(View rootView) {
        LinearLayout btnCloseSearch = (LinearLayout) rootView.findViewById(R.id.btn_close_search);
        if (btnCloseSearch != null) {
            btnCloseSearch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popFragment();
                }
            });
        }

        currentLanguage = AppUtils.getLanguageId(getActivity());
        learningLanguage = AppUtils.getSavedLanguageId(getActivity());

        ViewPager2 viewPager = (ViewPager2) rootView.findViewById(R.id.container_search);
        pager = new PagerController(viewPager);

        tabTypes = new ArrayList();

        loadTabs();

        pagerAdapter = new LessonPagerAdapter(getActivity(), getChildFragmentManager(), tabTypes, standalone, pinnedItems, hiddenItems, getViewLifecycleOwner().getLifecycle());
        pager.getViewPager().setAdapter(pagerAdapter);

        // The page selected last is remembered, and when scrolling settles applyLabel gets that
        // position plus one: settling on page 0 passes 1, and with no selection yet it passes 0.
        pager.getViewPager().registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            public int lastPosition = -1;

            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
                if (state == ViewPager2.SCROLL_STATE_IDLE) {
                    pagerAdapter.applyLabel(lastPosition + 1);
                }
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                lastPosition = position;
            }
        });


        // Posted so that the page change runs after the adapter is attached; the page is
        // targetPosition minus 2.
        if (targetPosition != -1) {
            (new Handler()).post(new Runnable() {
                public void run() {
                    pager.getViewPager().setCurrentItem(targetPosition - 2);
                }
            });
        }

        // Shakes the store prompts when the locked search field is tapped
        storeClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Animation animation;
                    animation = AnimationUtils.loadAnimation(getContext(), R.anim.buy_shaking);
                    DampedCosineInterpolator dampedCosineInterpolator = new DampedCosineInterpolator(0.2, 40);
                    animation.setInterpolator(dampedCosineInterpolator);

                    LinearLayout tipSeparatorTop = (LinearLayout) rootView.findViewWithTag("go_to_store_2");
                    LinearLayout tipSeparatorBottom = (LinearLayout) rootView.findViewWithTag("go_to_store_3");

                    if (tipSeparatorTop != null) {
                        tipSeparatorTop.startAnimation(animation);
                    }

                    if (tipSeparatorBottom != null) {
                        tipSeparatorBottom.startAnimation(animation);
                    }
                } catch (Exception e) {
                }
            }
        };

        setupSearchInput(rootView);
        updateSearchHint();

        if (getActivity() != null) {

            // The overlay lives in the activity's content view, outside this fragment, so
            // onDestroyView has to hide it and remove its click handler again.
            if (standalone) {
                ViewGroup parentView = getActivity().getWindow().getDecorView().findViewById(android.R.id.content);
                toolbarOverlay = parentView.findViewById(R.id.toolbar_overlay);
                toolbarOverlay.setVisibility(View.VISIBLE);
                toolbarOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the adapter's fragments before the fragment removes itself.
                        if (pagerAdapter != null) {
                            pagerAdapter.clearFragments();
                        }
                        popFragment();
                    }
                });
            }

            emptyLayout = rootView.findViewById(R.id.layout_empty);
            if (emptyLayout != null) {
                resultCountView = emptyLayout.findViewById(R.id.search_result_info);
                // The result-count line starts hidden; updateResultCount shows it.
                resultCountView.setVisibility(View.GONE);

                resultCountView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pagerAdapter != null) {
                            if (toolbarOverlay != null) {
                                toolbarOverlay.setVisibility(View.GONE);
                            }

                            // Page 0 maps to type 2 and any other page maps to type 3, the same
                            // mapping used by loadSuggestions, the clear button and
                            // updateResultCount. The overlay is hidden before the adapter is told
                            // about the selection.
                            int letterTagId;
                            if (pager.getViewPager().getCurrentItem() == 0) {
                                letterTagId = 2;
                            } else letterTagId = 3;

                            pagerAdapter.notifyItemSelected(letterTagId);
                        }
                    }
                });
            }

        }
    }

    /**
     * Makes the root view focusable and focused so that it receives key events. Only the release
     * of the back key is consumed: it first removes an open course list, and pops this fragment
     * only when there was none. Key-down events and other keys return false.
     */
    private void setupBackKey() {
        try {
            if (getView() != null) {
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            boolean needToPopFragment = !popCourseListFragment();
                            if (needToPopFragment) popFragment();
                            return true;
                        } else return false;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces any earlier listener; the holder is created on first use.
     */
    public void setCallback(SearchListener listener) {
        ListenerHolder holder = this.getListenerHolder();
        holder.listener = listener;
    }

    /**
     * Looks the course list up by its tag in the activity's fragment manager and returns whether
     * it was found and removed.
     */
    public final boolean popCourseListFragment() {
        if (getActivity() != null) {
            Fragment courseListFragment = getActivity().getSupportFragmentManager().findFragmentByTag("courses_all_list_fragment");
            if (courseListFragment != null) {
                getActivity().getSupportFragmentManager().beginTransaction().remove(courseListFragment).commitAllowingStateLoss();
                return true;
            }
        }
        return false;
    }

    /**
     * Examples: purchased with descriptors for both types gives [2, 3]; unpurchased and not
     * standalone gives [2]; purchased with no descriptors falls back to [2]. The list is therefore
     * never empty.
     */
    public final void computeTabs(){
        int currentLanguage = AppUtils.getLanguageId(getActivity());
        purchased = BillingManager.getInstance(getContext()).isPurchased(AppUtils.getLanguageId(getContext()));
        tabTypes.clear();

        if (purchased || standalone) {
            if (AppUtils.hasLanguageDescriptorForApp(getActivity(), 2, currentLanguage)) {
                tabTypes.add(2);
            }

            if (AppUtils.hasLanguageDescriptorForApp(getActivity(), 3, currentLanguage)) {
                tabTypes.add(3);
            }
        } else {
            tabTypes.add(2);
        }

        if (tabTypes.isEmpty()){
            tabTypes.add(2);
        }
    }

    /**
     * Needs both the pager and searchInput. When there are no stored suggestions, the previous
     * dropdown adapter stays in place.
     */
    public final void loadSuggestions() {
        int currentItem = pager.getViewPager().getCurrentItem();
        int type = currentItem == 0 ? 2 : 3;
        final ArrayList<String> searchSuggestions = AppPreferences.getSearchSuggestions(getActivity(), type);
        if (searchSuggestions.size() > 0) {
            ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_dropdown_search_suggestion, searchSuggestions);
            searchInput.setAdapter(adapter);
        }
    }

    public EditText getSearchField() {
        return searchInput;
    }

    public final ListenerHolder getListenerHolder() {
        return listenerHolder != null ? listenerHolder : (listenerHolder = new ListenerHolder());
    }

    /**
     * The container is shown only when the purchase flag, last set by computeTabs during
     * initViews, is true.
     */
    public final void setupSearchInput(View rootView) {
        searchContainer = rootView.findViewById(R.id.search_container);
        if (searchContainer != null) {
            searchContainer.setVisibility(purchased ? View.VISIBLE : View.GONE);
        }

        searchInput = rootView.findViewById(R.id.search_input);
        // The dropdown opens whenever the field gains focus. A BadTokenException, which happens
        // when the window cannot yet host a popup, is ignored.
        searchInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (searchInput != null && getActivity() != null && !getActivity().isFinishing()) {
                        try {
                            searchInput.showDropDown();
                        } catch (WindowManager.BadTokenException e) {
                        }
                    }
                }
            }
        });

        loadSuggestions();

        ImageView btnClear = (ImageView) rootView.findViewById(R.id.button_clear_search);
        if (btnClear != null) {
            // A non-empty keyword is saved for the current tab's type before the field is cleared;
            // the suggestions are then reloaded so it can appear in the dropdown.
            btnClear.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String keyword = searchInput.getText().toString();
                    if (keyword.length() > 0) {
                        int currentItem = pager.getViewPager().getCurrentItem();
                        int type = currentItem == 0 ? 2 : 3;
                        AppUtils.addIfMissing(getActivity(), type, keyword, true);
                    }
                    searchInput.setText("");
                    loadSuggestions();
                }
            });
        }
    }

    /**
     * Example: total 10 with header 2 and footer 3 gives true; a total of 5 gives false.
     */
    public boolean hasMoreItems() {
        return totalCount > headerCount + footerCount ? true : false;
    }

    public void setTargetPosition(int targetPosition) {
        this.targetPosition = targetPosition;
    }

    /**
     * Refreshes the purchase flag even when there is no view yet. With no purchase and no
     * standalone mode the field is cleared, made unfocusable and wired to the store shake.
     * Otherwise, since && binds tighter than ||, the field is also locked, without a click
     * handler, on page 0 when no level unlock is needed, or on page 1 when levels are not
     * accessible.
     */
    public final void updateSearchHint() {
        purchased = BillingManager.getInstance(getContext()).isPurchased(AppUtils.getLanguageId(getContext()));
        if (getActivity() != null && searchInput != null) {
            if (!purchased && !standalone) {
                searchInput.setHint("");
                searchInput.setText("");
                searchInput.setFocusable(false);
                if (storeClickListener != null) {
                    searchInput.setOnClickListener(storeClickListener);
                }
            } else if (pager != null) {
                if (pager.getViewPager().getCurrentItem() == 0 && !AppUtils.needsLevelUnlock(getActivity()) || (pager.getViewPager().getCurrentItem() == 1 && !AppUtils.isLevelsAccessible(getActivity()))) {
                    searchInput.setHint("");
                    searchInput.setText("");
                    searchInput.setFocusable(false);
                    searchInput.setOnClickListener(null);

                }
            }
        }
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    public void setFooterCount(int footerCount) {
        this.footerCount = footerCount;
    }

    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * When the current tab's item is available, the count from getItemState is appended to the
     * text when it is above zero, so 4 shows the text followed by " (4)". Otherwise the line is
     * hidden. With no adapter, only the plain text is set.
     */
    public final void updateResultCount() {
        if (resultCountView != null && getActivity() != null && !getActivity().isFinishing()) {
            if (pagerAdapter != null) {
                int type;
                if (pager.getViewPager().getCurrentItem() == 0) {
                    type = 2;
                } else {
                    type = 3;
                }

                if (pagerAdapter.isItemAvailable(type)) {
                    resultCountView.setVisibility(View.VISIBLE);
                    int mixHeaderCount = pagerAdapter.getItemState(type);
                    if (mixHeaderCount > 0) {
                        String stringRes = getActivity().getString(R.string.no_saved_words_search);
                        String counterText = stringRes + " (" + mixHeaderCount + ")";
                        resultCountView.setText(counterText);
                    } else {
                        resultCountView.setText(getActivity().getString(R.string.no_saved_words_search));
                    }
                } else {
                    resultCountView.setVisibility(View.GONE);
                }

            } else {
                resultCountView.setText(getActivity().getString(R.string.no_saved_words_search));
            }
        }
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setHiddenItems(ArrayList hiddenItems) {
        this.hiddenItems = hiddenItems;
    }

    public void setPinnedItems(ArrayList pinnedItems) {
        this.pinnedItems = pinnedItems;
    }

    /**
     * Needs the pager. It starts from pager.startPage unless a target is set, in which case target
     * 4 becomes page 2. Without a purchase or standalone mode it uses the basic load; otherwise it
     * uses the full load.
     */
    public final void loadTabs() {
        if (getActivity() != null) {
            computeTabs();
            int currentItem = pager.startPage;

            if (targetPosition != -1) {
                currentItem = targetPosition - 2;
            }

            PagerLoader loader = new PagerLoader(getActivity(), this.pager, tabTypes, currentItem);
            // This local flag hides the field of the same name and is read again from
            // BillingManager.
            boolean purchased = BillingManager.getInstance(getContext()).isPurchased(AppUtils.getLanguageId(getContext()));
            if(!purchased && !standalone){
                loader.loadBasic();
            }else{
                loader.loadFull();
            }
        }
    }

    /**
     * Keeps the current page index across the new adapter, which receives the freshly computed
     * tabs.
     */
    public final void rebuildAdapter() {
        computeTabs();
        if (pager != null && tabTypes != null) {
            int targetPosition = pager.getViewPager().getCurrentItem();
            pagerAdapter = new LessonPagerAdapter(getActivity(), getChildFragmentManager(), tabTypes, standalone, pinnedItems, hiddenItems, getViewLifecycleOwner().getLifecycle());
            pager.getViewPager().setAdapter(pagerAdapter);
            pager.getViewPager().setCurrentItem(targetPosition);
        }
    }


    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int t;

        // Loading is put off by 150 ms while the fragment is visible, and only posted to the next
        // loop turn otherwise.
        if (isVisible()) {
            t = 150;
        } else t = 0;

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadTabs();
            }
        }, t);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Hides the bottom navigation; onDestroyView shows it again unless the fragment is
        // standalone.
        if(getActivity() != null){
            ((MainActivity)getActivity()).hideBottomNavigation();
        }
        View view;
        // The layout is the same in both branches; only the layout direction depends on whether
        // the saved course is paid (RTL) or not (LTR).
        if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity()))) {
            view = inflater.inflate(R.layout.layout_search_main, container, false);
            view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            view = inflater.inflate(R.layout.layout_search_main, container, false);
            view.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is told about the reset first; then the keyboard is hidden and the
        // listeners are removed. View references are set to null so that fields cannot keep
        // destroyed views alive, and the adapter drops all its fragments.
        if (listenerHolder != null && listenerHolder.listener != null) {
            listenerHolder.listener.onSearchReset();
        }

        if (getActivity() != null && searchInput != null) {
            AppUtils.hideKeyboard(getActivity(), searchInput);
            searchInput.setOnClickListener(null);
            searchInput.setOnFocusChangeListener(null);
            searchInput = null;
        }

        if (toolbarOverlay != null) {
            toolbarOverlay.setVisibility(View.GONE);
            toolbarOverlay.setOnClickListener(null);
            toolbarOverlay = null;
        }

        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
            emptyLayout = null;
        }

        if (resultCountView != null) {
            resultCountView.setOnClickListener(null);
            resultCountView = null;
        }

        if (pagerAdapter != null) {
            pagerAdapter.removeAllFragments();
            pagerAdapter = null;
        }

        pager = null;

        if (!standalone && getActivity() != null) {
            ((MainActivity) getActivity()).showBottomNavigation();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Back-key handling is installed again on every resume, because another view may have
        // taken focus.
        new AnalyticsTracker().logScreen(getActivity(), "dashboard_search");
        setupBackKey();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is bound to onStart and onStop, so events posted while the fragment is
        // stopped are missed. The isRegistered check guards against registering twice, which
        // EventBus rejects.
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
    public void onViewCreated(@NonNull final View view, Bundle savedInstanceState) {
        // The trace covers the start of the entry animation and the whole of initViews.
        Trace trace = PerformanceTracer.startTrace("SearchMainFragment");
        super.onViewCreated(view, savedInstanceState);
        new AnimationBuilder.AnimationTargetBuilder(view)
                .setOptions(new AnimationOptions()
                        .setDuration(500)
                        .setCurve(AnimationCurve.IN))
                .build()
                .start();
        initViews(view);
        trace.stop();
    }
}
