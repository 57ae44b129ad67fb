/*
 * Shows four collapsible grids of achievement levels. Each grid first shows one row around the
 * user's current level and expands to the full list when its toggle is touched. After the view is
 * created, a one-shot global layout listener measures the screen and stores the grid width and
 * expanded height. It then starts a background thread that loads sections 1 to 4 in order. Each
 * load fetches and pads its list off the UI thread, then posts the header fade-in, the adapter
 * setup and the toggle wiring back to the UI thread. An orientation change recomputes the column
 * count and reruns the measuring and loading with the cached lists.
 */
package app.dailygoal;

import org.greenrobot.eventbus.EventBus;
import android.animation.ValueAnimator;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.utils.AppUtils;
import com.google.firebase.perf.metrics.Trace;

import app.integrity.AchievementManager;
import app.integrity.AchievementManager.AchievementLevel;
import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;

import app.dashboard3.ImageItemAdapter;
import app.dialogs.InfoDialog;
import app.resources.DimenRes;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;

import events.DashboardEvent;
import tracing.PerformanceTracer;

import java.util.ArrayList;

/**
 * The public fields below are shared with the inner listener and thread classes, which read and
 * write them through their fragment reference rather than keeping their own copies.
 */
public class DailyGoalGraphFragment extends Fragment
{
    public View rootView;
    public NestedScrollView scrollView;
    /**
     * Last orientation applied to the grids; onConfigurationChanged compares against it so layout
     * is redone only on a real orientation change.
     */
    public int orientation;
    /**
     * Cached per-section lists, loaded once on the background thread and then mutated in place by
     * prepareItems; later reloads (e.g. after rotation) reuse them instead of fetching again.
     */
    public ArrayList<AchievementLevel> itemsSection1, itemsSection2, itemsSection3, itemsSection4;
    public AchievementManager dataHelper;
    /**
     * gridWidth is the words layout width minus 32dp and is split into cells by setupAdapter;
     * expandedHeight comes from the screen measurement; collapsedHeight is set only by section 1's
     * layout pass but is used by every section's collapse animation.
     */
    public int gridWidth = 0, collapsedHeight = 0, expandedHeight = 0;
    public boolean openFromEndGame = false;
    /**
     * Column count, 3 in portrait and 5 otherwise; prepareItems, animateSectionReveal and the
     * toggle all branch on exactly these two values.
     */
    public int spanCount = 3;
    public InfoDialog dialogHelper;
    /**
     * Despite the names, these hold a level value (compared against AchievementLevel.level), with
     * -1 meaning "not looked up yet", so the lookup runs only once per fragment instance.
     */
    public int selectedIndex1 = -1, selectedIndex2 = -1, selectedIndex3 = -1, selectedIndex4 = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Only inflates the layout; all view lookups and wiring happen in onViewCreated once the
        // view exists.
        return inflater.inflate(ResourceIds3.daily_goal_graph_fragment, container, false);
    }

    /**
     * Shared exit path for the on-screen back button and the hardware back key, so both leave the
     * screen the same way.
     */
    private void finishScreen()
    {
        AppUtils.replaceFragmentWithTransition(getActivity(), this);

        // When the screen was opened from the end-game flow no dashboard event is posted, matching
        // the same guard in onViewCreated and in section 1's layout listener.
        if (!openFromEndGame)
        {
            EventBus.getDefault().post(new DashboardEvent(7));
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        //PERFORMANCE START
        Trace trace = PerformanceTracer.startTrace("DailyGoalGraphFragment");
        // The performance trace is started before super so the whole setup, including the layout
        // listener registration, is inside the measured span.
        super.onViewCreated(view, savedInstanceState);

        rootView = view;
        scrollView = view.findViewById(ResourceIds2.scroll_view);
        orientation = getResources().getConfiguration().orientation;
        // Same 3/5 rule as onConfigurationChanged; it must be set before setupRecycler because the
        // sizer and prepareItems read spanCount.
        spanCount = orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;

        if (getArguments() != null)
        {
            // Missing arguments or a missing key both leave the flag false, i.e. the normal
            // dashboard path.
            openFromEndGame = getArguments().getBoolean("openFromEndGame", false);
        }

        View backBtn = view.findViewById(ResourceIds2.back_button);

        new AlphaTouchListener(backBtn, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                finishScreen();
                return false;
            }
        });

        View header1 = view.findViewById(ResourceIds2.words_header);
        View header2 = view.findViewById(ResourceIds2.sentences_header);
        View header3 = view.findViewById(ResourceIds2.streak_header);
        View header4 = view.findViewById(ResourceIds2.time_header);

        // Duration 0 hides the headers immediately; each showSectionN later fades its header back
        // in over 250 ms once that section's data is ready, so headers appear one by one in load
        // order.
        header1.animate().alpha(0f).setDuration(0).start();
        header2.animate().alpha(0f).setDuration(0).start();
        header3.animate().alpha(0f).setDuration(0).start();
        header4.animate().alpha(0f).setDuration(0).start();

        // Created before setupRecycler because the background loader calls it through
        // loadSection1..4.
        dataHelper = new AchievementManager();

        // Only registers a layout listener; the actual sizing and loading run later, after the
        // first layout pass gives real measured sizes.
        setupRecycler(view);

        if (!openFromEndGame)
        {
            EventBus.getDefault().post(new DashboardEvent(6));
        }

        //PERFORMANCE STOP
        trace.stop();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        new AnalyticsTracker().logScreen(getActivity(), "achievement_screen");

        if (getView() != null)
        {
            // The key listener only receives the back key while this view has focus, so the view
            // is made focusable in touch mode and focused on every resume.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener( new View.OnKeyListener()
            {
                @Override
                public boolean onKey( View v, int keyCode, KeyEvent event )
                {
                    // Only ACTION_UP is acted on and consumed; the matching ACTION_DOWN returns
                    // false, so finishScreen runs once per press.
                    if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                    {
                        finishScreen();

                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Called on creation and again after an orientation change; each call adds a new one-shot
     * sizer, which re-measures and reloads all four sections.
     */
    public final void setupRecycler(View view)
    {
        final RecyclerView recycler = view.findViewById(ResourceIds2.words_list);

        recycler.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutSizer(this, recycler, view));
    }

    /**
     * One-shot layout callback: measures the laid-out views, stores the sizes on the fragment,
     * then hands loading to a background thread.
     */
    public class GlobalLayoutSizer implements ViewTreeObserver.OnGlobalLayoutListener
    {
        private final DailyGoalGraphFragment fragment;
        private final RecyclerView recycler;
        private final View rootView;

        public GlobalLayoutSizer(DailyGoalGraphFragment fragment, RecyclerView recycler, View rootView)
        {
            this.fragment = fragment;
            this.recycler = recycler;
            this.rootView = rootView;
        }

        @Override
        public void onGlobalLayout()
        {
            // Removed first so later layout passes (including the ones caused by the sections
            // filling in) don't start another loader thread each time.
            recycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);

            // 32dp is taken off the words layout width, and setupAdapter divides the rest by
            // spanCount; e.g. 1080 px wide with 32dp = 64 px gives 1016, so 338 px cells in
            // portrait (integer division).
            fragment.gridWidth = rootView.findViewById(ResourceIds2.words_layout).getMeasuredWidth() - AppUtils.dpToPixels(32);

            // Height used by the title bar, one gap per column and the words toggle; e.g. title
            // 150 + 3 × 20 spacing + toggle 100 = 310 px.
            int otherSectionsHeight = rootView.findViewById(ResourceIds2.title_bar).getMeasuredHeight() + fragment.spanCount * fragment.getResources().getDimensionPixelSize(DimenRes.achievement_item_spacing) + rootView.findViewById(ResourceIds2.words_toggle).getMeasuredHeight();
            int screenHeight = rootView.getMeasuredHeight();
            // With a 2000 px root and 310 px of other sections, an expanded section animates to
            // 1690 px.
            fragment.expandedHeight = screenHeight - otherSectionsHeight;

            // Start background thread
            new SectionLoaderThread(this).start();
        }

        /**
         * Runs the four loads one after another off the UI thread; each load posts its own UI
         * runnable, so sections are shown in the order 1, 2, 3, 4.
         */
        private class SectionLoaderThread extends Thread
        {
            private final GlobalLayoutSizer sizer;

            public SectionLoaderThread(GlobalLayoutSizer sizer)
            {
                this.sizer = sizer;
            }

            @Override
            public void run()
            {
                sizer.fragment.loadSection1(sizer.rootView);
                sizer.fragment.loadSection2(sizer.rootView);
                sizer.fragment.loadSection3(sizer.rootView);
                sizer.fragment.loadSection4(sizer.rootView);
            }
        }
    }

    /**
     * Same pattern as the other three loaders: fetch and cache the list once, find the current
     * level once, pad the list, then switch to the UI thread to show it.
     */
    public final void loadSection4(View view)
    {
        // Runs on the loader thread, so the fragment may already be detached; with no activity
        // there is nothing to post the UI work to.
        if (getActivity() == null)
        {
            return;
        }

        if (itemsSection4 == null)
        {
            itemsSection4 = dataHelper.loadTimeAchievements(getContext());

            if (selectedIndex4 == -1)
                selectedIndex4 = dataHelper.findTimeLevel(getContext(), AppUtils.getLanguageId(getContext()), itemsSection4).level;
        }

        // prepareItems runs on every call, including reuse of the cached list after rotation, so
        // the padding is recomputed for the current spanCount.
        prepareItems(itemsSection4, selectedIndex4);

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int index = 0;

                // Finds the position of the selected level in the padded list; no break, so the
                // last match wins, and if nothing matches the position stays 0.
                for (int i = 0; i < itemsSection4.size(); i++)
                {
                    if (selectedIndex4 == itemsSection4.get(i).level)
                    {
                        index = i;
                    }
                }

                showSection4(view, index);
            }
        });
    }

    /**
     * Streak section; identical flow to loadSection4 with the streak lookups.
     */
    public final void loadSection3(View view)
    {
        if (getActivity() == null)
        {
            return;
        }

        if (itemsSection3 == null)
        {
            itemsSection3 = dataHelper.loadStreakAchievements(getContext());

            if (selectedIndex3 == -1)
                selectedIndex3 = dataHelper.findStreakLevel(getContext(), AppUtils.getLanguageId(getContext()), itemsSection3).level;
        }

        prepareItems(itemsSection3, selectedIndex3);

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int index = 0;

                for (int i = 0; i < itemsSection3.size(); i++)
                {
                    if (selectedIndex3 == itemsSection3.get(i).level)
                    {
                        index = i;
                    }
                }

                showSection3(view, index);
            }
        });
    }

    /**
     * Sentence section; identical flow to loadSection4 with the sentence lookups.
     */
    public final void loadSection2(View view)
    {
        if (getActivity() == null)
        {
            return;
        }

        if (itemsSection2 == null)
        {
            itemsSection2 = dataHelper.loadSentenceAchievements(getContext());

            if (selectedIndex2 == -1)
                selectedIndex2 = dataHelper.findSentenceLevel(getContext(), AppUtils.getLanguageId(getContext()), itemsSection2).level;
        }

        prepareItems(itemsSection2, selectedIndex2);

        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                int index = 0;

                for (int i = 0; i < itemsSection2.size(); i++)
                {
                    if (selectedIndex2 == itemsSection2.get(i).level)
                    {
                        index = i;
                    }
                }

                showSection2(view, index);
            }
        });
    }

    /**
     * Words section; runs first on the loader thread. Its show step also sets collapsedHeight,
     * which every section's collapse uses.
     */
    public final void loadSection1(View view)
    {
        if (getActivity() == null)
        {
            return;
        }

        if (itemsSection1 == null)
        {
            itemsSection1 = dataHelper.loadWordsAchievements(getContext());

            if (selectedIndex1 == -1)
                selectedIndex1 = dataHelper.findWordsLevel(getContext(), AppUtils.getLanguageId(getContext()), itemsSection1).level;
        }

        prepareItems(itemsSection1, selectedIndex1);

        // The activity is checked a second time here, after the load and padding, before posting
        // to the UI thread.
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    int index = 0;

                    for (int i = 0; i < itemsSection1.size(); i++)
                    {
                        if (selectedIndex1 == itemsSection1.get(i).level)
                        {
                            index = i;
                        }
                    }

                    showSection1(view, index);
                }
            });
        }
    }

    /**
     * Runs on the UI thread: fades in the time header and builds its collapsed grid and toggle.
     */
    public final void showSection4(View view, int selectedIndex)
    {
        final View header4 = view.findViewById(ResourceIds2.time_header);
        final View click4 = view.findViewById(ResourceIds2.time_toggle);
        final View arrow4 = view.findViewById(ResourceIds2.time_arrow);
        final ConstraintLayout layout4 = view.findViewById(ResourceIds2.time_layout);
        final RecyclerView recycler4 = view.findViewById(ResourceIds2.time_list);

        header4.animate().alpha(1f).setDuration(250).start();
        animateSectionReveal(header4, click4, arrow4, layout4, recycler4, itemsSection4, selectedIndex);
    }

    /**
     * Streak counterpart of showSection4.
     */
    public final void showSection3(View view, int selectedIndex)
    {
        final View header3 = view.findViewById(ResourceIds2.streak_header);
        final View click3 = view.findViewById(ResourceIds2.streak_toggle);
        final View arrow3 = view.findViewById(ResourceIds2.streak_arrow);
        final ConstraintLayout layout3 = view.findViewById(ResourceIds2.streak_layout);
        final RecyclerView recycler3 = view.findViewById(ResourceIds2.streak_list);

        header3.animate().alpha(1f).setDuration(250).start();
        animateSectionReveal(header3, click3, arrow3, layout3, recycler3, itemsSection3, selectedIndex);
    }

    /**
     * Sentence counterpart of showSection4.
     */
    public final void showSection2(View view, int selectedIndex)
    {
        final View header2 = view.findViewById(ResourceIds2.sentences_header);
        final View click2 = view.findViewById(ResourceIds2.sentences_toggle);
        final View arrow2 = view.findViewById(ResourceIds2.sentences_arrow);
        final ConstraintLayout layout2 = view.findViewById(ResourceIds2.sentences_layout);
        final RecyclerView recycler2 = view.findViewById(ResourceIds2.sentences_list);

        header2.animate().alpha(1f).setDuration(250).start();
        animateSectionReveal(header2, click2, arrow2, layout2, recycler2, itemsSection2, selectedIndex);
    }

    /**
     * Words counterpart of showSection4; it also measures the collapsed height once its one-row
     * grid has been laid out.
     */
    public final void showSection1(View view, int selectedIndex)
    {
        final View header1 = view.findViewById(ResourceIds2.words_header);
        final View click1 = view.findViewById(ResourceIds2.words_toggle);
        final View arrow1 = view.findViewById(ResourceIds2.words_arrow);
        final ConstraintLayout layout1 = view.findViewById(ResourceIds2.words_layout);
        final RecyclerView recycler1 = view.findViewById(ResourceIds2.words_list);

        header1.animate().alpha(1f).setDuration(250).start();
        animateSectionReveal(header1, click1, arrow1, layout1, recycler1, itemsSection1, selectedIndex);

        // Waits for the layout that follows the adapter change so the measured height is that of
        // the one-row grid, not the empty list.
        recycler1.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                recycler1.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Collapsed height is the one-row grid plus 16dp on each side; e.g. a 340 px row
                // with 16dp = 32 px gives 404 px.
                collapsedHeight = recycler1.getMeasuredHeight() + AppUtils.dpToPixels(16) * 2;

                if (!openFromEndGame)
                {
                    EventBus.getDefault().post(new DashboardEvent(6));
                }
            }
        });
    }

    // Shows only one row around the selected level until the section is expanded
    public final void animateSectionReveal(View header, View click, View arrow, ConstraintLayout layout, RecyclerView recycler, ArrayList<AchievementLevel> items, int selectedIndex)
    {
        // Can be reached after detach through the posted UI runnables; without a context no
        // adapter can be built.
        if (getContext() == null) return;

        // Row of the selected position, passed to the toggle listener together with the window
        // bounds.
        int row = getRowOf(selectedIndex);
        boolean isLast = selectedIndex == items.size() - 1;
        int start, end;

        if (isLast)
        {
            // For the last level the window is the final spanCount items; e.g. 10 items in
            // portrait gives positions 7–9.
            start = items.size() - spanCount;
        }
        else
        {
            // The offset places the selected item at window column 1 of 3 or column 3 of 5, which
            // is where prepareItems' padding puts it; e.g. portrait, selected 4 of 10: start = 3,
            // end = 6, so positions 3–5 are shown.
            int rowOffset = (spanCount == 3) ? 1 : 3;
            start = Math.max(0, selectedIndex - rowOffset);
        }

        end = isLast ? start + spanCount : Math.min(items.size(), start + spanCount);

        ViewGroup.LayoutParams params = layout.getLayoutParams();
        // Resets any height left over from an earlier expand animation so the collapsed grid wraps
        // its one row again.
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layout.setLayoutParams(params);

        // Arrow back to 0° marks the collapsed state; the toggle turns it to 180° when expanding.
        arrow.animate().rotation(0f).setDuration(200).start();

        // The adapter gets a copy of the window, so later changes to the full list don't affect
        // the collapsed view directly.
        final ImageItemAdapter adapter = setupAdapter(recycler, new ArrayList<>(items.subList(start, end)));

        // The touch listener is recreated on each reveal (e.g. after rotation) with the new window
        // bounds and adapter.
        new AlphaTouchListener(click, true).setTouchFilter(new ToggleClickListener(this, recycler, arrow, row, items, start, end, adapter, layout, selectedIndex, header));
    }

    /**
     * Toggles one section between its collapsed window and the full list, animating the arrow, the
     * layout height and the scroll positions together.
     */
    public class ToggleClickListener implements AlphaTouchListener.TouchFilter
    {
        private final DailyGoalGraphFragment fragment;
        private final RecyclerView recycler;
        private final View arrow;
        private final int row;
        private final ArrayList<AchievementLevel> items;
        private final int start;
        private final int end;
        private final ImageItemAdapter adapter;
        private final ConstraintLayout layout;
        private final int index;
        private final View clickedView;

        public ToggleClickListener(DailyGoalGraphFragment fragment, RecyclerView recycler, View arrow, int row, ArrayList<AchievementLevel> items, int start, int end, ImageItemAdapter adapter, ConstraintLayout layout, int index, View clickedView)
        {
            this.fragment = fragment;
            this.recycler = recycler;
            this.arrow = arrow;
            this.row = row;
            this.items = items;
            this.start = start;
            this.end = end;
            this.adapter = adapter;
            this.layout = layout;
            this.index = index;
            this.clickedView = clickedView;
        }

        @Override
        public boolean accept(View v)
        {
            // The state is read from the live adapter: a count of at most spanCount means the
            // one-row window is showing, so this touch expands it; otherwise it collapses. A
            // missing adapter counts as expanded.
            boolean collapsed = (recycler.getAdapter() != null) && recycler.getAdapter().getItemCount() <= fragment.spanCount;
            boolean expand = collapsed;

            arrow.animate().rotation(expand ? 180f : 0f).setDuration(200).start();

            String txt = "" + row + " " + items.size() + " " + fragment.gridWidth + " " + expand + " " + new ArrayList<>(items.subList(start, end)).size() + " " + end;

            if (adapter != null)
            {
                // Swaps the adapter contents instead of building a new adapter, so the grid and
                // click listener stay the same.
                adapter.setItems(expand ? items : new ArrayList<>(items.subList(start, end)));
            }

            // Animates from the current measured height to the shared expandedHeight or
            // collapsedHeight.
            fragment.animateLayoutHeight(layout, expand);

            // Scrolls the inner grid about one row before the selected item; e.g. index 7 in
            // portrait scrolls to position 4, and small indexes clamp to 0.
            recycler.scrollToPosition(Math.max(0, index - fragment.spanCount));

            if (expand)
            {
                // After 400 ms the outer scroll view is moved to this section's header, using the
                // header's Y at that moment.
                new Handler().postDelayed(new ScrollAfterDelay(this), 400);
                // The inner scrollbar is shown only when expanded, since the collapsed single row
                // has nothing to scroll.
                recycler.setVerticalScrollBarEnabled(true);
            }
            else
            {
                recycler.setVerticalScrollBarEnabled(false);
            }

            return false;
        }

        /**
         * Delayed step of an expand: reads the header's Y position when it runs and animates the
         * outer scroll view there.
         */
        public class ScrollAfterDelay implements Runnable
        {
            private final ToggleClickListener toggle;

            public ScrollAfterDelay(ToggleClickListener toggle)
            {
                this.toggle = toggle;
            }

            @Override
            public void run()
            {
                float y = toggle.clickedView.getY();
                toggle.fragment.scrollToPosition((int) y);
            }
        }
    }

    /**
     * Builds a fresh adapter and grid manager with the current spanCount; returns null when
     * detached, and the toggle then skips the item swap.
     */
    public final ImageItemAdapter setupAdapter(RecyclerView recycler, ArrayList<AchievementLevel> items)
    {
        if (getContext() != null)
        {
            // Integer cell width; e.g. 1016 px over 5 columns gives 203 px, and any remainder is
            // left unused.
            int cellSize = gridWidth / spanCount;

            ImageItemAdapter adapter = new ImageItemAdapter(getContext(), items, cellSize);

            recycler.setAdapter(adapter);
            recycler.setLayoutManager(new GridLayoutManager(getContext(), spanCount));

            adapter.setListener(new ImageItemAdapter.ImageItemClickListener()
            {
                @Override
                public void onItemClick(AchievementLevel item)
                {
                    // A new dialog per tap; the field keeps the latest one so
                    // onConfigurationChanged can close it on rotation.
                    dialogHelper = new InfoDialog();
                    dialogHelper.show(getContext(), getChildFragmentManager(), item);
                }
            });

            return adapter;
        }

        return null;
    }

    public final void animateLayoutHeight(ConstraintLayout layout, boolean expanded)
    {
        // Starts from the layout's current measured height, so touching the toggle again
        // mid-animation continues from wherever the height is.
        ValueAnimator animator = ValueAnimator.ofInt(layout.getMeasuredHeight(), expanded ? expandedHeight : collapsedHeight);
        animator.setDuration(450);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {
            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                ViewGroup.LayoutParams params = layout.getLayoutParams();
                // Each frame writes a fixed pixel height into the layout params, replacing the
                // WRAP_CONTENT set by animateSectionReveal.
                params.height = (int) animation.getAnimatedValue();
                layout.setLayoutParams(params);
            }
        });
        animator.start();
    }

    // Drops items of type 0, marks reached levels and inserts empty placeholders at the front depending on the selected level's column
    public final void prepareItems(ArrayList<AchievementLevel> items, int selectedLevel)
    {
        // Removed from the end backwards so removals don't shift indexes that are still to be
        // checked.
        for (int i = items.size() - 1; i >= 0; i--)
        {
            if (items.get(i).type == 0)
            {
                items.remove(i);
            }
        }

        int index = 0;

        for (int i = 0; i < items.size(); i++)
        {
            // Every level up to and including the selected one is marked as reached; the position
            // of the last level equal to selectedLevel is kept, or 0 if none.
            items.get(i).marked = items.get(i).level <= selectedLevel;

            if (selectedLevel == items.get(i).level)
            {
                index = i;
            }
        }

        int column = getColumnOf(index);
        boolean isLast = index == items.size() - 1;

        String txt = "" + items.get(0).type + " " + index + " " + column + " " + spanCount;

        // Padding shifts the selected level to column 1 in portrait; e.g. at index 3 (column 0)
        // one placeholder moves it to index 4, column 1. At index 5 (column 2) two move it to 7,
        // column 1. For the last level it lands in column 2 instead.
        if (spanCount == 3)
        {
            // Levels in the first row (index 0 or 1) get no padding; the reveal window then starts
            // at 0.
            if (index > 1)
            {
                if (column == 0)
                {
                    items.add(0, new AchievementLevel());

                    if (isLast)
                    {
                        items.add(0, new AchievementLevel());
                    }
                }

                if (column == 1)
                {
                    if (isLast)
                    {
                        items.add(0, new AchievementLevel());
                    }
                }

                if (column == 2)
                {
                    if (!isLast)
                    {
                        items.add(0, new AchievementLevel());
                        items.add(0, new AchievementLevel());
                    }
                }
            }
        }
        else
        {
            // With 5 columns the target is column 3; e.g. index 5 (column 0) plus three
            // placeholders becomes 8, column 3. Column 3 needs none, and a last level in columns
            // 0–2 gets one extra, ending in column 4.
            if (index > 3)
            {
                if (column == 0)
                {
                    items.add(0, new AchievementLevel());
                    items.add(0, new AchievementLevel());
                    items.add(0, new AchievementLevel());

                    if (isLast)
                    {
                        items.add(0, new AchievementLevel());
                    }
                }

                if (column == 1)
                {
                    items.add(0, new AchievementLevel());
                    items.add(0, new AchievementLevel());

                    if (isLast)
                    {
                        items.add(0, new AchievementLevel());
                    }
                }

                if (column == 2)
                {
                    items.add(0, new AchievementLevel());

                    if (isLast)
                    {
                        items.add(0, new AchievementLevel());
                    }
                }

                if (column == 4)
                {
                    if (!isLast)
                    {
                        items.add(0, new AchievementLevel());
                        items.add(0, new AchievementLevel());
                        items.add(0, new AchievementLevel());
                        items.add(0, new AchievementLevel());
                    }
                }
            }
        }
    }

    /**
     * Column within a grid of spanCount columns; e.g. index 7 with 3 columns is column 1.
     */
    public final int getColumnOf(int index)
    {
        return index % spanCount;
    }

    /**
     * Row within the grid; e.g. index 7 with 3 columns is row 2.
     */
    public final int getRowOf(int index)
    {
        return index / spanCount;
    }

    /**
     * Animates the outer NestedScrollView from its current scrollY to the given pixel offset over
     * 200 ms; it does nothing before the view has been found.
     */
    private void scrollToPosition(int scrollPosition)
    {
        if (scrollView != null)
        {
            ValueAnimator animator = ValueAnimator.ofInt(scrollView.getScrollY(), scrollPosition);

            animator.setDuration(200);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            animator.addUpdateListener(this::onScrollAnimationUpdate);
            animator.start();
        }
    }

    /**
     * Applied on every animation frame; x stays 0, so only vertical scroll changes.
     */
    public final void onScrollAnimationUpdate(ValueAnimator animation)
    {
        int animatedValue = (int) animation.getAnimatedValue();

        scrollView.scrollTo( 0, animatedValue );
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        if (getContext() != null)
        {
            // Other configuration changes (e.g. keyboard or font) are ignored; only an orientation
            // change rebuilds the grids.
            if (newConfig.orientation != orientation)
            {
                String txt = "onConfigurationChanged "+ openFromEndGame;

                orientation = newConfig.orientation;
                spanCount = orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 5;
                // Re-measures with the new column count and reloads on a new thread; the cached
                // lists and selected levels are reused and only re-padded.
                setupRecycler(rootView);

                if (dialogHelper != null)
                {
                    // Runs the open dialog's own dismiss handling, so a dialog shown before
                    // rotation doesn't stay over the rebuilt grids.
                    dialogHelper.createDismissListener().onDismiss();
                }
            }
        }
    }
}
