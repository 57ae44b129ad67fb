/*
 * Builds the review screen: a scrolling list of up to three topic sections, each with subtopic
 * rows that open lessons and show saved progress counts. onViewCreated caches the context,
 * inflaters and scroll views, may open a lesson straight from an "action" argument, then calls
 * loadSections, which rebuilds the Topic list and hands it to layoutSections for asynchronous
 * header inflation. Each inflated header goes through addSection, where the section stored as the
 * last review app is restored and scrolled into view. Tapping a header builds or toggles its rows
 * via populateSection, and each row launches startLesson. Counts come from a TopicLoaderTask whose
 * callbacks are posted to the UI thread and matched to rows by tag, while the fields nulled in
 * onDestroy make late callbacks return early.
 */
package app.favorite;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import events.DashboardEvent;
import app.data.models.ListBundle;
import app.data.models.Subtopic;
import app.data.models.Topic;
import app.dashboard.tasks.TopicLoaderTask;
import com.norvotix.utils.BillingManager;
import events.ActionEvent;
import app.integrity.AlphaTouchListener;
import app.lessons.LessonFragment;
import app.lessons.LessonTypeDefaultFragment;
import app.lessons.LessonTypeFourFragment;
import app.lessons.LessonTypeOneFragment;
import app.lessons.LessonTypeThreeFragment;
import app.lessons.LessonTypeTwoFragment;
import tracing.PerformanceTracer;
import app.resources.AnimRes2;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;
import app.view.AsyncViewInflater;
import expandable.ExpandableCardView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Review screen listing topics with their subtopics.
 */

public class FavoriteFragment extends Fragment {

    /**
     * Cached in onViewCreated and cleared in onDestroy; startLesson casts it to MainActivity, so
     * it must come from that activity.
     */
    private Context context;
    /**
     * Inflates section headers asynchronously; loadSections does nothing while it is null.
     */
    private AsyncViewInflater adapter;
    /**
     * Synchronous inflater used for the subtopic rows in populateSection.
     */
    private LayoutInflater inflater;
    /**
     * Cleared and refilled by every loadSections call; each Topic's id (1, 2 or 3) is the app id
     * used to pick strings, lesson types and count formats.
     */
    private ArrayList<Topic> sections = new ArrayList<>();
    /**
     * Holds the section header views; once nulled in onDestroy, loadSections and addSection return
     * early.
     */
    private LinearLayout container;
    private NestedScrollView scrollView;
    private NestedScrollView.OnScrollChangeListener scrollListener;
    /**
     * Language id from AppUtils, re-read at the start of every loadSections and used by
     * refreshProgress to pick the language data.
     */
    private int appId;
    /**
     * Last scroll position reported by the listener, overwritten with a header's top whenever the
     * list scrolls to a section.
     */
    private int scrollOffset;
    /**
     * Action read from the arguments; startLesson resets it to -1.
     */
    private int pendingAction;
    // Incremented on every layout pass so that rows inflated for an older pass are discarded.
    private int layoutGeneration;

    // Inflates the fragment layout.
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Not attached here; the fragment manager attaches the returned view itself.
        return inflater.inflate(ResourceIds3.fragment_review, container, false);
    }

    // Loads UI, applies state, prepares data (populate UI).
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        // Start custom trace: tabFavorite
        Trace tabFavorite = PerformanceTracer.startTrace("tabFavorite");

        super.onViewCreated(view, savedInstanceState);

        // Without a context none of the fields are set, so every later method that checks
        // container or adapter for null stays inert.
        if (getContext() != null) {
            this.context = getContext();
            this.adapter = new AsyncViewInflater(getContext());
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.container = view.findViewById(ResourceIds2.sections_container);
            this.scrollView = view.findViewById(ResourceIds2.scroll_view);
            // Keeps scrollOffset in step with the user's own scrolling.
            this.scrollListener = new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    scrollOffset = scrollY;
                }
            };
            this.scrollView.setOnScrollChangeListener(scrollListener);
            this.scrollView.setTag("scrollViewReview");
            // The key is removed after reading because getArguments returns the fragment's own
            // bundle, so recreating the view does not open the same lesson again.
            if (getArguments() != null && getArguments().containsKey("action")) {
                pendingAction = getArguments().getInt("action");
                getArguments().remove("action");
                // Each action stores which section addSection should restore later, then opens one
                // lesson; for example action 4 stores app 3 and opens subtopic 3, which
                // startLesson maps to LessonTypeThreeFragment. Values outside 1 to 13 open
                // nothing. The app id is passed directly, so this runs fine before this.appId is
                // set below.
                switch (pendingAction) {
                    case 1:
                        AppPreferences.setReviewLastApp(context, 1);
                        openLesson(1, 1);
                        break;
                    case 2:
                        AppPreferences.setReviewLastApp(context, 1);
                        openLesson(1, 2);
                        break;
                    case 3:
                        AppPreferences.setReviewLastApp(context, 2);
                        openLesson(2, 3);
                        break;
                    case 4:
                        AppPreferences.setReviewLastApp(context, 3);
                        openLesson(3, 3);
                        break;
                    case 5:
                        AppPreferences.setReviewLastApp(context, 2);
                        openLesson(2, 4);
                        break;
                    case 6:
                        AppPreferences.setReviewLastApp(context, 3);
                        openLesson(3, 4);
                        break;
                    case 7:
                        AppPreferences.setReviewLastApp(context, 2);
                        openLesson(2, 5);
                        break;
                    case 8:
                        AppPreferences.setReviewLastApp(context, 3);
                        openLesson(3, 5);
                        break;
                    case 9:
                        AppPreferences.setReviewLastApp(context, 2);
                        openLesson(2, 6);
                        break;
                    case 10:
                        AppPreferences.setReviewLastApp(context, 3);
                        openLesson(3, 6);
                        break;
                    case 11:
                        AppPreferences.setReviewLastApp(context, 2);
                        openLesson(2, 7);
                        break;
                    case 12:
                        AppPreferences.setReviewLastApp(context, 3);
                        openLesson(3, 7);
                        break;
                    case 13:
                        AppPreferences.setReviewLastApp(context, 2);
                        openLesson(2, 8);
                        break;
                }
            }

            this.appId = AppUtils.getLanguageId(context);

            if (context.getTheme() != null) {
                TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(new int[]{android.R.attr.actionBarSize});
                styledAttributes.recycle();
            }

            // Called only after all fields above are set, since it returns early on a null
            // container or adapter.
            loadSections();

        }

        // Stopped whether or not a context was available; it times only the synchronous setup,
        // because header inflation completes in later callbacks.
        tabFavorite.stop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Paired with the registration in onStart, so sticky events are not delivered to a
        // fragment whose views are gone.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    // Free references to the activity/inflater and give gc a chance to reclaim memory.
    @Override
    public void onDestroy() {
        // Inflation or task callbacks can still arrive after this; the nulled fields make
        // addSection and loadSections return without touching views.
        context = null;
        adapter = null;

        if (scrollView != null) {
            scrollView.removeAllViewsInLayout();
            scrollView = null;
        }
        if (container != null) {
            container.removeAllViewsInLayout();
            container = null;
            scrollListener = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The guard avoids a second registration, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Sticky, so the last posted ActionEvent is delivered again right after registration in
     * onStart; an action of 17 then rebuilds the list a second time after onViewCreated, and any
     * header of the earlier pass still being inflated is dropped by the generation check.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onMessageEvent(ActionEvent event) {
        if (event != null) {

            switch (event.getAction()) {

                // 17 rebuilds the sections
                case 17:
                    loadSections();
                    break;

            }
        }
    }

    // Builds the list of review sections and triggers UI layout.
    private void loadSections() {

        // Returns when onViewCreated had no context or after onDestroy, so a late event cannot
        // rebuild detached views.
        if (container == null || adapter == null) {
            return;
        }

        sections.clear();

        // Re-read on every rebuild rather than reusing the value from onViewCreated.
        appId = AppUtils.getLanguageId(context);

        // Section 1, only when the language has a descriptor
        if (AppUtils.hasLanguageDescriptor(context, appId)) {

            // Section 1 has one row, plus a second row only when media exists for the language.
            final ArrayList<Subtopic> langRows = new ArrayList<>();
            langRows.add(new Subtopic(1, getResources().getString(ResourceIds4.review_subtopic_1), 0));

            if (AppUtils.hasMediaForLanguage(context, appId)) {
                langRows.add(new Subtopic(2, getResources().getString(ResourceIds4.review_subtopic_2), 0));
            }

            this.sections.add(new Topic(
                    1,
                    getResources().getString(ResourceIds4.review_topic_1),
                    ResourceIds.ic_review_topic_1, false, langRows
            ));
        }

        // Section 2
        final ArrayList<Subtopic> languageRows = new ArrayList<>();
        // Section 2 always has rows 3 to 7 and adds row 8 only for a special game; startLesson
        // maps 4, 5, 6 and 8 to the same lesson type.
        languageRows.add(new Subtopic(3, getResources().getString(ResourceIds4.review_subtopic_3), 0));
        languageRows.add(new Subtopic(4, getResources().getString(ResourceIds4.review_subtopic_4), 0));
        languageRows.add(new Subtopic(5, getResources().getString(ResourceIds4.review_subtopic_5), 0));
        languageRows.add(new Subtopic(6, getResources().getString(ResourceIds4.review_subtopic_6), 0));
        languageRows.add(new Subtopic(7, getResources().getString(ResourceIds4.review_subtopic_7), 0));
        if (AppUtils.isSpecialGame(appId)) {
            languageRows.add(new Subtopic(8, getResources().getString(ResourceIds4.review_subtopic_8), 0));
        }

        this.sections.add(new Topic(
                2,
                getResources().getString(ResourceIds4.review_topic_2),
                ResourceIds.ic_review_topic_2, false, languageRows
        ));

        // Section 3
        final ArrayList<Subtopic> alphabetRows = new ArrayList<>();
        // Section 3 reuses row ids 3 to 7, so tags like subtopic_3 repeat across sections; this
        // works because refreshProgress searches only inside one section's header view.
        alphabetRows.add(new Subtopic(3, getResources().getString(ResourceIds4.review_subtopic_3), 0));
        alphabetRows.add(new Subtopic(4, getResources().getString(ResourceIds4.review_subtopic_4), 0));
        alphabetRows.add(new Subtopic(5, getResources().getString(ResourceIds4.review_subtopic_5), 0));
        alphabetRows.add(new Subtopic(6, getResources().getString(ResourceIds4.review_subtopic_6), 0));
        alphabetRows.add(new Subtopic(7, getResources().getString(ResourceIds4.review_subtopic_7), 0));

        this.sections.add(new Topic(
                3,
                getResources().getString(ResourceIds4.review_topic_3),
                ResourceIds.ic_review_topic_3, false, alphabetRows
        ));

        // Headers are inflated asynchronously, so the container is still empty when this returns.
        layoutSections();

    }

    // Binds a section header, restores the last opened section and adds the section to the list.
    private void addSection(final View view, final Topic topic) {

        // Guards against callbacks that arrive after onDestroy or carry no inflated view.
        if (container == null || view == null) {
            return;
        }

        View goButton = view.findViewById(ResourceIds2.btn_go);

        TextViewCustom title = view.findViewById(ResourceIds2.topic_title);
        TextViewCustom wordCount = view.findViewById(ResourceIds2.topic_subtitle);
        ImageView flagImage = view.findViewById(ResourceIds2.topic_icon);

        title.setText(topic.getTitle());

        title.setTag("review_topic_" + topic.getTitle());

        // Subtitle by section id: 1 gives review_subtitle_1, 2 gives review_subtitle_2, any other
        // id review_subtitle_3.
        wordCount.setText(getResources().getString(topic.getAppId() == 1 ? ResourceIds4.review_subtitle_1 : topic.getAppId() == 2 ? ResourceIds4.review_subtitle_2 : ResourceIds4.review_subtitle_3));
        flagImage.setImageResource(topic.getIconRes());

        // Presses on the header's go button run the toggle filter, which opens or collapses this
        // section.
        AlphaTouchListener aa = new AlphaTouchListener(goButton, true);
        aa.setTouchFilter(createToggleListener(view, topic));

        // Only the section stored as the last review app is restored and scrolled to.
        if (topic.getAppId() == AppPreferences.getReviewLastApp(context)) {

            ExpandableCardView layout = view.findViewById(ResourceIds2.expandable_layout);

            // Rows are rebuilt without animation when the section is already marked or shown as
            // expanded.
            if (topic.isExpanded() || (layout != null && layout.isExpanded())) {
                populateSection(view, topic, false);
            }

            // The header's top is known only after layout, so the scroll waits for the first
            // global layout and removes the listener first so it runs once.
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    scrollOffset = view.getTop();
                    animateScrollTo(scrollOffset);
                }
            });
        }

        // Appended when its inflation finishes, so section order on screen follows the order the
        // callbacks arrive.
        container.addView(view);

    }

    // Inflates each section row asynchronously and binds it once it is ready.
    private void layoutSections() {

        // Old headers are cleared and the generation bumped, so callbacks pending from an earlier
        // pass see a mismatch and return; for example a late header from pass 1 is dropped once
        // pass 2 has set layoutGeneration to 2.
        container.removeAllViewsInLayout();
        final int generation = ++layoutGeneration;

        for (int i = 0; i < sections.size(); i++) {
            final int pos = i;
            final Topic item = sections.get(pos);
            // No parent is given, so the header gets its layout params when addSection adds it to
            // the container.
            this.adapter.inflate(ResourceIds3.item_review_topic, null, (view, resid, parent) -> {
                if (generation != layoutGeneration) {
                    return;
                }
                addSectionView(item, view, resid, parent);
            });
        }

        scrollView.setTop(scrollOffset);

    }

    /**
     * Moves the scroll view to an absolute y offset in pixels; with a zero duration the move lands
     * at the target at once.
     */
    private void animateScrollTo(int index) {

        if (scrollView == null) return;

        // Scroll to the given offset in pixels.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(scrollView.getScrollY(), index);
        valueAnimator.setDuration(0);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int animatedValue = (int) valueAnimator.getAnimatedValue();
                // Checked on each update because onDestroy can null scrollView while the animator
                // runs.
                if (scrollView != null) {
                    scrollView.scrollTo(0, animatedValue);
                }
            }

        });
        valueAnimator.start();

    }

    // Called when a section row has been inflated.
    private void addSectionView(Topic info, View v, int resid, ViewGroup parent) {

        // Only forwards to addSection; resid and parent are not used.
        addSection(v, info);

    }

    /**
     * Used for argument-driven actions, which have no header view, so no counts are refreshed when
     * that lesson is ready.
     */
    private void openLesson(int appId, int subtopicId) {
        startLesson(null, appId, subtopicId);
    }

    // Builds the toggle action for a row; first tap populates, then toggles expand/collapse.
    private AlphaTouchListener.TouchFilter createToggleListener(View view, Topic topic) {
        // Captures the header view and topic, so each header toggles only its own section.
        return new AlphaTouchListener.TouchFilter() {

            @Override
            public boolean accept(View view2) {
                ExpandableCardView expendableRelative = view.findViewById(ResourceIds2.expandable_layout);

                new StringBuilder().append("isExpanded: ").append(topic.isExpanded());

                if (expendableRelative != null) {

                    new StringBuilder().append("expendableRelative.isExpanded: ").append(expendableRelative.isExpanded());

                    // Toggling an open card collapses it; in that case the method returns without
                    // scrolling.
                    boolean wasExpanded = expendableRelative.isExpanded();
                    expendableRelative.toggle();
                    // Keeps the Topic's flag in step with the card so addSection can tell the
                    // section was open.
                    topic.setExpanded(expendableRelative.isExpanded());
                    if (wasExpanded) {
                        return false;
                    }
                } else {
                    // No card exists yet, so populateSection builds one and expands it with
                    // animation.
                    populateSection(view, topic, true);
                }

                // After opening, the list scrolls so this header sits at the top, over 400 ms.
                scrollOffset = view.getTop();
                ObjectAnimator animation = ObjectAnimator.ofInt(scrollView, "scrollY", scrollOffset);
                animation.setInterpolator(new FastOutSlowInInterpolator());
                animation.setDuration(400);
                animation.start();

                return false;
            }

        };
    }

    // Builds the subtopic rows of a section and starts loading their progress.
    private void populateSection(final View view, final Topic topic, boolean expand) {

        // When the header lacks the card or list, both are built here and given the ids that the
        // toggle and refreshProgress later look up; subtopics_container is required, since it is
        // cleared and receives the new card.
        LinearLayout topicsCardContainer = view.findViewById(ResourceIds2.subtopics_container);
        ExpandableCardView expendableRelative = view.findViewById(ResourceIds2.expandable_layout);
        LinearLayout topicCardResources = view.findViewById(ResourceIds2.subtopic_list);

        if (expendableRelative == null || topicCardResources == null) {
            topicsCardContainer.removeAllViews();
            expendableRelative = new ExpandableCardView(getContext());
            expendableRelative.setId(ResourceIds2.expandable_layout);

            topicCardResources = new LinearLayout(getContext());
            topicCardResources.setId(ResourceIds2.subtopic_list);
            topicCardResources.setOrientation(LinearLayout.VERTICAL);

            topicsCardContainer.addView(expendableRelative, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            expendableRelative.addView(topicCardResources, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // Old rows are removed so repeated calls do not stack duplicates.
        topicCardResources.removeAllViews();

        for (int j = 0; j < topic.getSubtopics().size(); j++) {

            final Subtopic subTopic = topic.getSubtopics().get(j);
            final View topicView = inflater.inflate(ResourceIds3.item_review_subtopic, null, false);
            // Each row is inserted at its index with a fixed 92 dp height.
            topicCardResources.addView(topicView, j, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPixels(92f)));

            // The tag lets progress callbacks find this row by subtopic id within the header view.
            topicView.setTag("subtopic_" + subTopic.getId());

            View btn_go = topicView.findViewById(ResourceIds2.btn_go);
            TextViewCustom topicName = topicView.findViewById(ResourceIds2.subtopic_name);
            TextViewCustom progressText = topicView.findViewById(ResourceIds2.subtopic_progress);
            LottieAnimationView progressView = topicView.findViewById(ResourceIds2.progress_animation);

            topicName.setText(subTopic.getName());
            // The count stays hidden behind the playing animation until refreshProgress delivers a
            // value.
            progressText.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            progressView.playAnimation();

            // Format by section and row: section 1 row 1 uses review_count_first, other rows of
            // section 1 review_count_other, section 2 review_count_app2, any other section
            // review_count_app3; for example section 3 row 5 picks review_count_app3 with that
            // row's stored progress.
            progressText.setText(
                    getResources().getString(
                            topic.getAppId() == 1 ? (subTopic.getId() == 1 ? ResourceIds4.review_count_first : ResourceIds4.review_count_other) : topic.getAppId() == 2 ? ResourceIds4.review_count_app2 : ResourceIds4.review_count_app3
                            , String.valueOf(subTopic.getProgress())
                    )
            );


            AlphaTouchListener aa = new AlphaTouchListener(btn_go, true);
            aa.setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View btn) {
                    // Passes the header view so the counts are reloaded when the lesson reports it
                    // is ready.
                    startLesson(view, topic.getAppId(), subTopic.getId());
                    return false;
                }
            });

        }

        // Starts the asynchronous count load for the rows just built.
        refreshProgress(view, topic.getAppId());

        // User taps animate the opening; the restore path in addSection opens it without
        // animation.
        if (expand) {
            expendableRelative.expand();
        } else {
            expendableRelative.expandWithoutAnimation();
        }

        topic.setExpanded(true);

    }


    /**
     * Picks the lesson fragment from the app and subtopic ids, passes both as arguments and
     * replaces the main fragment container with it.
     */
    private void startLesson(final View view, final int appId, final int subtopicId) {

        pendingAction = -1;

        Bundle args = new Bundle();
        LessonFragment f = null;
        // Section 1: subtopic 1 gives LessonTypeOneFragment, any other LessonTypeTwoFragment.
        // Other sections: 3 gives LessonTypeThreeFragment, 4, 5, 6 or 8 give
        // LessonTypeFourFragment, anything else such as 7 gives LessonTypeDefaultFragment.
        if (appId == 1) {
            if (subtopicId == 1) {
                f = new LessonTypeOneFragment();
            } else {
                f = new LessonTypeTwoFragment();
            }
        } else {
            if (subtopicId == 3) {
                f = new LessonTypeThreeFragment();
            } else if (subtopicId == 4 || subtopicId == 5 || subtopicId == 6 || subtopicId == 8) {
                f = new LessonTypeFourFragment();
            } else {
                f = new LessonTypeDefaultFragment();
            }
        }
        // The keys AppID and subtopicID are what the lesson fragment receives.
        args.putInt("AppID", appId);
        args.putInt("subtopicID", subtopicId);
        f.setArguments(args);
        EventBus.getDefault().post(new DashboardEvent(6));
        // context must be a MainActivity, otherwise the cast throws.
        FragmentTransaction ft = ((MainActivity) context).getSupportFragmentManager().beginTransaction();
        // The alternate enter and exit animations are used when the current level is paid.
        ft.setCustomAnimations(AppUtils.isCurrentLevelPaid(getContext()) ? AnimRes2.enter_alt : AnimRes2.enter
                , AppUtils.isCurrentLevelPaid(getContext()) ? AnimRes2.exit_alt : AnimRes2.exit);
        ft.replace(ResourceIds2.fragment_container, f, null).commit();
        // commit only schedules the transaction, so the ready listener is set before the
        // transaction runs.
        f.setOnLessonReadyListener(new LessonFragment.OnLessonReadyListener() {

            @Override
            public void onLessonReady() {

                // openLesson passes a null view, so only lessons started from a row refresh their
                // counts.
                if (view != null) {
                    refreshProgress(view, appId);
                }

            }

        });

    }


    // Loads saved progress counts asynchronously and updates the UI text for each card.
    private void refreshProgress(final View view, final int appId) {

        // Works only on a header whose subtopic list exists; otherwise nothing is loaded.
        LinearLayout topicCardResources = view.findViewById(ResourceIds2.subtopic_list);

        if (topicCardResources != null) {

            // Every row first returns to the loading state so old counts are hidden while the task
            // runs.
            for (int i = 0; i < topicCardResources.getChildCount(); i++) {

                LottieAnimationView progressView = topicCardResources.getChildAt(i).findViewById(ResourceIds2.progress_animation);
                if (progressView != null) {
                    progressView.setVisibility(View.VISIBLE);
                    progressView.playAnimation();
                }
                TextViewCustom progressText = topicCardResources.getChildAt(i).findViewById(ResourceIds2.subtopic_progress);
                if (progressText != null) {
                    progressText.setVisibility(View.INVISIBLE);
                }

            }

            // Language data comes from the field appId, while the section id is passed separately
            // to execute.
            final TopicLoaderTask task = new TopicLoaderTask(getContext(), BillingManager.getInstance(context).getLanguageData(this.appId));
            task.setProgressListener(new TopicLoaderTask.ProgressListener() {

                @Override
                public void onProgress(final int subtopicId, ListBundle result, final int progressValue) {
                    // onProgress may run off the main thread, so the update is posted to the UI
                    // thread; getContext is null once the fragment is detached, which skips the
                    // update.
                    Activity activity = (Activity) getContext();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {

                                // Checked again on the UI thread because the fragment may have
                                // been detached between posting and running.
                                if (getContext() != null) {

                                    // Searched within this header only, so equal subtopic ids in
                                    // other sections are not touched.
                                    View topicView = view.findViewWithTag("subtopic_" + subtopicId);
                                    if (topicView != null) {
                                        // update subtopic value
                                        TextViewCustom progressText = topicView.findViewById(ResourceIds2.subtopic_progress);
                                        if (progressText != null) {
                                            progressText.setVisibility(View.VISIBLE);

                                            // Same format choice as populateSection, filled with
                                            // the freshly loaded count.
                                            String format = getResources().getString(
                                                    appId == 1 ? (subtopicId == 1 ? ResourceIds4.review_count_first : ResourceIds4.review_count_other) : appId == 2 ? ResourceIds4.review_count_app2 : ResourceIds4.review_count_app3
                                                    , String.valueOf(progressValue)
                                            );
                                            progressText.setText(format);
                                        }

                                        // hide progress
                                        LottieAnimationView progressView = topicView.findViewById(ResourceIds2.progress_animation);
                                        if (progressView != null) {
                                            progressView.cancelAnimation();
                                            // GONE here, unlike the INVISIBLE used for the hidden
                                            // text, so the finished animation takes no layout
                                            // space.
                                            progressView.setVisibility(View.GONE);
                                        }
                                    }

                                }

                            }

                        });
                    }
                }

                @Override
                public void onComplete() {
                }

            });
            // The arguments are the language id, the section id and a fixed 9, in that order.
            task.execute(new Integer[]{this.appId, appId, 9});

        }

    }


}
