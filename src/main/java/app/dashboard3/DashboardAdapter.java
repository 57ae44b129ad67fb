/*
 * Feeds a RecyclerView of dashboard cards. It picks a layout and holder for each list item's type
 * and fills each card when it is bound: progress rings with a mode pager, a week goal panel, a
 * streak calendar, weekly statistics with a challenge countdown, a loading card with two category
 * tabs, a footer and an achievements card. The context is held weakly, and most bind paths return
 * early once it is gone or release has run. The loading card's tab callbacks share selectedTab and
 * the two category lists, the tab bar animation shares cachedHeight, and updateCountdown keeps at
 * most one pending refresh in handler and runnable. Taps go through AlphaTouchListener filters,
 * and several of them post DashboardEvent codes on the default EventBus instead of acting
 * directly.
 */
package app.dashboard3;

import org.greenrobot.eventbus.EventBus;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.ShareHelper;
import com.norvotix.utils.SpeedyLinearLayoutManager;
import com.norvotix.widgets.circleProgress.CircleProgressView;
import com.norvotix.widgets.textview.TextViewCustom;

import com.norvotix.R;

import app.data.models.CategoryGroup;
import app.data.models.ListBundle;

import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;

import com.norvotix.utils.BillingManager;
import app.dashboard4.CircleColorProvider;
import app.dashboard4.DurationManager;
import app.dashboard4.ProgressTask;

import app.dashboard.tasks.TopicLoaderTask;
import app.dailygoal.DailyGoalGraphFragment;
import app.dailygoal.WeekGoalPanel;
import app.dialogs.HighlightDialog;
import app.challenge.ChallengeRepository;
import app.challenge.ShareChallengeFragment;

import events.DashboardEvent;
import selectors.ChoiceDialog;

import holders.ActionHolder;
import holders.CalendarHolder;
import holders.EmptyHolder;
import holders.FooterHolder;
import holders.LoadingHolder;
import holders.TabsPagerHolder;

import app.items.DayItem;
import items.ListItem;
import items.ProgressSection;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class DashboardAdapter extends RecyclerView.Adapter
{
    /**
     * Weak so the adapter does not hold the context alive; release clears and nulls it, after
     * which the null checks in the bind methods stop their work.
     */
    private WeakReference<Context> contextRef;
    protected LayoutInflater inflater;
    /**
     * Shared helper used by the info buttons to open help articles; release nulls it.
     */
    private ShareHelper tracker;

    /**
     * Read once from the context at construction and passed to every loader, repository and
     * progress query below.
     */
    private final int courseId;
    /**
     * Substituted for each "#000000" in the HTML string resources, so the formatted values pick up
     * this color.
     */
    private final String colorHex;
    /**
     * Backing list; each entry's type drives getItemViewType and therefore which create and bind
     * branch runs.
     */
    private ArrayList<ListItem> items;

    /**
     * Full height of the tabs bar, captured the first time animateVisibility sees a positive
     * measure and reused as the target whenever the bar is shown again.
     */
    private int cachedHeight = 0;
    /**
     * Active category tab of the loading card: 2 selects primaryItems and 3 selects
     * secondaryItems, and the same value is passed to GridAdapter.
     */
    private int selectedTab = 2;

    /**
     * Category groups for the two tabs; the loader result replaces them, and they are reordered to
     * types 1 to 4 before they reach the grid.
     */
    private ArrayList<CategoryGroup> primaryItems = new ArrayList<>();
    private ArrayList<CategoryGroup> secondaryItems = new ArrayList<>();

    /**
     * Handler and runnable of the pending countdown refresh; updateCountdown cancels the old pair
     * before scheduling a new one, so at most one refresh is pending.
     */
    private Handler handler;

    private Runnable runnable;

    /**
     * Course id and text color are read only here, so this adapter never sees later changes to
     * either.
     */
    public DashboardAdapter(Context context, ArrayList<ListItem> items)
    {
        this.contextRef = new WeakReference<>(context);
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.tracker = new ShareHelper(context);

        this.courseId = AppUtils.getLanguageId(context);
        this.colorHex = AppUtils.getTextColorHex(context);
    }

    /**
     * True as soon as one group has a non-empty entry list; false for an empty list or when every
     * group is empty. Used to dim the action button and to gate its events.
     */
    private boolean hasAnyEntries(ArrayList<CategoryGroup> list)
    {
        for (CategoryGroup group : list)
        {
            if (!group.getEntries().isEmpty())
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds the list in place as exactly four groups with types 1, 2, 3 and 4 in that order,
     * working from a copy because the list is cleared first. For example, [type 3, type 1] becomes
     * [type 1, empty type 2, type 3, empty type 4]. A missing type gets an empty placeholder, only
     * the first group of a repeated type is kept, and groups of any other type are dropped.
     */
    private void reorderByType(ArrayList<CategoryGroup> list)
    {
        ArrayList<CategoryGroup> rawItems = new ArrayList<>(list);

        list.clear();

        list.add(findItemByType(rawItems, 1));
        list.add(findItemByType(rawItems, 2));
        list.add(findItemByType(rawItems, 3));
        list.add(findItemByType(rawItems, 4));
    }

    /**
     * Wires the two taps of the achievements card: the root opens a help article and the start
     * button adds the daily goal graph fragment.
     */
    private void bindAchievementsHolder(RecyclerView.ViewHolder holder)
    {
        View root = holder.itemView.findViewById(R.id.root);
        View btnStart = holder.itemView.findViewById(R.id.btnStart);

        AlphaTouchListener disableList3 = new AlphaTouchListener(root, true);
        disableList3.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                // Builds a fresh ShareHelper from the current context instead of using the shared
                // tracker field.
                ShareHelper tracker = new ShareHelper(contextRef.get());
                tracker.openHelpArticle(contextRef.get(), 26153115118993L);

                return false;
            }
        });

        AlphaTouchListener disableList4 = new AlphaTouchListener(btnStart, true);
        disableList4.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                try
                {
                    // The cast requires the context to be a MainActivity; any other context, or a
                    // null one, ends in the catch blocks below and nothing is added.
                    FragmentTransaction transaction = ((MainActivity) contextRef.get()).getSupportFragmentManager().beginTransaction();
                    // One animation pair is used for right-to-left layouts and another for
                    // left-to-right.
                    transaction.setCustomAnimations(AppUtils.isRtl(contextRef.get()) ? R.anim.enter_rtl : R.anim.enter_ltr,
                            AppUtils.isRtl(contextRef.get()) ? R.anim.exit_rtl : R.anim.exit_ltr);

                    DailyGoalGraphFragment fragment = new DailyGoalGraphFragment();
                    // Added over R.id.content under the tag "AchievementsInfoFragment" rather than
                    // replacing what is there.
                    transaction.add(R.id.content, fragment, "AchievementsInfoFragment").commit();
                }
                catch (IllegalArgumentException x)
                {
                    new StringBuilder().append("x: ").append(x.getMessage());
                }
                catch (Exception y)
                {
                    new StringBuilder().append("y: ").append(y.getMessage());
                }
                return false;
            }
        });
    }

    /**
     * Puts the card into its loading state, starts the topic loader, and wires the two tab
     * headers, the action button and the info button; all of these read and write the shared
     * selectedTab and category lists.
     */
    private void bindLoadingHolder(RecyclerView.ViewHolder holder)
    {
        LoadingHolder loadingHolder = (LoadingHolder) holder;

        // Stops when the context is gone or the activity is finishing, so no loader starts for a
        // closing screen; the cast assumes a MainActivity.
        if (contextRef == null || contextRef.get() == null || ((MainActivity) contextRef.get()).isFinishing())
        {
            return;
        }

        // The asset is chosen by dark mode; the animation stays visible until the loader returns a
        // bundle with a non-null fifth list.
        loadingHolder.getLoadingView().setAnimation(AppUtils.isDarkMode(contextRef.get()) ? "loading_data_general_dark.json" : "loading_data_general.json");
        loadingHolder.getLoadingView().playAnimation();
        loadingHolder.getLoadingView().setVisibility(View.VISIBLE);
        loadingHolder.getLoadingView().animate().alpha(1f).setDuration(350).start();

        // Stays dimmed until the result shows at least one non-empty list.
        loadingHolder.getActionButton().setAlpha(0.6f);

        // Default look before data arrives: first title bold and indicator weight 0, the same look
        // selectedTab 2 gets below.
        loadingHolder.getFirstTabTitle().setTypeface(Typeface.DEFAULT_BOLD);
        loadingHolder.getSecondTabTitle().setTypeface(Typeface.DEFAULT);

        //Reset tab indicator weight
        LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) loadingHolder.getTabIndicator().getLayoutParams();
        tabParams.weight = 0f;
        loadingHolder.getTabIndicator().setLayoutParams(tabParams);

        //Get All List and create list base on first tab active
        TopicLoaderTask task = new TopicLoaderTask(contextRef.get(), BillingManager.getInstance(contextRef.get()).getCourseInfo(courseId));
        task.setResultListener(new TopicLoaderTask.ResultListener()
        {
            @Override
            public void onResult(ListBundle data)
            {
                // A null bundle or a null fifth list leaves the card loading, with the dimmed
                // button.
                if (data != null && data.getFifth() != null)
                {
                    loadingHolder.getLoadingView().cancelAnimation();
                    loadingHolder.getLoadingView().setVisibility(View.GONE);
                    loadingHolder.getLoadingView().animate().alpha(0).setDuration(350).start();

                    // Replaces the shared lists, so the tab callbacks below see the new data on
                    // their next tap.
                    primaryItems = data.getFifth();
                    secondaryItems = data.getSixth();

                    if (!primaryItems.isEmpty() || !secondaryItems.isEmpty())
                    {
                        loadingHolder.getActionButton().setAlpha(1f);
                        // Opens the first tab when it has groups, otherwise the second. For
                        // example, an empty primary list and one secondary group give selectedTab
                        // 3, a bold second title and indicator weight 1. When both lists are
                        // empty, the defaults set above stay and selectedTab keeps its previous
                        // value.
                        selectedTab = !primaryItems.isEmpty() ? 2 : 3;

                        loadingHolder.getFirstTabTitle().setTypeface(selectedTab == 2 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        loadingHolder.getSecondTabTitle().setTypeface(selectedTab == 3 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
                        LinearLayout.LayoutParams indicatorParams = (LinearLayout.LayoutParams) loadingHolder.getTabIndicator().getLayoutParams();
                        indicatorParams.weight = selectedTab == 3 ? 1f : 0f;
                        loadingHolder.getTabIndicator().setLayoutParams(indicatorParams);
                    }

                    // Reordering runs after the emptiness check, so that check sees the loader's
                    // own lists. Afterwards each list holds four groups, which is why the tap
                    // handlers test entries with hasAnyEntries instead of isEmpty.
                    reorderByType(primaryItems);
                    reorderByType(secondaryItems);

                    // Shows the grid for whichever tab was chosen above.
                    setupGridList(selectedTab, loadingHolder.getGrid(), selectedTab == 2 ? primaryItems : secondaryItems);
                }
            }
        });
        task.execute(courseId, 0, 10);

        // The first header selects tab 2: bold first title, indicator weight animated from its
        // current value to 0, button alpha from the first list's entries, and a new grid for
        // primaryItems.
        AlphaTouchListener disableList = new AlphaTouchListener(loadingHolder.getFirstTab(), true);
        disableList.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                selectedTab = 2;

                loadingHolder.getFirstTabTitle().setTypeface(Typeface.DEFAULT_BOLD);
                loadingHolder.getSecondTabTitle().setTypeface(Typeface.DEFAULT);

                LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) loadingHolder.getTabIndicator().getLayoutParams();
                animateWeight(loadingHolder.getTabIndicator(), tabParams.weight, 0f);

                loadingHolder.getActionButton().setAlpha(hasAnyEntries(primaryItems) ? 1f : 0.6f);

                setupGridList(selectedTab, loadingHolder.getGrid(), primaryItems);

                return false;
            }
        });

        // Mirror of the first header for tab 3: it slides the indicator weight to 1 and shows
        // secondaryItems.
        AlphaTouchListener disableList2 = new AlphaTouchListener(loadingHolder.getSecondTab(), true);
        disableList2.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                selectedTab = 3;

                loadingHolder.getFirstTabTitle().setTypeface(Typeface.DEFAULT);
                loadingHolder.getSecondTabTitle().setTypeface(Typeface.DEFAULT_BOLD);

                LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) loadingHolder.getTabIndicator().getLayoutParams();
                animateWeight(loadingHolder.getTabIndicator(), tabParams.weight, 1f);

                loadingHolder.getActionButton().setAlpha(hasAnyEntries(secondaryItems) ? 1f : 0.6f);

                setupGridList(selectedTab, loadingHolder.getGrid(), secondaryItems);
                return false;
            }
        });

        AlphaTouchListener disableList3 = new AlphaTouchListener(loadingHolder.getActionButton(), true);
        disableList3.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                // Posts code 11 when tab 2 is open and its list has entries. In every other case,
                // including tab 2 with no entries, code 12 is posted if the second list has
                // entries; nothing is posted when neither list has any.
                if (selectedTab == 2 && hasAnyEntries(primaryItems))
                {
                    EventBus.getDefault().post(new DashboardEvent(13, 11));
                }
                else if (hasAnyEntries(secondaryItems))
                {
                    EventBus.getDefault().post(new DashboardEvent(13, 12));
                }
                return false;
            }
        });

        // The info button is optional in this layout, so its listener is set only when the view
        // exists.
        if (loadingHolder.getInfoButton() != null)
        {
            AlphaTouchListener disableList4 = new AlphaTouchListener(loadingHolder.getInfoButton(), true);
            disableList4.setTouchFilter(new AlphaTouchListener.TouchFilter()
            {
                @Override
                public boolean accept(View v)
                {
                    if (contextRef != null && contextRef.get() != null)
                    {
                        tracker.openHelpArticle(contextRef.get(), 360037709934L);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shows the progress rings of a section. It computes them on a background thread only when no
     * ring has progress yet, then builds the mode pager.
     */
    private void bindProgressHolder(RecyclerView.ViewHolder holder, ProgressSection section)
    {
        if (contextRef == null || contextRef.get() == null)
        {
            return;
        }

        TabsPagerHolder h = (TabsPagerHolder) holder;

        // Without learning data the empty view is shown and the section's rings are passed on
        // unchanged.
        boolean hasData = AppUtils.hasLearningData(contextRef.get());
        h.getEmptyView().setVisibility(hasData ? View.GONE : View.VISIBLE);

        if (hasData)
        {
            // Ring values are written into the section's own items, so once any ring has progress,
            // later binds skip this thread and reuse those values.
            if (!hasProgress(section.getItems()))
            {
                new Thread()
                {
                    public void run()
                    {
                        if (contextRef == null || contextRef.get() == null)
                        {
                            return;
                        }

                        // Any exception inside, for example an empty section when ring 0 is
                        // written, ends the thread without handing rings to the view.
                        try
                        {
                            // Counts the optional rings already filled, so the audio ring lands
                            // right after the description ring when both exist.
                            int shiftSections = 0;

                            boolean hasLanguageDescription = AppUtils.hasLanguageDescriptor(contextRef.get(), courseId);
                            boolean hasLanguageAudio = AppUtils.hasMediaForLanguage(contextRef.get(), courseId);
                            CircleColorProvider colorProvider = new CircleColorProvider();

                            // With description and audio both available, ring 0 gets
                            // countLearnedByTopic(1) and ring 1 gets countLearnedByTopic(2); with
                            // only audio, ring 0 gets topic 2.
                            if (hasLanguageDescription)
                            {
                                int[] temp = new ProgressTask(contextRef.get(), courseId).countLearnedByTopic(1);
                                section.getItems().get(0).setColor(colorProvider.getColor(contextRef.get(), courseId, 1));
                                // Only element 1 of the returned array is used, as the ring's
                                // progress.
                                section.getItems().get(0).setProgress(temp[1]);

                                shiftSections++;
                            }

                            if (section.getItems().size() > shiftSections && hasLanguageAudio)
                            {
                                int[] temp = new ProgressTask(contextRef.get(), courseId).countLearnedByTopic(2);
                                section.getItems().get(shiftSections).setColor(colorProvider.getColor(contextRef.get(), courseId, 2));
                                section.getItems().get(shiftSections).setProgress(temp[1]);

                                shiftSections++;
                            }

                            // Index of the ring for day statistics of kind 2: 2 when both optional
                            // rings exist, 1 when one does, 0 when neither. The next index holds
                            // kind 3, so with both present the four rings are description, audio,
                            // kind 2 and kind 3.
                            int fullProgressSectionIndex = hasLanguageDescription && hasLanguageAudio ? 2 : (hasLanguageDescription || hasLanguageAudio ? 1 : 0);

                            // Size checks skip rings the section does not have; for example, a
                            // two-ring section with both optional rings gets no day-statistics
                            // rings.
                            if (section.getItems().size() > fullProgressSectionIndex)
                            {
                                // Element 1 becomes the progress and element 2 the secondary
                                // progress; element 0 is not read.
                                int[] temp = new ProgressTask(contextRef.get(), courseId).computeLearnedDayStats(2);
                                section.getItems().get(fullProgressSectionIndex).setColor(colorProvider.getColors(contextRef.get(), courseId, 2)[0]);
                                section.getItems().get(fullProgressSectionIndex).setProgress(temp[1]);
                                section.getItems().get(fullProgressSectionIndex).setSecondaryProgress(temp[2]);
                            }

                            int phemeProgressSectionIndex = hasLanguageDescription && hasLanguageAudio ? 3 : (hasLanguageDescription || hasLanguageAudio ? 2 : 1);

                            if (section.getItems().size() > phemeProgressSectionIndex)
                            {
                                int[] temp = new ProgressTask(contextRef.get(), courseId).computeLearnedDayStats(3);
                                section.getItems().get(phemeProgressSectionIndex).setColor(colorProvider.getColors(contextRef.get(), courseId, 3)[0]);
                                section.getItems().get(phemeProgressSectionIndex).setProgress(temp[1]);
                                section.getItems().get(phemeProgressSectionIndex).setSecondaryProgress(temp[2]);
                            }

                            ((Activity) contextRef.get()).runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    h.getProgressView().setItems(new ArrayList<>(section.getItems()));
                                }
                            });

                        }
                        catch (Exception x)
                        {
                        }
                    }
                }.start();
            }
            else
            {
                ((Activity) contextRef.get()).runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Rings that already have progress are handed over without recomputing.
                        h.getProgressView().setItems(new ArrayList<>(section.getItems()));
                    }
                });
            }
        }
        else
        {
            ((Activity) contextRef.get()).runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    h.getProgressView().setItems(new ArrayList<>(section.getItems()));
                }
            });
        }

        // The pager is built on every bind, whether or not there is learning data.
        setupPager(h);

        if (h.getInfoButton() != null)
        {
            AlphaTouchListener disableList = new AlphaTouchListener(h.getInfoButton(), true);
            disableList.setTouchFilter(new AlphaTouchListener.TouchFilter()
            {
                @Override
                public boolean accept(View v)
                {
                    if (contextRef != null && contextRef.get() != null)
                    {
                        tracker.openHelpArticle(contextRef.get(), 360037836934L);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Fills the streak calendar card. Without learning data it shows a plain seven-day week;
     * otherwise it shows the week and streak counts delivered by DurationManager.
     */
    private void bindCalendarHolder(RecyclerView.ViewHolder holder)
    {
        CalendarHolder c = (CalendarHolder) holder;

        // Bails out when the layout lacks the day list or the empty overlay.
        if (contextRef == null || contextRef.get() == null || c.daysList == null || c.emptyOverlay == null)
        {
            return;
        }

        AlphaTouchListener disableList = new AlphaTouchListener(c.infoButton, true);
        disableList.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                if (contextRef != null)
                {
                    tracker.openHelpArticle(contextRef.get(), 5913882952081L);
                }
                return false;
            }
        });

        c.emptyOverlay.setVisibility(AppUtils.hasLearningData(contextRef.get()) ? View.GONE : View.VISIBLE);
        // A horizontal SpeedyLinearLayoutManager lays the seven days out in a row.
        c.daysList.setLayoutManager(new SpeedyLinearLayoutManager(contextRef.get(), RecyclerView.HORIZONTAL, false));

        // The start of the week comes from ConfigLoader, not from the locale.
        int firstDayOfWeekAssets = new ConfigLoader().getFirstDayOfWeek(contextRef.get());
        Locale locale = AppUtils.getLocale(contextRef.get());

        Calendar calendar = Calendar.getInstance(locale);
        calendar.setTimeInMillis(AppUtils.getCurrentTimeMillis());

        // Today's weekday is read before the first day of the week changes, so it stays the real
        // weekday.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK);

        calendar.setFirstDayOfWeek(firstDayOfWeekAssets);
        // Moves the calendar to that weekday within the current week, so the loop below starts on
        // the week's first day. For example, with Monday first and today a Wednesday, the items
        // run Monday to Sunday and the Wednesday item is marked current.
        calendar.set(Calendar.DAY_OF_WEEK, firstDayOfWeekAssets);

        if (!AppUtils.hasLearningData(contextRef.get()))
        {
            ArrayList<DayItem> dayItems = new ArrayList<>();

            for (int i = 0; i < 7; i++)
            {
                String day = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, locale);
                new StringBuilder().append(calendar.get(Calendar.DAY_OF_MONTH)).append(" ").append(day)
                        .append(" ").append(calendar.get(Calendar.DAY_OF_WEEK)).append(" ").append(currentDay);

                // Current is matched by weekday only, and the fourth argument is false for all
                // seven days.
                dayItems.add(new DayItem(R.drawable.day_default, day, calendar.get(Calendar.DAY_OF_WEEK) == currentDay, false));
                calendar.add(Calendar.DAY_OF_MONTH, 1);
            }

            // The adapter is created only after layout, because each day cell is one seventh of
            // the list's measured width; a 700 px list gives 100 px cells. The listener removes
            // itself so this runs once.
            c.daysList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
            {
                @Override
                public void onGlobalLayout()
                {
                    c.daysList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    c.loadingView.setVisibility(View.GONE);
                    int width = c.daysList.getMeasuredWidth() / 7;

                    LevelAdapter levelAdapter = new LevelAdapter(contextRef.get(), dayItems, width, true, true);
                    c.daysList.setAdapter(levelAdapter);
                    // Freezes the list's layout once the days are set.
                    c.daysList.suppressLayout(true);
                }
            });

            // Shows a zero streak, with the color placeholder replaced by colorHex.
            c.streakText.setTextHtml(contextRef.get().getResources().getString(R.string.customString___, String.valueOf(0)).replace("#000000", colorHex));
            c.countText.setText(String.valueOf(0));
            c.countLabel.setText(contextRef.get().getResources().getString(R.string.customString__studied_day));

            c.streakBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(contextRef.get(), R.drawable.left_shape));
            c.streakText.setVisibility(View.VISIBLE);
        }
        else
        {
            // Content stays hidden and the loading animation runs until the streak listener has
            // the days and a layout pass has happened.
            c.content.setVisibility(View.INVISIBLE);

            c.loadingView.setAnimation(AppUtils.isDarkMode(contextRef.get()) ? "loading_data_general_dark.json" : "loading_data_general.json");
            c.loadingView.playAnimation();
            c.loadingView.setVisibility(View.VISIBLE);
            c.loadingView.animate().alpha(1f).setDuration(350).start();

            DurationManager streak = new DurationManager();
            // Registered before loadWeekStreaks is called, so it is in place for the result.
            streak.setStreakListener(new DurationManager.StreakListener()
            {
                @Override
                public void onStreakChanged(ArrayList<DayItem> listOfDays)
                {
                    if (contextRef == null || contextRef.get() == null)
                    {
                        return;
                    }

                    c.daysList.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                    {
                        @Override
                        public void onGlobalLayout()
                        {
                            c.daysList.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            c.loadingView.cancelAnimation();
                            c.loadingView.setVisibility(View.GONE);
                            c.loadingView.animate().alpha(0).setDuration(350).start();

                            // Checked again because the layout pass can come after the context has
                            // gone.
                            if (contextRef != null && contextRef.get() != null && listOfDays != null)
                            {
                                int width = c.daysList.getMeasuredWidth() / 7;
                                LevelAdapter levelAdapter = new LevelAdapter(contextRef.get(), listOfDays, width, true, true);
                                c.daysList.setAdapter(levelAdapter);
                                c.daysList.suppressLayout(true);
                            }

                            c.content.setVisibility(View.VISIBLE);
                        }
                    });

                    // The background turns orange only when the day marked current is also done.
                    boolean isTodayDone = false;

                    for (DayItem day : listOfDays)
                    {
                        if (day.isCurrent() && day.isDone())
                        {
                            isTodayDone = true;
                            break;
                        }
                    }

                    // Element 0 is the value shown in the title, with a separate string when it
                    // equals 1; element 1 fills the count and picks the singular or plural label.
                    int[] streakValues = streak.getStreak(contextRef.get(), courseId);

                    c.streakText.setTextHtml(contextRef.get().getResources().getString(streakValues[0] == 1 ? R.string.customString___d : R.string.customString___,
                            String.valueOf(streakValues[0])).replace("#000000", colorHex));
                    c.countText.setText(String.valueOf(streakValues[1]));

                    // The orange shape is used only when today is done; otherwise the default
                    // shape is shown.
                    c.streakBackground.setBackground(androidx.core.content.ContextCompat.getDrawable(contextRef.get(), isTodayDone ? R.drawable.left_shape_orange : R.drawable.left_shape));
                    c.countLabel.setText(contextRef.get().getString(streakValues[1] == 1 ? R.string.customString__studied_day : R.string.customString__studied_days));
                }
            });

            streak.loadWeekStreaks(contextRef.get());
        }
    }

    /**
     * Builds the pager of mode pages. Values 0 and 1 are included only when the course has a
     * descriptor or media, and 2 and 3 always are. A selector maps each choice back to a page.
     */
    private void setupPager(TabsPagerHolder holder)
    {
        if (contextRef == null || contextRef.get() == null || holder.getPager() == null)
        {
            return;
        }

        // Maps pager page index to tab value. For example, media only gives [1, 2, 3], so page 0
        // is value 1 and value 2 is page 1.
        ArrayList<Integer> tabPositions = new ArrayList<>();

        boolean hasDescriptor = AppUtils.hasLanguageDescriptor(contextRef.get(), courseId);
        boolean hasMedia = AppUtils.hasMediaForLanguage(contextRef.get(), courseId);

        if (hasDescriptor)
        {
            tabPositions.add(0);
        }

        if (hasMedia)
        {
            tabPositions.add(1);
        }

        tabPositions.add(2);
        tabPositions.add(3);

        AppPagerAdapter pagerAdapter = new AppPagerAdapter((FragmentActivity) contextRef.get(), tabPositions);
        // Swiping is off, so pages change only through the selector or the tab headers.
        holder.getPager().setUserInputEnabled(false);
        holder.getPager().setAdapter(pagerAdapter);

        // With an optional mode present, the selector gets three strings and its index is used
        // directly as a tab value. A value missing from tabPositions gives -1 and the page stays
        // put, as for index 0 in the media-only case.
        if (hasDescriptor || hasMedia)
        {
            new ChoiceDialog(contextRef.get(), holder.getModeSelector(), 1, contextRef.get().getResources().getString(R.string.customString___ds),
                    contextRef.get().getResources().getString(R.string.customString___Typing_mode),
                    contextRef.get().getResources().getString(R.string.customString___Audio_mode))
                    .setOnSelectListener(new ChoiceDialog.OnSelectListener()
                    {
                        @Override
                        public void onSelect(int index)
                        {
                            if (holder.getPager() != null)
                            {
                                int p = tabPositions.indexOf(index);
                                if (p >= 0)
                                {
                                    holder.getPager().setCurrentItem(p);
                                }

                                setupTabs(holder);
                            }
                        }
                    });
        }
        else
        {
            // Without optional modes the two choices are offset by 2, so choice 0 opens value 2
            // and choice 1 opens value 3.
            new ChoiceDialog(contextRef.get(), holder.getModeSelector(), 0, contextRef.get().getResources().getString(R.string.customString___Typing_mode),
                    contextRef.get().getResources().getString(R.string.customString___Audio_mode))
                    .setOnSelectListener(new ChoiceDialog.OnSelectListener()
                    {
                        @Override
                        public void onSelect(int index)
                        {
                            if (holder.getPager() != null)
                            {
                                int p = tabPositions.indexOf(index + 2);
                                if (p >= 0)
                                {
                                    holder.getPager().setCurrentItem(p);
                                }
                            }
                        }
                    });
        }

        // Always starts on value 2; with both optional modes present that is page 2.
        int p = tabPositions.indexOf(2);

        if (p >= 0)
        {
            holder.getPager().setCurrentItem(p);
        }

        // Turns the page index back into a tab value for the progress view. Only when both
        // optional modes exist does it show the tabs bar on values 0 and 1 and hide it elsewhere.
        holder.getPager().registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
        {
            @Override
            public void onPageSelected(int position)
            {
                super.onPageSelected(position);

                new StringBuilder().append("position: ").append(position).append(" ").append(tabPositions.get(position));
                holder.getProgressView().setCurrentSelected(tabPositions.get(position));

                if (hasDescriptor && hasMedia)
                {
                    animateVisibility(holder, tabPositions.get(position) == 0 || tabPositions.get(position) == 1);
                }
            }
        });

        setupTabs(holder);

        // The bar starts hidden; animateVisibility reveals it.
        holder.getTabsBar().setVisibility(View.GONE);

        View childView = holder.getPager().getChildAt(0);
        if (childView != null)
        {
            // Runs only while the pager is still unmeasured. After the first layout pass, its
            // height becomes the first page's measured height plus the dashboard_item_height
            // dimension; for example, 400 px plus 48 px gives 448 px.
            if (holder.getPager().getMeasuredHeight() == 0)
            {
                childView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
                {
                    @Override
                    public void onGlobalLayout()
                    {
                        childView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        if (contextRef != null)
                        {
                            LinearLayout.LayoutParams pagerParams = (LinearLayout.LayoutParams) holder.getPager().getLayoutParams();
                            pagerParams.height = childView.getMeasuredHeight() + contextRef.get().getResources().getDimensionPixelSize(R.dimen.dashboard_item_height);
                            holder.getPager().setLayoutParams(pagerParams);

                            new StringBuilder().append(" childView.getMeasuredHeight() ").append(childView.getMeasuredHeight());
                        }
                    }
                });
            }
        }
    }

    /**
     * Resets the two tab headers inside a pager card to the first tab and binds each header to a
     * pager page.
     */
    private void setupTabs(TabsPagerHolder holder)
    {
        LinearLayout tabLayout1 = (LinearLayout) holder.itemView.findViewById(R.id.tabLayout1);
        View btn1 = holder.itemView.findViewById(R.id.btn1);
        View btn2 = holder.itemView.findViewById(R.id.btn2);
        TextView tabTitle1 = (TextView) holder.itemView.findViewById(R.id.tabTitle1);
        TextView tabTitle2 = (TextView) holder.itemView.findViewById(R.id.tabTitle2);

        tabTitle1.setTypeface(Typeface.DEFAULT_BOLD);
        tabTitle2.setTypeface(Typeface.DEFAULT);

        LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) tabLayout1.getLayoutParams();
        // Weight 0 goes with the first header and weight 1 with the second, matching the two tap
        // handlers below.
        tabParams.weight = 0f;
        tabLayout1.setLayoutParams(tabParams);

        AlphaTouchListener disableList = new AlphaTouchListener(btn1, true);
        disableList.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                tabTitle1.setTypeface(Typeface.DEFAULT_BOLD);
                tabTitle2.setTypeface(Typeface.DEFAULT);

                LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) tabLayout1.getLayoutParams();
                animateWeight(tabLayout1, tabParams.weight, 0f);

                // Uses raw pager positions 0 and 1, not values looked up through tabPositions.
                holder.getPager().setCurrentItem(0);

                return false;
            }
        });

        AlphaTouchListener disableList2 = new AlphaTouchListener(btn2, true);
        disableList2.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                tabTitle1.setTypeface(Typeface.DEFAULT);
                tabTitle2.setTypeface(Typeface.DEFAULT_BOLD);

                LinearLayout.LayoutParams tabParams = (LinearLayout.LayoutParams) tabLayout1.getLayoutParams();
                animateWeight(tabLayout1, tabParams.weight, 1f);

                holder.getPager().setCurrentItem(1);

                return false;
            }
        });
    }

    /**
     * Replaces the grid's adapter with a two-column GridAdapter for the given tab. Each cell width
     * is half the grid's measured width (600 px gives 300 px), or 0 if the grid has not been
     * measured. A tapped category opens a HighlightDialog with its type.
     */
    private void setupGridList(int tab, RecyclerView list, ArrayList<CategoryGroup> tabs)
    {
        GridAdapter mAdapter = new GridAdapter(contextRef.get(), tab, tabs, list.getMeasuredWidth() / 2);
        list.setAdapter(mAdapter);
        list.setLayoutManager(new GridLayoutManager(contextRef.get(), 2));

        mAdapter.setItemListener(new GridAdapter.GridItemClickListener()
        {
            @Override
            public void onItemClick(CategoryGroup category)
            {
                new HighlightDialog().show(contextRef.get(), category.getType());
            }
        });
    }

    /**
     * Slides the tabs bar open or shut by animating height and alpha together over 500 ms, then
     * sets the final visibility when the height animation ends.
     */
    private void animateVisibility(TabsPagerHolder holder, boolean show)
    {
        // Hiding a bar that is missing or already not visible does nothing.
        if (!show && (holder == null || holder.getTabsBar() == null || holder.getTabsBar().getVisibility() != View.VISIBLE))
        {
            return;
        }

        holder.getTabsBar().setVisibility(View.VISIBLE);

        // The first positive measure is kept for later shows. For example, hiding a visible 120 px
        // bar animates from 120 to 0 and ends GONE; the next show animates from its measured
        // height back to 120.
        if (cachedHeight <= 0)
        {
            cachedHeight = Math.max(0, holder.getTabsBar().getMeasuredHeight());
        }

        int startHeight = holder.getTabsBar().getMeasuredHeight();
        int endHeight = show ? cachedHeight : 0;

        // No animation runs when the bar is already at the target height.
        if (startHeight != endHeight)
        {
            holder.getTabsBar().animate().alpha(show ? 1f : 0f).setDuration(500).start();

            ValueAnimator valueAnimator = ValueAnimator.ofInt(startHeight, endHeight);
            valueAnimator.setDuration(500);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
            {
                @Override
                public void onAnimationUpdate(ValueAnimator animation)
                {
                    ViewGroup.LayoutParams layoutParams = holder.getTabsBar().getLayoutParams();
                    layoutParams.height = (int) animation.getAnimatedValue();
                    holder.getTabsBar().setLayoutParams(layoutParams);
                }
            });

            valueAnimator.addListener(new Animator.AnimatorListener()
            {
                @Override
                public void onAnimationStart(Animator animator)
                {

                }

                @Override
                public void onAnimationEnd(Animator animator)
                {
                    // GONE is applied only after the height has reached zero, so the collapse
                    // stays visible while it runs.
                    holder.getTabsBar().setVisibility(show ? View.VISIBLE : View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator)
                {

                }

                @Override
                public void onAnimationRepeat(Animator animator)
                {
                }
            });

            valueAnimator.start();
        }
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // The item's own type doubles as the view type, tying the list contents to the cases in
        // onCreateViewHolder and onBindViewHolder.
        return items.get(position).getType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // Types without a case here, such as those that fall back to EmptyHolder, are left
        // unbound.
        switch (holder.getItemViewType())
        {
            case 1:
                // Type 1 items carry a ProgressSection as their data.
                bindProgressHolder(holder, items.get(position).getData());
                break;

            case 2:
                // A new goal panel is made on each bind and works on the item view directly.
                new WeekGoalPanel().init(contextRef.get(), holder.itemView);
                break;

            case 3:
                bindCalendarHolder(holder);
                break;

            case 4:
                // Type 4 is created as a LoadingHolder but bound by looking views up by id on its
                // item view.
                bindWeeklyStatsHolder(holder);
                break;

            case 5:
                bindLoadingHolder(holder);
                break;

            case 8:
                bindFooterHolder(holder);
                break;

            case 9:
                bindAchievementsHolder(holder);
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {

        // Types 4 and 9 reuse holder classes with other layouts; any unlisted type falls through
        // to the EmptyHolder below.
        switch (viewType)
        {
            case 1:
                View progressView = inflater.inflate(R.layout.item_progress, parent, false);
                return new TabsPagerHolder(progressView);

            case 3:
                View calendarView = inflater.inflate(R.layout.item_streak_calendar, parent, false);
                return new CalendarHolder(calendarView);

            case 2:
                View goalView = inflater.inflate(R.layout.item_goals, parent, false);
                return new ActionHolder(goalView);

            case 5:
                View loadingView = inflater.inflate(R.layout.item_week_goals_loading, parent, false);
                return new LoadingHolder(loadingView);

            case 8:
                View footerView = inflater.inflate(R.layout.row_evaluate_strip, parent, false);
                return new FooterHolder(footerView);

            case 4:
                View statisticView = inflater.inflate(R.layout.item_stats, parent, false);
                return new LoadingHolder(statisticView);

            case 9:
                View achievementView = inflater.inflate(R.layout.item_goals_slider, parent, false);
                return new TabsPagerHolder(achievementView);
        }

        View view = inflater.inflate(R.layout.item_preview_profile, parent, false);
        return new EmptyHolder(view);
    }

    /**
     * Animates a LinearLayout child's weight from start to end over 300 ms, writing new layout
     * params on each frame. Callers pass the current weight as start, so a tap during a running
     * slide begins from where the indicator is.
     */
    private void animateWeight(LinearLayout layout, float start, float end)
    {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
        {

            @Override
            public void onAnimationUpdate(ValueAnimator animation)
            {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) layout.getLayoutParams();
                params.weight = (float) animation.getAnimatedValue();
                layout.setLayoutParams(params);
            }
        });
        animator.start();
    }

    /**
     * A null or empty list counts as no progress, which sends bindProgressHolder into its
     * computing thread.
     */
    private boolean hasProgress(ArrayList<CircleProgressView.Ring> items)
    {
        if (items == null || items.isEmpty())
        {
            return false;
        }

        for (CircleProgressView.Ring item : items)
        {
            if (item.getProgress() > 0 || item.getSecondaryProgress() > 0)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * Drops the context, the list, the inflater and the helper. The context reference is cleared
     * and nulled only if it still points to a live context.
     */
    public void release()
    {
        if (contextRef.get() != null)
        {
            contextRef.clear();
            contextRef = null;
        }

        items = null;
        inflater = null;
        tracker = null;
    }

    /**
     * Returns the first group of the given type, or a new empty group with that type, an empty
     * title and no entries, so callers never get null.
     */
    private CategoryGroup findItemByType(ArrayList<CategoryGroup> list, int type)
    {
        for (CategoryGroup item : list)
        {
            if (item.getType() == type)
            {
                return item;
            }
        }

        return new CategoryGroup(type, "", new ArrayList<>(), false);
    }

    /**
     * Fills the weekly statistics card: three totals, one bar row per daily count, the share and
     * info buttons, and the challenge countdown.
     */
    private void bindWeeklyStatsHolder(RecyclerView.ViewHolder holder)
    {
        if (contextRef == null || contextRef.get() == null)
        {
            return;
        }

        ChallengeRepository repository = new ChallengeRepository();

        TextViewCustom tvTotalExercises = holder.itemView.findViewById(R.id.tvTotalExercises);
        TextViewCustom tvCorrectCount = holder.itemView.findViewById(R.id.tvCorrectCount);
        TextViewCustom tvTotalDuration = holder.itemView.findViewById(R.id.tvTotalDuration);
        View btnShareChallenge = holder.itemView.findViewById(R.id.btnShareChallenge);
        LinearLayout barContainer = holder.itemView.findViewById(R.id.barContainer);
        ImageView btnShareInfo = holder.itemView.findViewById(R.id.btnShareInfo);

        // Posting defers this listener until the view's queue runs, which is after the listener
        // created further down in this method.
        btnShareInfo.post(new Runnable()
        {
            @Override
            public void run()
            {
                AlphaTouchListener disableList2 = new AlphaTouchListener(btnShareInfo, true);
                disableList2.setTouchFilter(new AlphaTouchListener.TouchFilter()
                {
                    @Override
                    public boolean accept(View v)
                    {
                        if (contextRef != null)
                        {
                            tracker.openHelpArticle(contextRef.get(), 5925535031697L);
                        }
                        return false;
                    }
                });
            }
        });

        // Starts or restarts the countdown for this card; only one refresh stays pending across
        // binds.
        updateCountdown(holder.itemView);

        int[] weeklyStats = repository.getWeeklyStats(contextRef.get());
        ArrayList<Integer> monthStats = repository.getDailyCounts(contextRef.get());

        // Elements 0, 1 and 2 of the weekly stats fill the three totals.
        tvTotalExercises.setTextHtml(contextRef.get().getResources().getString((R.string.customString__text), String.valueOf(weeklyStats[0])).replace("#000000", colorHex));
        tvCorrectCount.setTextHtml(contextRef.get().getResources().getString((R.string.customString__text_), String.valueOf(weeklyStats[1])).replace("#000000", colorHex));
        tvTotalDuration.setTextHtml(contextRef.get().getResources().getString((R.string.customString__text__), String.valueOf(weeklyStats[2])).replace("#000000", colorHex));

        // Clears old rows so that a rebind has exactly one row per count.
        barContainer.removeAllViewsInLayout();

        int totalLearned = 0;
        for (int i = 0; i < monthStats.size(); i++)
        {
            // Rows are inflated without a parent; addView gives them match_parent width and
            // wrap_content height.
            View rowView = inflater.inflate(R.layout.item_exercise_row, null);
            barContainer.addView(rowView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            totalLearned += monthStats.get(i);
        }

        int finalTotal = totalLearned;

        // Bar widths need the tracks' measured widths, so they are set once, after the next layout
        // pass.
        barContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            @Override
            public void onGlobalLayout()
            {
                barContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                boolean rtl = AppUtils.isRtl(contextRef.get());

                for (int i = 0; i < barContainer.getChildCount(); i++)
                {
                    // Child i corresponds to count i, since the rows were added in that order
                    // after clearing.
                    int num = monthStats.get(i);

                    new StringBuilder().append(i + 1).append(" ").append(num);

                    View rowView = barContainer.getChildAt(i);
                    if (rowView != null)
                    {
                        View expectedBar = rowView.findViewById(R.id.rowBarTrack);
                        View progressBar = rowView.findViewById(R.id.rowBarFill);
                        TextView rowLabel = rowView.findViewById(R.id.rowLabel);
                        TextView rowValue2 = rowView.findViewById(R.id.rowValue2);
                        TextView rowValue = rowView.findViewById(R.id.rowValue1);

                        rowLabel.setText(String.valueOf(i + 1));
                        rowValue.setText(String.valueOf(num));
                        rowValue2.setText(String.valueOf(num));

                        // Even and odd rows get different drawables, with a separate pair for
                        // right-to-left layouts.
                        progressBar.setBackground(androidx.core.content.ContextCompat.getDrawable(contextRef.get(), i % 2 == 0
                                ? (rtl ? R.drawable.progress_default_orange : R.drawable.progress_default_martial_blue)
                                : (rtl ? R.drawable.progress_default_orange2 : R.drawable.progress_default_martial_blue2)));

                        int maxWidth = expectedBar.getMeasuredWidth();
                        // The width is the track width times this day's share of the total; counts
                        // [2, 6] with a 400 px track give 100 px and 300 px. When all counts are
                        // 0, the float division gives NaN, which the int cast turns into 0.
                        int targetWidth = (int) (maxWidth * ((float) num / finalTotal));

                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
                        params.width = targetWidth;
                        progressBar.setLayoutParams(params);

                        // Bars at least 30 dp wide show the second value label; narrower ones show
                        // the first.
                        if (targetWidth >= AppUtils.dpToPx(30f))
                        {
                            rowValue2.setVisibility(View.VISIBLE);
                            rowValue.setVisibility(View.GONE);
                        }
                        else
                        {
                            rowValue2.setVisibility(View.GONE);
                            rowValue.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        AlphaTouchListener disableList2 = new AlphaTouchListener(btnShareInfo, true);
        disableList2.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                return false;
            }
        });

        AlphaTouchListener disableList = new AlphaTouchListener(btnShareChallenge, true);
        disableList.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                // With no challenge started, an event with code 34 is posted; otherwise the share
                // challenge sheet is shown on the MainActivity's fragment manager.
                if (contextRef != null && contextRef.get() != null)
                {
                    if (repository.getChallengeStart(contextRef.get()) == 0L)
                    {
                        EventBus.getDefault().post(new DashboardEvent(34));
                    }
                    else
                    {
                        new ShareChallengeFragment().show(((MainActivity) contextRef.get()).getSupportFragmentManager());
                    }
                }
                return false;
            }
        });
    }

    /**
     * Fills the footer text with the ConfigLoader label, passed twice to the format string, and
     * posts event 19 when its button is tapped.
     */
    private void bindFooterHolder(RecyclerView.ViewHolder holder)
    {
        FooterHolder h = (FooterHolder) holder;

        Object label = new ConfigLoader().getLabel(contextRef.get());
        h.messageText.setText(contextRef.get().getString(R.string.customString__footer, label, label));
        AlphaTouchListener disableList = new AlphaTouchListener(h.actionButton, true);
        disableList.setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                EventBus.getDefault().post(new DashboardEvent(19));
                return false;
            }
        });
    }

    /**
     * Sets the challenge title and button text on the given card. While a challenge is running, it
     * reschedules itself to run again just after each minute boundary.
     */
    public void updateCountdown(View view)
    {
        // Cancels the pending refresh first, so repeated binds and the refresh itself never leave
        // two chains running.
        if (handler != null && runnable != null)
        {
            handler.removeCallbacks(runnable);
            handler = null;
            runnable = null;
        }

        if (contextRef == null || contextRef.get() == null || view == null)
        {
            return;
        }

        TextViewCustom tvTitle = view.findViewById(R.id.tvTitle);
        TextView btn = view.findViewById(R.id.btnShareChallenge);

        if (tvTitle == null || btn == null)
        {
            return;
        }

        ChallengeRepository repository = new ChallengeRepository();
        // A start of 0 selects the begin texts and skips scheduling.
        long challengeStart = repository.getChallengeStart(contextRef.get());

        if (challengeStart == 0L)
        {
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setTextColor(androidx.core.content.ContextCompat.getColor(contextRef.get(), R.color.ops_t2));
            tvTitle.setText(contextRef.get().getResources().getString(R.string.customString__Progress));
            btn.setText(contextRef.get().getResources().getString(R.string.customString___Begin));
        }
        else
        {
            tvTitle.setTypeface(Typeface.DEFAULT);
            tvTitle.setTextColor(androidx.core.content.ContextCompat.getColor(contextRef.get(), R.color.ops_t2));

            String[] names = repository.getParticipantNames();
            // The title joins the challenge line with the line holding the two participant names;
            // the color placeholder is replaced only in the names line.
            tvTitle.setTextHtml(contextRef.get().getResources().getString(R.string.customString__Challengewithyourfriends) + "\r\n"
                    + contextRef.get().getResources().getString(R.string.customString__frients, names[0], names[1]).replace("#000000", colorHex));
            btn.setText(contextRef.get().getResources().getString(R.string.customString__challenge_button));
        }

        // Without a challenge nothing is scheduled, and the cancellation above has already stopped
        // any earlier chain.
        if (challengeStart == 0L)
        {
            return;
        }

        Calendar nowCal = AppUtils.getNowCalendar();
        nowCal.setTimeInMillis(AppUtils.getCurrentTimeMillis());

        Calendar endCal = AppUtils.getTargetCalendar();
        // The target is the start of today plus 24 hours, so the countdown runs to the end of the
        // day as AppUtils computes its start.
        endCal.setTimeInMillis(AppUtils.getStartOfDayMillis() + 24 * 60 * 60 * 1000L);

        long diff = endCal.getTimeInMillis() - nowCal.getTimeInMillis();

        long hours = diff / (1000 * 60 * 60);
        long minutes = (diff / (1000 * 60)) - (hours * 60);
        // Despite the name, this holds the milliseconds left in the current minute. For example, a
        // diff of 12,312,500 ms gives 3 hours, 25 minutes and 12,500 ms.
        long seconds = (diff) - ((hours * 60 * 60 * 1000) + (minutes * 60 * 1000));

        // Refresh again once the current minute of the countdown has passed
        handler = new Handler();
        // The runnable calls updateCountdown again with the same view, which rebuilds the texts
        // and schedules the next run.
        runnable = new Runnable()
        {
            @Override
            public void run()
            {
                updateCountdown(view);
            }
        };

        // Waits until 100 ms past the current minute boundary, capped at one minute; 12,500 ms
        // left gives a 12,600 ms delay.
        handler.postDelayed(runnable, Math.min(seconds + 100, 60 * 1000));
    }
}
