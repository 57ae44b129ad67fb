/*
 * Draws a weekly study-time bar chart for one course's daily goal and lets the user page back
 * through earlier weeks. init stores the context, theme text colour and goal settings, wires the
 * navigation, details and share buttons, then calls bindWeek, which every later action also goes
 * through. bindWeek turns weekOffset into a seven-day range and fetches per-day durations via
 * getWeekDays. It then fills the graph and labels and finishes with updateComparison and
 * animateBarHeight. Each day is a long pair: index 0 holds the day's time in millis and index 1
 * the studied time, treated as millis by every helper here.
 */
package app.dailygoal;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentTransaction;

import app.dashboard4.DurationManager;
import app.resources.AnimRes2;
import app.resources.DimenRes;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds4;

import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.ShareHelper;
import com.norvotix.widgets.graphGoal.GoalGraphView;
import com.norvotix.widgets.textview.TextViewCustom;

import charts.DayBarData;
import org.greenrobot.eventbus.EventBus;
import settings.AppSettings;
import events.DashboardEvent;
import menu.MenuFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class WeekGoalPanel {

    /**
     * Set by init; most methods use it without a null check, and openDetails also needs it to be a
     * MainActivity.
     */
    private Context context;
    /**
     * Goal settings for the current language; read for the goal minutes and reloaded when the
     * details menu reports done.
     */
    private AppSettings goal;
    /**
     * Hex colour substituted for each "#000000" in the resource strings this panel formats, so the
     * text follows the theme colour.
     */
    private String textColor;
    /**
     * Weeks back from the current one: 0 is this week, -1 last week; bindWeek never lets it rise
     * above 0.
     */
    private int weekOffset = 0;

    /**
     * Largest studied duration among the days, or 0 for an empty list; bindWeek compares it with
     * the goal so the bars scale to whichever is larger.
     */
    private long getMaxDuration(ArrayList<long[]> data) {
        long max = 0;
        for (long[] val : data) {
            if (max < val[1]) {
                max = val[1];
            }
        }
        return max;
    }

    /**
     * Opens the menu fragment over the fragment container, using the alternate enter and exit
     * animations when the current level is paid. When the menu reports done, settings are reloaded
     * after 500 ms and the same week is redrawn with action -2, so a changed goal shows. A
     * DashboardEvent is posted 200 ms after opening.
     */
    private void openDetails(View view) {
        MenuFragment dialog = new MenuFragment();

        Bundle bundleToUSe = new Bundle();

        bundleToUSe.putLong("session", AppUtils.getTrueTimeMillis());
        bundleToUSe.putInt("openFrom", 3);

        bundleToUSe.putInt("MenuID", 9);
        bundleToUSe.putInt("action", -1);

        dialog.setArguments(bundleToUSe);

        // The cast needs the context to be a MainActivity; any other context throws
        // ClassCastException here.
        FragmentTransaction transaction = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AppUtils.isCurrentLevelPaid(context) ? AnimRes2.enter_alt : AnimRes2.enter,
                AppUtils.isCurrentLevelPaid(context) ? AnimRes2.exit_alt : AnimRes2.exit).add(ResourceIds2.fragment_container, dialog).commit();

        dialog.setCallback(new MenuFragment.Callback() {
            @Override
            public void onDone() {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        goal = AppPreferences.getSettingsForCourse(context, AppUtils.getLanguageId(context));
                        bindWeek(view, -2);

                    }
                }, 500);
            }
        });

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                EventBus.getDefault().post(new DashboardEvent(6));
            }
        }, 200);
    }

    /**
     * Once isActivityReady holds, returns DurationManager's entries for the days between start and
     * end.
     */
    private ArrayList<long[]> getWeekDays(long start, long end) {
        if (AppUtils.isActivityReady(context)) {
            return new DurationManager().getWeekDurations(context, start, end);
        } else {
            // Otherwise the days of the current week are listed with no time recorded
            ArrayList<long[]> list = new ArrayList<>();

            // This branch does not use start and end, so a request made before the activity is
            // ready gets the current week's dates with index 1 left at 0.
            int firstDay = new ConfigLoader().getFirstDayOfWeek(context);
            Calendar calendar = Calendar.getInstance(AppUtils.getCurrentLocale(context));
            calendar.setTimeInMillis(AppUtils.getTrueTimeMillis());
            calendar.setFirstDayOfWeek(firstDay);
            // With the first day of week set, setting DAY_OF_WEEK to it moves the calendar to that
            // day within the current week, keeping the present time of day.
            calendar.set(Calendar.DAY_OF_WEEK, firstDay);

            for (int i = 0; i < 7; i++) {
                long[] values = new long[2];
                values[0] = calendar.getTimeInMillis();

                list.add(values);
                calendar.add(Calendar.DATE, 1);
            }

            return list;
        }
    }

    /**
     * Sums the millis, truncates to whole minutes, then divides by 7 whatever the list size.
     * Example: 3,150,000 ms in total is 52 minutes, giving 7 per day.
     */
    private int averageMinutesPerDay(ArrayList<long[]> data) {
        long weekMillis = 0;
        for (long[] val : data) {
            weekMillis += val[1];
        }
        return (int) (weekMillis / 1000 / 60) / 7;
    }

    /**
     * The comparison row appears only for the current week with a positive average and a positive
     * average last week; otherwise it is hidden. Last week's range starts seven days before this
     * week's first day and ends six days after that.
     */
    private void updateComparison(View view, int averageMinutesForStudy, int weekOffSet) {
        LinearLayout compreWeLayout = view.findViewById(ResourceIds2.compare_week_layout);
        if (weekOffSet == 0 && averageMinutesForStudy > 0) {
            Locale currentLocale = AppUtils.getCurrentLocale(context);

            int firstDay = new ConfigLoader().getFirstDayOfWeek(context);
            Calendar calendar = Calendar.getInstance(currentLocale);
            calendar.setTimeInMillis(AppUtils.getTrueTimeMillis());
            calendar.setFirstDayOfWeek(firstDay);
            calendar.set(Calendar.DAY_OF_WEEK, firstDay);
            calendar.add(Calendar.DATE, -7);

            long start = calendar.getTimeInMillis();

            calendar.add(Calendar.DATE, 6);

            long end = calendar.getTimeInMillis();

            ArrayList<long[]> lastWeekData = getWeekDays(start, end);

            int averageMinutesForLastWeek = averageMinutesPerDay(lastWeekData);

            if (averageMinutesForLastWeek > 0) {
                compreWeLayout.setVisibility(View.VISIBLE);
                compreWeLayout.animate().alpha(1f).setDuration(200).start();

                ImageView arrow = view.findViewById(ResourceIds2.compare_arrow);
                TextViewCustom comparisonComment = view.findViewById(ResourceIds2.compare_comment);
                TextView difText = view.findViewById(ResourceIds2.difference_text);

                // Change relative to the larger of the two averages, truncated. Example: this week
                // 30 and last week 20 gives (30-20)/30*100 = 33, shown as more; swapped, it is
                // also 33, shown as less, so the figure stays between 0 and 100.
                int percentChange = (int) ((((float) Math.max(averageMinutesForStudy, averageMinutesForLastWeek)
                        - Math.min(averageMinutesForStudy, averageMinutesForLastWeek)) / Math.max(averageMinutesForStudy, averageMinutesForLastWeek)) * 100f);
                if (averageMinutesForLastWeek == averageMinutesForStudy) {
                    comparisonComment.setTextHtml(context.getResources().getString(ResourceIds4.comparison_same).replace("#000000", textColor));
                    difText.setVisibility(View.GONE);
                } else {
                    String toExtract = averageMinutesForStudy > averageMinutesForLastWeek ? context.getResources().getString(ResourceIds4.comparison_more, percentChange + "%") : context.getResources().getString(ResourceIds4.comparison_less, percentChange + "%");
                    comparisonComment.setTextHtml(toExtract.replace("#000000", textColor));
                    difText.setVisibility(View.VISIBLE);
                }

                // Up arrow when this week's average is higher, down when lower, the equal arrow
                // when they match.
                arrow.setImageResource(averageMinutesForLastWeek < averageMinutesForStudy ? ResourceIds.comparison_up :
                        averageMinutesForLastWeek > averageMinutesForStudy ? ResourceIds.comparison_down : ResourceIds.comparison_equal);
                String to = "" + averageMinutesForLastWeek + " " + averageMinutesForStudy + " " + percentChange;
            } else {
                compreWeLayout.setVisibility(View.GONE);
                compreWeLayout.animate().alpha(0f).setDuration(200).start();
            }
        } else {
            compreWeLayout.setVisibility(View.GONE);
            compreWeLayout.animate().alpha(0f).setDuration(200).start();
        }
    }

    /**
     * Animates the goal bar from its measured height to 80% of the graph height scaled by goal
     * minutes over maxMinutes, plus a 15% base. Example: a 200 px graph, a 20 minute goal and
     * maxMinutes 40 gives 200*0.8*0.5 + 30 = 110 px. bindWeek passes a maxMinutes at least as
     * large as the goal, so the bar stays within 95% of the graph.
     */
    private void animateBarHeight(View view, int maxMinutes) {
        if (context != null) {
            float maxHeight = context.getResources().getDimensionPixelSize(DimenRes.goal_graph_height);
            int dailyGoalMinutes = goal.getGoalMinutes(context);
            float dailyGoalPX = maxHeight * 0.8f * ((float) dailyGoalMinutes / maxMinutes) + maxHeight * 0.15f;

            RelativeLayout barLayout = view.findViewById(ResourceIds2.goal_bar_layout);
            ImageView barIcon = view.findViewById(ResourceIds2.goal_bar_icon);

            int start = (int) barLayout.getMeasuredHeight();
            int finish = (int) dailyGoalPX;

            ValueAnimator heightAnimator = ValueAnimator.ofInt(start, finish);

            heightAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animator) {

                    int value = (int) animator.getAnimatedValue();

                    // These casts need both views to be direct children of a ConstraintLayout.
                    ViewGroup.MarginLayoutParams layoutParams = (ConstraintLayout.LayoutParams) barLayout.getLayoutParams();
                    layoutParams.height = value;
                    barLayout.setLayoutParams(layoutParams);

                    ViewGroup.MarginLayoutParams iconParams = (ConstraintLayout.LayoutParams) barIcon.getLayoutParams();

                    int rightBorder = (int) maxHeight - barIcon.getMeasuredHeight();

                    // The icon follows the bar top, centred by subtracting half its height, and is
                    // clamped between 70% of its height and the graph height minus its height, so
                    // it stays inside the graph.
                    iconParams.bottomMargin = Math.max((int) (barIcon.getMeasuredHeight() * 0.7f), Math.min((value - (int) (barIcon.getMeasuredHeight() / 2)), rightBorder));
                    barIcon.setLayoutParams(iconParams);
                }
            });
            heightAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            heightAnimator.setDuration(300);
            heightAnimator.start();
        }
    }

    /**
     * Must run before any other method, since it sets context, textColor and goal, which bindWeek
     * and the helpers read; with a null context nothing is bound. The goal layout is shown only
     * while the activity is not yet ready.
     */
    public void init(Context context, View view) {
        this.context = context;
        if (context != null) {
            this.textColor = AppUtils.getTextColorHex(context);

            this.goal = AppPreferences.getSettingsForCourse(context, AppUtils.getLanguageId(context));

            LinearLayout goalLayout = view.findViewById(ResourceIds2.goal_layout);
            if (goalLayout != null) goalLayout.setVisibility(AppUtils.isActivityReady(context) ? View.GONE : View.VISIBLE);

            bindWeek(view, 0);

            TextView todButton = view.findViewById(ResourceIds2.back_to_today);
            // Each navigation button maps to a bindWeek action: back-to-today 0, previous -1, next
            // +1.
            new AlphaTouchListener(todButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View clickedView) {
                    bindWeek(view, 0);
                    return false;
                }
            });

            LinearLayout prevButton = view.findViewById(ResourceIds2.previous_week_button);
            new AlphaTouchListener(prevButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View clickedView) {
                    bindWeek(view, -1);
                    return false;
                }
            });

            LinearLayout nextButton = view.findViewById(ResourceIds2.next_week_button);
            new AlphaTouchListener(nextButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View clickedView) {
                    bindWeek(view, 1);
                    return false;
                }
            });

            View moreInfoButton = view.findViewById(ResourceIds2.more_info_button);
            new AlphaTouchListener(moreInfoButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View clickedView) {
                    openDetails(view);
                    return false;
                }
            });

            ImageView shareButton = view.findViewById(ResourceIds2.share_button);
            new AlphaTouchListener(shareButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (context != null) {
                        ShareHelper shareHelper = new ShareHelper(context);
                        shareHelper.share(context, 5913662980753L);
                    }
                    return false;

                }
            });
        }
    }

    // viewAction: 0 returns to the current week, -1/1 moves by a week, -2 redraws the shown week
    private void bindWeek(View view, int viewAction) {
        // Action -2 keeps weekOffset; moves are clamped so the panel never pages past the current
        // week, e.g. next at offset 0 stays 0 and next at -2 gives -1.
        if (viewAction == 0) {
            this.weekOffset = 0;
        } else {
            if (viewAction != -2) {
                this.weekOffset = Math.min(this.weekOffset + viewAction, 0);
            }
        }

        Locale currentLocale = AppUtils.getCurrentLocale(context);

        int firstDay = new ConfigLoader().getFirstDayOfWeek(context);
        Calendar calendar = Calendar.getInstance(currentLocale);
        calendar.setTimeInMillis(AppUtils.getTrueTimeMillis());
        calendar.setFirstDayOfWeek(firstDay);
        calendar.set(Calendar.DAY_OF_WEEK, firstDay);

        String to = "1: " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentLocale) + " " + calendar.getTimeInMillis();

        // Shifts back whole weeks from the current week's first day; start is that day and end six
        // days later, both at the present time of day.
        if (weekOffset < 0) calendar.add(Calendar.DATE, weekOffset * 7);

        to = "2: " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentLocale) + " " + calendar.getTimeInMillis();

        long start = calendar.getTimeInMillis();

        calendar.add(Calendar.DATE, 6);

        to = "3: " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentLocale) + " " + calendar.getTimeInMillis();

        long end = calendar.getTimeInMillis();

        // Back on the first day, so the loop below can step the calendar one day per entry and
        // name each bar from it.
        calendar.add(Calendar.DATE, -6);

        to = "4: " + calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentLocale) + " " + calendar.getTimeInMillis();

        long goalMilis = goal.getGoalMinutes(context) * 60L * 1000L;

        ArrayList<DayBarData> daysArray = new ArrayList<>();

        ArrayList<long[]> weekDays = getWeekDays(start, end);

        // Bars scale to the larger of the goal and the busiest day, leaving room for the goal line
        // in a week below goal. Example: a 15 minute goal is 900,000 ms; with a best day of
        // 600,000 ms the maximum stays 900,000.
        long maxDuration = Math.max(goalMilis, getMaxDuration(weekDays));

        // The cast applies before the divisions, so maxDuration is narrowed to int first.
        int maxMinutes = (int) maxDuration / 1000 / 60;

        int averageMinutesForStudy = averageMinutesPerDay(weekDays);

        int minutesForToday = 0;

        Calendar today = Calendar.getInstance(currentLocale);
        today.setTimeInMillis(AppUtils.getTrueTimeMillis());

        for (long[] day : weekDays) {
            // Today is matched against the stepping calendar's year, month and date rather than
            // day[0]; only a week containing today sets minutesForToday.
            boolean isToday = today.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) &&
                    today.get(Calendar.MONTH) == calendar.get(Calendar.MONTH) &&
                    today.get(Calendar.DATE) == calendar.get(Calendar.DATE);

            if (isToday) {
                minutesForToday = (int) (day[1] / 1000 / 60);
            }

            String dayName = calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, currentLocale);
            // Bar height as a fraction of the maximum; in the example above a 600,000 ms day gives
            // about 0.667.
            float modifier = (float) day[1] / maxDuration;
            // A day counts as reaching the goal at or above goalMilis, so a goal of 0 marks every
            // day as reached.
            boolean reachGoal = (day[1] >= goalMilis);

            daysArray.add(new DayBarData(modifier, dayName, (int) (day[1] / 1000 / 60), reachGoal, isToday));

            to = weekOffset + " " + new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(day[0])) + " " + dayName + " " + modifier + " " + maxDuration + " " + day[1] + " " + isToday + " " + calendar.getTimeInMillis() + " " + averageMinutesForStudy + " (" + AppUtils.millisToDays(day[0]) + " " + day[0] + ") " + start + " " + end;

            calendar.add(Calendar.DATE, 1);
        }

        GoalGraphView graphView = view.findViewById(ResourceIds2.goal_graph);
        graphView.setData(daysArray);

        TextView totalData = view.findViewById(ResourceIds2.total_data);
        TextView averageData = view.findViewById(ResourceIds2.average_data);
        LinearLayout nextButtonLayout = view.findViewById(ResourceIds2.next_week_button);
        TextViewCustom dateTextView = view.findViewById(ResourceIds2.date_text);
        TextView backToToday = view.findViewById(ResourceIds2.back_to_today);
        TextViewCustom goalDescription = view.findViewById(ResourceIds2.goal_description);
        TextView averageTimeText = view.findViewById(ResourceIds2.average_time_text);

        // The total label shows maxMinutes, the chart's top value, and the average label is set to
        // zero; the daily average is shown in averageTimeText.
        totalData.setText(context.getResources().getString(ResourceIds4.minutes_value, String.valueOf(maxMinutes)));
        averageData.setText(context.getResources().getString(ResourceIds4.minutes_value, "0"));

        String finText = context.getResources().getString(ResourceIds4.daily_goal_text, String.valueOf(goalMilis / 1000 / 60));
        goalDescription.setTextHtml(finText.replace("#000000", textColor));

        finText = context.getResources().getString(ResourceIds4.average_minutes_text, String.valueOf(averageMinutesForStudy));
        averageTimeText.setText(finText.replace("#000000", textColor));

        backToToday.animate().alpha(1).setDuration(200).start();

        updateComparison(view, averageMinutesForStudy, weekOffset);

        // The current week shows today's minutes and hides back-to-today and next, since
        // weekOffset cannot go above 0; earlier weeks show the dates of the first and last entries
        // instead.
        if (weekOffset == 0) {
            String stringToProcess = context.getResources().getString(ResourceIds4.today_minutes_text, String.valueOf(minutesForToday));
            dateTextView.setTextHtml(stringToProcess.replace("#000000", textColor));

            backToToday.setVisibility(View.GONE);
            backToToday.animate().alpha(0).setDuration(200).start();
            nextButtonLayout.setVisibility(View.INVISIBLE);
            nextButtonLayout.animate().alpha(0).setDuration(200).start();
        } else {
            dateTextView.setText(new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(weekDays.get(0)[0])) + " - " + new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault()).format(new Date(weekDays.get(weekDays.size() - 1)[0])).replace("#000000", textColor));

            backToToday.setVisibility(View.VISIBLE);
            backToToday.animate().alpha(1).setDuration(200).start();
            nextButtonLayout.setVisibility(View.VISIBLE);
            nextButtonLayout.animate().alpha(1).setDuration(200).start();
        }

        // Runs last so the goal bar animates to the scale just computed.
        animateBarHeight(view, maxMinutes);
    }
}
