/*
 * Builds and refreshes a scrolling dashboard of course topic cards for an alphabet, words or
 * phrases course, where each card expands into a list of subtopic cards. rebuildDashboard works
 * out which topic ids to show. GenerateThread then reads each topic's title, icon, counts and
 * progress from the course database in the background and hands the list to the UI thread. There,
 * a chain of showTopicOnUi, showTopicAsync, bindTopicItem and loadTopicAt binds one card at a
 * time, reusing or inflating the container child at each slot, and ends by reporting
 * onGenerationFinished. Subtopic lists load when a card expands, and taps go to a
 * DashboardListener, to EventBus events or to a locked-item dialog.
 */
package app.dashboard4;

import com.norvotix.utils.BillingManager;
import org.greenrobot.eventbus.EventBus;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import app.challenge.ChallengeRepository;

import com.norvotix.activities.MainActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;

import settings.AppSettings;
import events.DashboardEvent;

import crash.CrashReporter;

import database.AlphabetDatabase;
import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;

import app.dialogs.ActionDialog;
import app.dialogs.TopicClickLogger;

import expandable.ExpandableCardView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import model.ProgressRange;
import model.SubtopicItem;
import model.TopicItem;

import app.resources.Colors;
import app.resources.Dimens;
import app.resources.Drawables;
import app.resources.Ids;
import app.resources.Layouts;
import app.resources.Strings;

import app.integrity.AlphaTouchListener;

import app.hand.HighlightOptions;
import tutorial.TutorialHand;

/**
 * Keeps all dashboard state in public fields that ScrollToViewRunnable and the UI callbacks read;
 * the generateThread field also serves as a token, because UI steps captured for one run compare
 * against it and stop once a newer run has replaced it.
 */
public class DashboardController {

    /**
     * Held weakly, yet almost every method dereferences contextRef.get() directly, so the context
     * must still be alive; showTopicOnUi and GenerateThread also cast it to Activity.
     */
    public final WeakReference<Context> contextRef;
    /**
     * 1 selects the alphabet database, queries and card layouts, 2 the words database and labels,
     * and any other value the phrases database.
     */
    public final int courseType;

    /**
     * Language and level key of the run in progress; rebuildDashboard overwrites them only when it
     * detects a change.
     */
    public int courseLanguage;
    public int uiLanguage;
    public String levelKey;

    /**
     * Values of the last run whose chain reached its end in loadTopicAt; isTopicChanged and
     * isSameCourse compare against them, so until a run finishes, reuse decisions and taps still
     * refer to the previous course.
     */
    public int lastCourseLanguage;
    public int lastUiLanguage;
    public String lastLevelKey;

    /**
     * Premium state for the course language; it lifts the index limits in isLocked and picks the
     * premium label of the see-more button.
     */
    public boolean isPremium;

    /**
     * Ids handled by the current run: the full ordered list on a full rebuild, otherwise only the
     * changed ids; publishTopics replaces it with the pruned copy so that entry i is the id of
     * visibleTopics entry i.
     */
    public ArrayList<Integer> topicIds;

    /**
     * Read anew on every rebuildDashboard; the second constructor leaves it null, so the id and
     * subtopic queries need a rebuild first.
     */
    public AppSettings settings;

    /**
     * Set only by the second constructor; showTopicAsync does nothing while containerRef or
     * viewInflater is null.
     */
    public WeakReference<NestedScrollView> scrollViewRef;
    public WeakReference<LinearLayout> containerRef;
    public app.view.AsyncViewInflater viewInflater;

    /**
     * Topics of the current run in display order; loadTopicAt indexes it with the same index as
     * topicIds.
     */
    public final ArrayList<TopicItem> visibleTopics = new ArrayList<>();

    /**
     * Count handed to onGenerationFinished; only publishTopics sets it and only on a full rebuild,
     * so a partial run reports the count of the last full one, or 0 before any.
     */
    public int visibleCount = 0;
    /**
     * Scroll offset to restore or animate to; the scroll listener follows the user, while
     * scrollToTopicOnLayout, bindSubtopicCard and ScrollToViewRunnable set it to a row's top plus
     * 7dp.
     */
    public int savedScrollY;

    /**
     * Container index waiting for the delayed scroll in autoScrollToIndex; -1 means none, and the
     * scroll sets it back to -1 so it runs once.
     */
    public int pendingScrollIndex = -1;

    /**
     * Count and progress source for the course language, replaced on every rebuildDashboard and
     * read by GenerateThread, loadSubtopics and loadAlphabetSubtopics.
     */
    public ProgressTask courseMap;

    /**
     * Cleared when a run starts and set when its first changed card is drawn; onTopicShown
     * advances the chain only while it is set.
     */
    public boolean advancePending;
    /**
     * First subtopic card of the first words topic, recorded by bindSubtopicCard;
     * showTutorialOverlay highlights it and does nothing while it is null.
     */
    public View firstTopicCard;
    /**
     * True when rebuildDashboard received no changed-id list; getSlotType and publishTopics then
     * treat the run as covering every topic.
     */
    public boolean fullRebuild = false;

    /**
     * The current background run; UI steps compare the run they captured with this field to drop
     * work from replaced runs.
     */
    public DashboardController.GenerateThread generateThread;
    /**
     * Every topic id of the course in display order; null or empty makes loadTopicIds query it
     * again, and publishTopics stores the list with ids that yielded no topic removed.
     */
    public ArrayList<Integer> orderedTopicIds;
    /**
     * Topics handed to rebuildDashboard; a new run reuses each one's subtopics, expanded state and
     * earlier progress values, and isTopicChanged compares against them to skip unchanged cards.
     */
    public ArrayList<TopicItem> cachedTopics;
    /**
     * Both are -1 until the first rebuild and afterwards hold the adult filter and settings
     * version seen by the last rebuild, so a change in either forces a full reload.
     */
    public int cachedAdultMode = -1;
    public int cachedSettingsVersion = -1;
    /**
     * Created on demand by getOrCreateCallbacks; every notification checks both the holder and its
     * listener for null.
     */
    public CallbackHolder callbacks;

    /**
     * Receives results and taps; the row and type arguments get courseLanguage and courseType from
     * the click paths, and the slot type and container index from onTopicLoaded.
     */
    public interface DashboardListener {
        void onGenerationFinished(int visibleCount);

        void onTopicLoaded(int row, int type, TopicItem item);

        void onSubtopicClicked(int row, int type, TopicItem topic, SubtopicItem subtopic, int position, ArrayList<SubtopicItem> subtopics);

        void onTopicClicked(int row, int type, TopicItem item, int position);

        void onLockedClicked();
    }

    /**
     * Builds a controller without a scroll view, container or inflater, so it can load ids and
     * subtopic lists but showTopicAsync renders nothing for it; the last values start equal to the
     * current ones.
     */
    public DashboardController(Context context, int type) {
        this.contextRef = new WeakReference<>(context);
        this.courseType = type;
        this.courseLanguage = AppUtils.getLanguageId(context);
        this.lastLevelKey = this.levelKey = AppUtils.getScoreText(context, type);
        this.lastCourseLanguage = this.courseLanguage;
        this.lastUiLanguage = this.uiLanguage = AppUtils.getSavedLanguageId(context);

        this.courseMap = new ProgressTask(context, this.courseLanguage);
        this.courseMap.init(context, this.courseLanguage);

        this.settings = AppPreferences.getSettings(context);
        this.isPremium = BillingManager.getInstance(context).hasPremium(this.courseLanguage);
    }

    /**
     * Builds a rendering controller around the given scroll view and card container; the course
     * language comes from the caller, while settings and courseMap stay null and isPremium false
     * until rebuildDashboard runs.
     */
    public DashboardController(Context context, int courseLanguage, int courseType, NestedScrollView scrollView, LinearLayout inlineContainer) {
        this.contextRef = new WeakReference<>(context);
        this.courseLanguage = courseLanguage;
        this.lastLevelKey = this.levelKey = AppUtils.getScoreText(context, courseType);
        this.lastCourseLanguage = courseLanguage;
        this.lastUiLanguage = this.uiLanguage = AppUtils.getSavedLanguageId(context);
        this.courseType = courseType;
        this.scrollViewRef = new WeakReference<>(scrollView);
        this.containerRef = new WeakReference<>(inlineContainer);
        this.viewInflater = new app.view.AsyncViewInflater(context);

        // A jump to 0 from more than 300 keeps the previous value instead of storing 0. Example:
        // oldY 800 and scrollY 0 leave savedScrollY as it was, while oldY 200 and scrollY 0 store
        // 0.
        scrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldX, oldY) -> {
            int newY = (scrollY == 0 && oldY > 300) ? savedScrollY : scrollY;
            savedScrollY = newY;
        });
    }

    public interface DoneCallback {
        void onDone();
    }

    /**
     * Creates the holder first if needed and replaces any earlier listener.
     */
    public void setDashboardListener(DashboardListener listener) {
        CallbackHolder.setListener(getOrCreateCallbacks(), listener);
    }

    /**
     * Shows the tutorial hand over firstTopicCard after 50 ms, only when the context is a
     * MainActivity and a words subtopic card has already been bound.
     */
    public void showTutorialOverlay(TutorialHand tutorialHand) {
        if (tutorialHand != null && contextRef != null && firstTopicCard != null && contextRef.get() instanceof MainActivity) {
            tutorialHand.show(((Activity) contextRef.get()),
                    new HighlightOptions(
                            courseType,
                            -1,
                            firstTopicCard,
                            null,
                            true,
                            null,
                            -1,
                            -1
                    ),
                    50L);
        }
    }

    /**
     * Starts a new generation run. A change of premium state, course or UI language, adult filter,
     * settings version or level key discards the caller's lists and the cached id order, so every
     * topic is rebuilt from the database. Otherwise only the ids in changedTopics are regenerated,
     * with loadedTopics serving as the cache. A null changedTopics also means a full rebuild.
     */
    public void rebuildDashboard(ArrayList<TopicItem> loadedTopics, ArrayList<Integer> changedTopics) {
        // The old run is only flagged here; UI steps already queued for it stop because
        // generateThread is replaced below.
        if (generateThread != null) {
            generateThread.requestStop();
        }

        int courseLang = AppUtils.getLanguageId(contextRef.get());
        int uiLang = AppUtils.getSavedLanguageId(contextRef.get());
        String levelKey = AppUtils.getScoreText(contextRef.get(), courseType);
        boolean isPremium = BillingManager.getInstance(contextRef.get()).hasPremium(courseLang);

        settings = AppPreferences.getSettings(contextRef.get());

        // cachedSettingsVersion starts at -1, so the first call takes this branch unless the
        // settings version is itself -1; a cachedAdultMode of -1 is skipped because no filter has
        // been seen yet.
        if (isPremium != this.isPremium || courseLang != lastCourseLanguage || uiLang != lastUiLanguage || (cachedAdultMode != -1 && cachedAdultMode != settings.getAdultFilter()) || cachedSettingsVersion != settings.getVersion() || !lastLevelKey.equalsIgnoreCase(levelKey)) {
            loadedTopics = null;
            changedTopics = null;
            orderedTopicIds = null;
            this.courseLanguage = courseLang;
            this.uiLanguage = uiLang;
            this.levelKey = levelKey;
        }

        // Recorded after the comparison, so the next call compares against this run's settings.
        cachedAdultMode = settings.getAdultFilter();
        cachedSettingsVersion = settings.getVersion();
        cachedTopics = loadedTopics;
        fullRebuild = changedTopics == null;
        // loadTopicIds must see orderedTopicIds already cleared after a change, and topicIds has
        // to be set before the thread is constructed, because GenerateThread copies both lists in
        // its field initialisers.
        topicIds = loadTopicIds(changedTopics);

        this.isPremium = isPremium;

        // A fresh progress source for each run, built for the course language that may have just
        // changed.
        courseMap = new ProgressTask(contextRef.get(), this.courseLanguage);
        courseMap.init(contextRef.get(), this.courseLanguage);

        CrashReporter.getInstance().setKey("jrenioregtrekv", "start generate dashboard course: " + courseLanguage + ", app:" + courseType);

        // Reset before the start, so onTopicShown does not advance the new chain until one of its
        // cards has been drawn.
        this.advancePending = false;
        generateThread = new GenerateThread();
        generateThread.start();
    }

    /**
     * True when the topic has at least one subtopic in the given levels; a failed query counts as
     * none, and GenerateThread then leaves the topic out.
     */
    public final boolean hasSubtopics(int key, String levelKey) {
        ArrayList<String[]> subtopics = querySubtopics(contextRef.get(), key, courseType, levelKey);
        return subtopics.size() != 0;
    }

    /**
     * True when the course language has subtopics of this topic outside the current level key,
     * which makes loadSubtopics append the see-more item.
     */
    public final boolean hasExtraSubtopics(int type, int id) {
        int[] counts = countSubtopics(contextRef.get(), type, id);
        return counts[1] > 0;
    }

    /**
     * Background run that turns topic ids into TopicItems, works on private copies of the id
     * lists, removes ids that produce no topic and posts the result to the UI thread unless a stop
     * was requested.
     */
    public class GenerateThread extends Thread {

        /**
         * Written by requestStop from another thread and read between topics, hence volatile; a
         * stop ends the loop without publishing.
         */
        public volatile boolean stopRequested = false;

        // Private copies, so the UI chain never reads lists that this thread is still editing.
        private final ArrayList<Integer> ids = topicIds != null ? new ArrayList<>(topicIds) : null;
        private final ArrayList<Integer> ordered = orderedTopicIds != null ? new ArrayList<>(orderedTopicIds) : null;

        public void requestStop() {
            stopRequested = true;
        }

        @Override
        public synchronized void start() {
            // Cleared before the thread begins, so the new run starts with no stop pending.
            stopRequested = false;
            super.start();
        }

        @Override
        public void run() {
            // Any exception ends the run silently: nothing is published and onGenerationFinished
            // is not reported for it.
            try {
                if (stopRequested) return;

                ArrayList<TopicItem> tmpTopics = new ArrayList<>();

                // A null id list or a lost context publishes an empty list.
                if (ids != null && contextRef.get() != null) {
                    boolean startAnimation;

                    // Iterate over a copy, because ids that produce no topic are removed from
                    // ids inside the loop.
                    ArrayList<Integer> currentTopicIds = new ArrayList<>(ids);
                    // The pending start-animation flag is consumed by the first run that sees it;
                    // that run uses default progress ranges instead of computing them.
                    startAnimation = AppPreferences.isStartAnimationPending(contextRef.get());

                    if (startAnimation) {
                        AppPreferences.clearStartAnimationPending(contextRef.get());
                    }

                    SqlDatabase database;

                    // Same database choice as loadTopicIds: 1 alphabet, 2 DatabaseProvider3,
                    // anything else PhrasesDatabase.
                    if (courseType == 1) {
                        database = AlphabetDatabase.getInstance(contextRef.get());
                    } else if (courseType == 2) {
                        database = DatabaseProvider3.getInstance(contextRef.get());
                    } else {
                        database = PhrasesDatabase.getInstance(contextRef.get());
                    }

                    // After a stop request the remaining iterations do nothing, and the check
                    // after the loop returns before publishing.
                    for (int i = 0; i < currentTopicIds.size(); i++) if (!stopRequested) {

                        TopicItem cachedTopic = null;
                        TopicItem tmpTopic;
                        int position = currentTopicIds.get(i);
                        // findTopic looks the id up in the previous run's topics, so subtopics,
                        // expanded state and old progress carry over; null means the topic is new.
                        int indexInTopicIds = findTopicIndex(position);

                        cachedTopic = findTopic(position);

                        CrashReporter.getInstance().setKey("klejmrvelrvev", "t: " + currentTopicIds.get(i) + " " + i + " " + position + " " + indexInTopicIds);

                        if (courseType == 1) {
                            // Alphabet topics are Media rows of type 7 or 5 for the course
                            // language; InfoN1 equal to 2 marks a letters row and any other value
                            // a rules row.
                            String query = "Select MediaID, InfoS1, InfoN1, orderID from Media where LanguageID = " + courseLanguage + " and (TypeID = 7 or typeID = 5) and MediaID = " + position;

                            CrashReporter.getInstance().setKey("uhreutrkbkbkgj" + courseType, query);

                            Cursor cursor = database.rawQuery(query);

                            if (cursor != null) {
                                // A closed database or no matching row drops the topic, and its id
                                // is then removed from both lists after the branch.
                                if (!database.isOpen() || cursor.getCount() <= 0) {
                                    tmpTopic = null;
                                } else {
                                    cursor.moveToFirst();

                                    boolean isLetters = cursor.getInt(2) == 2;

                                    int topicId = cursor.getInt(0);
                                    String translation = contextRef.get().getResources().getString(isLetters ? Strings.alphabet_letters : Strings.alphabet_rules);

                                    if (!isLetters) {
                                        // Only for course language 35 with a priority UI language
                                        // do rules rows get their own titles: OrderID 1 picks the
                                        // first one and any other OrderID the second.
                                        if (AppUtils.isPriorityLanguage(contextRef.get()) && (courseLanguage == 35)) {
                                            int orderID = cursor.getInt(3);

                                            translation = contextRef.get().getResources().getString(orderID == 1 ? Strings.alphabet_rules_first : Strings.alphabet_rules_second);
                                        }
                                    }

                                    // For course language 3 the icon name uses the MediaID read
                                    // from the row, otherwise the requested id.
                                    int topRes = getTopicIconRes((courseLanguage == 3) ? topicId : position, isLetters);

                                    int[] progressArray = isLetters ? courseMap.countMediaTypeFive() : courseMap.countMedia(position);

                                    // Without a cached topic both values of the range are the
                                    // computed one, so the bar does not move when it is bound.
                                    ProgressRange range = startAnimation ? new ProgressRange() : computeProgressRange(cachedTopic != null ? cachedTopic.getProgress() : null, position, isLetters);

                                    CrashReporter.getInstance().setIntKey("jehbrvuiebvueriv", position);

                                    boolean isExpanded = cachedTopic != null && cachedTopic.isExpanded();
                                    // The eighth flag is TopicItem.isRules (tags, layouts and labels read it so).
                                    tmpTopic = new TopicItem(topicId, translation, topRes, range, cachedTopic != null ? cachedTopic.getSubtopics() : new ArrayList<>(), progressArray, isExpanded, !isLetters);
                                }
                                // The cursor is closed whichever way the row check went.
                                cursor.close();
                            } else {
                                CrashReporter.getInstance().setKey("mroeinvrevr", "alphabet cursor == null");
                                tmpTopic = null;
                            }
                        } else {
                            // Phrases / Words course
                            if (hasSubtopics(position, levelKey)) {
                                // Base topic info
                                String query = "Select top.TopicID, tr.LanguageTranslation, top.OrderID from (Select TopicID, OrderID from Topics where TopicID = " + position +
                                        ((settings.getAdultFilter() == 1) ? (" and Adult != 1 ") : (" ")) + ") as top Join TopicTranslations as tr on " +
                                        "tr.LanguageID = " + AppUtils.getSavedLanguageId(contextRef.get()) +
                                        " and top.TopicID = tr.TopicID";

                                // Reached only when querySubtopics found at least one subtopic for
                                // the current level key, since topics without any are dropped; the
                                // title is the topic's translation in the saved UI language, and
                                // with the adult filter on, topics marked Adult give no row.
                                String[] topicDetails = new String[2];
                                Cursor cursor = database.rawQuery(query);
                                if (cursor != null) {
                                    if (cursor.getCount() > 0) {
                                        cursor.moveToFirst();

                                        topicDetails[0] = cursor.getString(0);
                                        topicDetails[1] = cursor.getString(1);
                                    }

                                    cursor.close();
                                }

                                String translation = topicDetails[1];
                                // Known counts for the topic within the level key; bindTopicCard
                                // shows entry 0 and then "/" with entry 1. Example: {12, 40} shows
                                // 12 and /40.
                                int[] progress = courseMap.getKnownCounts(courseType, position, levelKey);
                                int topRes = getTopBackgroundRes(courseType, position);
                                boolean isExpanded = cachedTopic != null && cachedTopic.getId() == position && cachedTopic.isExpanded();
                                // computeSubtopicProgress takes the first value of each pair from
                                // the cached topic when one exists.
                                ProgressRange range = startAnimation ? new ProgressRange() : computeSubtopicProgress(cachedTopic != null ? cachedTopic.getProgress() : null, position);

                                tmpTopic = new TopicItem(position, translation, topRes, range, cachedTopic != null ? cachedTopic.getSubtopics() : new ArrayList<>(), progress, isExpanded);
                            } else {
                                tmpTopic = null;
                            }
                        }

                        // Kept topics are appended in loop order and every id without a topic is
                        // deleted from ids, so after a complete loop entry i of ids is the id of
                        // tmpTopics entry i.
                        if (tmpTopic != null) {
                            tmpTopics.add(tmpTopic);
                        } else {
                            if (ids != null) {
                                // indexOf receives the boxed id and remove(int) then deletes by
                                // index, so the matching id is what gets removed.
                                int index = ids.indexOf(position);
                                if (index != -1) ids.remove(index);
                            }
                            if (ordered != null) {
                                int index = ordered.indexOf(position);
                                if (index != -1) ordered.remove(index);
                            }
                        }
                    }
                }

                // runOnUiThread needs the context to be an Activity; publishTopics checks the stop
                // flag again because a stop can arrive after this post.
                if (stopRequested) return;
                ((Activity) contextRef.get()).runOnUiThread(() -> publishTopics(tmpTopics));
            } catch (Exception ignored) {
            }
        }

        private void publishTopics(ArrayList<TopicItem> tmpTopics) {
            // Runs on the UI thread; a stopped or replaced thread publishes nothing.
            if (stopRequested || generateThread != this) return;
            try {
                topicIds = ids;
                orderedTopicIds = ordered;
                // During a full rebuild the reported count follows orderedTopicIds after
                // the removals.
                if (ordered != null && !ordered.isEmpty() && fullRebuild) {
                    visibleCount = ordered.size();
                }
                visibleTopics.clear();
                // An empty result leaves visibleTopics empty and starts no chain, so
                // onGenerationFinished is not reported for this run.
                if (tmpTopics.isEmpty()) return;
                visibleTopics.addAll(tmpTopics);
                // The chain starts at entry 0, passed as the tag argument that loadTopicAt
                // advances, while index is the container slot taken from the full ordered list.
                int topicId = topicIds.get(0);
                int index = findTopicIndex(topicId);
                // getSlotType reads orderedTopicIds, which has just been replaced by the pruned
                // list, so slot types follow the topics that remain.
                int tag = getSlotType(topicId);

                showTopicOnUi(tag, index, 0, visibleTopics.get(0));
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Stops the background loop and the pending publish of the current run; generateThread keeps
     * pointing at that run.
     */
    public void destroyGeneration() {
        if (generateThread != null) {
            CrashReporter.getInstance().setKey("jrenioregtrekv", "destroy generate dashboard " + courseLanguage + " " + courseType);
            generateThread.requestStop();
        }
    }

    /**
     * Binds a topic card that is already in the container, sets up expansion and scrolling, and
     * finally calls callback.onDone, also for a null view, so the chain moves on to the next
     * topic.
     */
    public final void bindTopicItem(View view, int slotType, int index, TopicItem topic, DoneCallback callback) {
        if (view != null) {
            bindTopicCard(view, topic, index);
            // Slot 3 is the last card and slot 5 the only alphabet card of a full rebuild; both
            // get the bottom margin.
            if (slotType == 3 || slotType == 5) {
                ((LinearLayout.LayoutParams) view.getLayoutParams())
                        .setMargins(0, 0, 0, contextRef.get().getResources().getDimensionPixelSize(Dimens.dashboard_card_bottom_margin));
            }
            // The only alphabet card opens expanded and is scrolled into view; this path attaches
            // no tap listener to its main card.
            if (index == 0 && courseType == 1 && slotType == 5) {
                topic.setExpanded(true);
                scrollToTopicOnLayout(view, index);
            } else {
                new AlphaTouchListener(view.findViewById(Ids.cardRelativeMain), true).setTouchFilter(createTopicClickListener(view, topic, index));
            }
            // A card that has no expandable yet and was the last opened topic of this course is
            // opened and scrolled to once its layout is done.
            if (view.findViewById(Ids.expendableRelative) == null && AppPreferences.getLastOpenedTopic(contextRef.get(), courseLanguage, courseType) == topic.getId()) {
                topic.setExpanded(true);
                scrollToTopicOnLayout(view, index);
            }
            // Called for every bound card, so a scroll set up for an earlier card can fire once
            // enough cards below it are bound.
            autoScrollToIndex(index);
            String s1 = topic.getTitle() + " " + topic.isExpanded();
            ExpandableCardView expendableRelative = view.findViewById(Ids.expendableRelative);
            // A collapsed card stays collapsed, except the first words or phrases topic, which
            // opens once per course type because the preference flag stops it on later runs; an
            // expanded card gets its subtopics rebuilt and opened without animation.
            if (!topic.isExpanded() && (expendableRelative == null || !expendableRelative.isExpanded())) {
                if ((courseType == 2 || courseType == 3) && index == 0 && !AppPreferences.isFirstTopicExpanded(contextRef.get(), courseType)) {
                    AppPreferences.setFirstTopicExpanded(contextRef.get(), courseType, true);
                    populateSubtopics(view, topic, index, false);
                }
            } else {
                AppPreferences.setFirstTopicExpanded(contextRef.get(), courseType, true);
                populateSubtopics(view, topic, index, false);
            }
        }
        callback.onDone();
    }

    /**
     * Adapts AlphaTouchListener's filter to onTopicClicked, capturing the row view, the topic and
     * the container index.
     */
    public final AlphaTouchListener.TouchFilter createTopicClickListener(View view, TopicItem topic, int index) {
        return v -> onTopicClicked(topic, index, view, v);
    }

    /**
     * Runs the scroll set up by scrollToTopicOnLayout once the bound card is at least four past
     * the target or is the last card. Example: pendingScrollIndex 2 with 10 topics fires at index
     * 6, which is min(9, 6); with 5 topics it fires at index 4.
     */
    public final void autoScrollToIndex(int index) {
        ArrayList<Integer> ids = orderedTopicIds;
        if (ids != null && !ids.isEmpty()) {
            String s2 = "1: " + savedScrollY + " " + pendingScrollIndex + " " + index + " " + orderedTopicIds.size();
            // Clearing pendingScrollIndex before the animation starts makes the scroll run only
            // once per target.
            if (savedScrollY >= 0 && pendingScrollIndex >= 0 && index >= Math.min(orderedTopicIds.size() - 1, pendingScrollIndex + 4)) {
                pendingScrollIndex = -1;
                String s4 = "2: " + savedScrollY + " " + pendingScrollIndex + " " + orderedTopicIds.size();
                ObjectAnimator animator = ObjectAnimator.ofInt(scrollViewRef.get(), "scrollY", savedScrollY);
                animator.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
                // Alphabet courses scroll over 500 ms, others over 200 ms.
                animator.setDuration(courseType == 1 ? 500L : 200L);
                animator.start();
            }
        }
    }

    /**
     * Fills a topic card's colour, icon, title, counts and progress bars; the colours cycle
     * through six sets by container index.
     */
    public final void bindTopicCard(View mainRoot, TopicItem topic, int index) {
        if (topic == null || mainRoot == null) return;

        View linear = mainRoot.findViewById(Ids.tagItemDashboard);
        // Only the index-0 card of the course type that AppUtils reports as current gets this tag.
        if (index == 0 && courseType == AppUtils.getCurrentAppType(contextRef.get()) && linear != null)
            linear.setTag("topicFirstDashboard");

        String s2 = topic.getId() + " " + topic.getTitle();

        CardView cardRoot = mainRoot.findViewById(Ids.cardRelativeMain);

        ImageView iconTopicImage = mainRoot.findViewById(Ids.iconTopicImage);
        TextView topicTitle = mainRoot.findViewById(Ids.topicTitle);
        TextView progressLabel = mainRoot.findViewById(Ids.cardProgress);
        ImageView topicDoneImage = mainRoot.findViewById(Ids.topicDoneImage);

        cardRoot.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(contextRef.get(), getTopicColorRes(index)));
        iconTopicImage.setImageResource(topic.getIconRes());
        topicTitle.setText(topic.getTitle());

        if (courseType == 1) {
            // Id -145, the tutorial item, gets colour, icon and title only, with no progress,
            // counts or label.
            if (topic.getId() == -145) {
                //Tutorial
            } else {
                TextView cardSubProgress = mainRoot.findViewById(Ids.cardSubProgress);

                // The bar animates from the range's start value to its mastered value; a mastered
                // value of 1 or more shows the done icon tinted with the card's accent.
                animateProgress(mainRoot.findViewById(Ids.progressBar), topic.getProgress().getMasteredFrom(), topic.getProgress().getMastered());

                cardSubProgress.setTextColor(androidx.core.content.ContextCompat.getColor(contextRef.get(), getProgressTintRes(index)));
                // Only entry 0 of the counts is shown, since alphabet cards have no total label.
                cardSubProgress.setText(String.valueOf(topic.getCounts()[0]));

                progressLabel.setText(contextRef.get().getResources().getString(topic.isRules() ? Strings.label_rules : Strings.label_letters));

                if (topic.getProgress().getMastered() >= 1) {
                    AppUtils.tintDrawable(topicDoneImage.getDrawable(), androidx.core.content.ContextCompat.getColor(contextRef.get(), getAccentColorRes(index)));
                }
                topicDoneImage.setVisibility(topic.getProgress().getMastered() >= 1 ? View.VISIBLE : View.INVISIBLE);

                String s3 = topic.getTitle() + " " + topic.getProgress().getMastered() + "";
            }
        } else {
            TextView cardSubProgress = mainRoot.findViewById(Ids.defaultCardSubProgress);
            TextView cardSubProgressMax = mainRoot.findViewById(Ids.defaultCardSubProgressMax);
            ProgressBar masteredBar = mainRoot.findViewById(Ids.masteredBar);
            ProgressBar practicedBar = mainRoot.findViewById(Ids.practicedBar);
            ProgressBar knownBar = mainRoot.findViewById(Ids.knownBar);
            View cardWithSubtopics = mainRoot.findViewById(Ids.alphaTouchRel);


            // The three bars are stacked: knownBar shows known, practicedBar known plus practiced,
            // and masteredBar known plus mastered, with start values built the same way (the local
            // named mastered holds the known start value). Example: known 0.2, practiced 0.1 and
            // mastered 0.3 give targets of 200, 300 and 500.
            float mastered = topic.getProgress().getKnownFrom();
            float knowValue = mastered + topic.getProgress().getMasteredFrom();
            float practicedValue = mastered + topic.getProgress().getPracticedFrom();

            float knownPercent = topic.getProgress().getKnown();
            float masterPercent = knownPercent + topic.getProgress().getMastered();
            float practicePercent = knownPercent + topic.getProgress().getPracticed();

            cardSubProgress.setTextColor(androidx.core.content.ContextCompat.getColor(contextRef.get(), getProgressTintRes(index)));
            cardSubProgress.setText(String.valueOf(topic.getCounts()[0]));
            cardSubProgressMax.setTextColor(androidx.core.content.ContextCompat.getColor(contextRef.get(), getProgressTintRes(index)));
            cardSubProgressMax.setText("/" + topic.getCounts()[1]);
            progressLabel.setText(contextRef.get().getResources().getString(courseType == 2 ? Strings.label_words : Strings.label_phrases));

            animateProgress(masteredBar, knowValue, masterPercent);
            animateProgress(practicedBar, practicedValue, practicePercent);
            animateProgress(knownBar, mastered, knownPercent);

            knownBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(contextRef.get(), getProgressDrawableRes(index)));

            String s3 = topic.getTitle() + " " + index + " " + (index % 6 + 1);

            // The done icon appears when known plus mastered reaches 1.0.
            if (masterPercent >= 1) {
                AppUtils.tintDrawable(topicDoneImage.getDrawable(), androidx.core.content.ContextCompat.getColor(contextRef.get(), getAccentColorRes(index)));
            }

            topicDoneImage.setVisibility(masterPercent >= 1 ? View.VISIBLE : View.INVISIBLE);

            // The tap is logged, then goes on to the card as the card's own tap: the listener keeps
            // the touch, so the card would not get it and the topic would not open.
            new AlphaTouchListener(cardWithSubtopics, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View v) {
                    TopicClickLogger trackHelper = new TopicClickLogger();

                    // Logs the colour slot index % 6 + 1 (1 to 6), the topic id, -1 in place of a
                    // subtopic id, the three bar targets and the item total.
                    trackHelper.onProgressClicked(contextRef.get(), index % 6 + 1, courseType, topic.getId(), -1, masterPercent, practicePercent, knownPercent, topic.getCounts()[1]);
                    return onTopicClicked(topic, index, mainRoot, v);
                }
            });
        }
    }

    /**
     * Binds one subtopic row: the -145 tutorial button, the -146 see-more button, or a regular
     * subtopic card with its lock state, progress and tap handling. When the last row is bound it
     * also sets the expandable's more-levels flag and opens it, with animation and a scroll when
     * shouldResetRecycler is true.
     */
    public final void bindSubtopicCard(View rowView, View subtopicCardView, TopicItem topic, SubtopicItem subtopic, ArrayList<SubtopicItem> subtopics, int index, int subIndex, boolean shouldResetRecycler) {

        if (subtopic.getId() == -145) { //Tutorial
            TextView rulesButton = (TextViewCustom) subtopicCardView.findViewById(Ids.tutorialRules);
            rulesButton.setText(subtopic.getTitle());

            new AlphaTouchListener(rulesButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View v) {
                    // Tutorial taps pass the course language and type together with the parent
                    // topic, this subtopic, the container index and the whole list.
                    if (callbacks != null && DashboardController.CallbackHolder.getListener(callbacks) != null)
                        DashboardController.CallbackHolder.getListener(callbacks).onSubtopicClicked(courseLanguage, courseType, topic, subtopic, index, subtopics);
                    return false;
                }
            });
        } else {
            TextViewCustom title = subtopicCardView.findViewById(Ids.subtopicTitle);
            title.setText(subtopic.getTitle());

            CardView subCard = subtopicCardView.findViewById(Ids.cardRelativeMain);
            subCard.setCardBackgroundColor(androidx.core.content.ContextCompat.getColor(contextRef.get(), getTopicColorRes(index)));
            // Locked cards lose their elevation; others keep their current value.
            subCard.setElevation(subtopic.isLocked() ? 0 : subCard.getElevation());

            if (subtopic.getId() == -146) {
                TextView seeMore = (TextViewCustom) subtopicCardView.findViewById(Ids.seeMoreBtn);
                seeMore.setText(contextRef.get().getResources().getString(isPremium ? Strings.see_more_levels_premium : Strings.see_more_levels));

                new AlphaTouchListener(seeMore, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                    @Override
                    public boolean accept(View v) {
                        // Posts DashboardEvent 10 for words courses and 11 for any other type.
                        EventBus.getDefault().post(new DashboardEvent(courseType == 2 ? 10 : 11));

                        return false;
                    }
                });
            } else {
                // Locked cards are drawn at 40% opacity with the lock icon; open ones show the
                // arrow.
                subtopicCardView.setAlpha(subtopic.isLocked() ? 0.4f : 1f);

                ImageView locked = subtopicCardView.findViewById(Ids.status_image);

                if (locked != null) {
                    locked.setImageResource(subtopic.isLocked() ? Drawables.d_locked_item_over_lvl1 : Drawables.d_arrow_item_over_lvl1);
                }

                if (courseType == 1) {
                    ProgressBar knownBar = subtopicCardView.findViewById(Ids.progressBar);
                    animateProgress(knownBar, subtopic.getProgress().getMasteredFrom(), subtopic.getProgress().getMastered());
                    String s1 = topic.getTitle() + " " + topic.getProgress().getMastered() + " " + subtopic.getTitle() + " " + subtopic.getProgress().getMastered();

                    // Rules rows show their count; letters rows leave the label as inflated.
                    if (topic.isRules()) {
                        TextViewCustom cardProgress = subtopicCardView.findViewById(Ids.cardProgress);
                        cardProgress.setText(contextRef.get().getResources().getString(Strings.rules_count, String.valueOf(subtopic.getCounts()[0])));
                    }
                } else {
                    TextView cardProgress = (TextViewCustom) subtopicCardView.findViewById(Ids.defaultCardProgress);
                    ProgressBar masteredBar = subtopicCardView.findViewById(Ids.masteredBar);
                    ProgressBar practicedBar = subtopicCardView.findViewById(Ids.practicedBar);
                    ProgressBar knownBar = subtopicCardView.findViewById(Ids.knownBar);
                    View touchView = subtopicCardView.findViewById(Ids.alphaTouchRel);

                    // Same stacking as the topic bars in bindTopicCard, using the subtopic's
                    // range; the label shows counts entry 1.
                    float mastered = subtopic.getProgress().getKnownFrom();
                    float knowValue = subtopic.getProgress().getMasteredFrom() + mastered;
                    float practicedValue = mastered + subtopic.getProgress().getPracticedFrom();

                    float knownPercent = subtopic.getProgress().getKnown();
                    float masterPercent = knownPercent + subtopic.getProgress().getMastered();
                    float practicePercent = knownPercent + subtopic.getProgress().getPracticed();

                    if (topic.getId() == 3 && subtopic.getId() == 3) {
                        String s1 = "sub: " + subtopic.getProgress().getMastered() + ", " + subtopic.getProgress().getPracticed() + " " + subtopic.getProgress().getKnown();
                    }

                    // The first subtopic of the first words topic becomes the target of
                    // showTutorialOverlay.
                    if (courseType == 2 && index == 0 && subIndex == 0) {
                        firstTopicCard = subCard;
                    }

                    cardProgress.setText(contextRef.get().getResources().getString(courseType == 2 ? Strings.words_count : Strings.phrases_count, String.valueOf(subtopic.getCounts()[1])));

                    animateProgress(masteredBar, knowValue, masterPercent);
                    animateProgress(practicedBar, practicedValue, practicePercent);
                    animateProgress(knownBar, mastered, knownPercent);
                    knownBar.setProgressDrawable(androidx.core.content.ContextCompat.getDrawable(contextRef.get(), getProgressDrawableRes(index)));

                    // This listener on the inner touch area only logs the tap; opening the
                    // subtopic is left to the listener on the card itself.
                    new AlphaTouchListener(touchView, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View v) {
                            TopicClickLogger trackHelper = new TopicClickLogger();

                            trackHelper.onProgressClicked(contextRef.get(), index % 6 + 1, courseType, topic.getId(), subtopic.getId(), masterPercent, practicePercent, knownPercent, subtopic.getCounts()[1]);
                            return false;
                        }
                    });
                }

                // A locked card gets a plain click listener that shows the locked dialog: an empty
                // or null group list picks the standard texts, otherwise the group texts, and
                // confirming posts DashboardEvent 3.
                if (subtopic.isLocked()) {
                    // Clears a touch listener that an earlier, unlocked binding of this reused
                    // view may have set.
                    subCard.setOnTouchListener(null);
                    subCard.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            boolean standardGroup = subtopic.getGroups() == null || subtopic.getGroups().isEmpty();

                            ActionDialog dialog = new ActionDialog(contextRef.get());
                            dialog.showSimple(
                                    contextRef.get().getResources().getString(standardGroup ? Strings.locked_title : Strings.locked_group_title),
                                    contextRef.get().getResources().getString(standardGroup ? Strings.locked_message : Strings.locked_group_message),
                                    contextRef.get().getResources().getString(Strings.cancel_button),
                                    contextRef.get().getResources().getString(Strings.unlock_button),
                                    true
                            );

                            dialog.setActionListeners(new ActionDialog.ActionListener() {
                                @Override
                                public boolean onConfirm() {
                                    EventBus.getDefault().post(new DashboardEvent(3));
                                    return false;
                                }

                                @Override
                                public boolean onCancel() {
                                    return false;
                                }
                            });
                        }
                    });
                } else {
                    // Clears the locked click listener that a reused view may still carry before
                    // the touch filter is attached.
                    subCard.setOnClickListener(null);

                    new AlphaTouchListener(subCard, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                        @Override
                        public boolean accept(View v) {
                            // The parent topic is saved as last opened first, so the next run
                            // reopens it through bindTopicItem.
                            AppPreferences.setLastOpenedTopic(contextRef.get(), courseLanguage, courseType, topic.getId());

                            // When the course language has changed since the last finished run,
                            // the tap goes to onLockedClicked instead of opening the subtopic.
                            if (isSameCourse(lastCourseLanguage)) {
                                if (!subtopic.isLocked()) {
                                    if (callbacks != null && DashboardController.CallbackHolder.getListener(callbacks) != null) {
                                        DashboardController.CallbackHolder.getListener(callbacks).onSubtopicClicked(courseLanguage, courseType, topic, subtopic, index, subtopics);
                                    }
                                } else {
                                    boolean standardGroup = subtopic.getGroups() == null || subtopic.getGroups().isEmpty();

                                    ActionDialog dialog = new ActionDialog(contextRef.get());
                                    dialog.showSimple(
                                            contextRef.get().getResources().getString(standardGroup ? Strings.locked_title : Strings.locked_group_title),
                                            contextRef.get().getResources().getString(standardGroup ? Strings.locked_message : Strings.locked_group_message),
                                            contextRef.get().getResources().getString(Strings.cancel_button),
                                            contextRef.get().getResources().getString(Strings.unlock_button),
                                            true
                                    );

                                    dialog.setActionListeners(new ActionDialog.ActionListener() {
                                        @Override
                                        public boolean onConfirm() {
                                            EventBus.getDefault().post(new DashboardEvent(3));
                                            return false;
                                        }

                                        @Override
                                        public boolean onCancel() {
                                            return false;
                                        }
                                    });
                                }
                            } else {
                                if (callbacks != null && DashboardController.CallbackHolder.getListener(callbacks) != null)
                                    DashboardController.CallbackHolder.getListener(callbacks).onLockedClicked();
                            }
                            return false;
                        }
                    });
                }
            }
        }

        // Runs once the last row is bound; the scan for -146 tells the expandable whether a
        // see-more row exists.
        if (subIndex == subtopics.size() - 1) {

            boolean showLessOrMore = false;

            for (int i = 0; i < subtopics.size(); i++) {
                if (subtopics.get(i).getId() == -146) {
                    showLessOrMore = true;
                }
            }

            ExpandableCardView expendableRelative = rowView.findViewById(Ids.expendableRelative);

            expendableRelative.setMoreLevelsExist(showLessOrMore);

            // A tap opens the list with animation and then scrolls to 7dp below the row's top,
            // after 200 ms for alphabet courses or on the next message-loop pass otherwise; a
            // rebuild opens it at once and leaves the scroll alone.
            if (shouldResetRecycler) {
                expendableRelative.expand();  // open it
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        savedScrollY = rowView.getTop() + AppUtils.dpToPixels(7);

                        ObjectAnimator smoothScrollAnimation = ObjectAnimator.ofInt(scrollViewRef.get(), "scrollY", savedScrollY);
                        smoothScrollAnimation.setInterpolator(new androidx.interpolator.view.animation.FastOutSlowInInterpolator());
                        smoothScrollAnimation.setDuration(400);
                        smoothScrollAnimation.start();
                    }
                }, (courseType == 1) ? 200 : 0);
            } else {
                expendableRelative.expandWithoutAnimation();
            }
        }
    }

    /**
     * Builds the subtopic items of a words or phrases topic from querySubtopics. The computed
     * progress is zeros when isExpanded is true and comes from StatsCalculator otherwise. A cached
     * subtopic with the same id supplies the first value of each pair in place of the computed
     * one. A -146 see-more item is appended after the last row when other levels hold more
     * subtopics. Any exception returns the items built so far.
     */
    public ArrayList<SubtopicItem> loadSubtopics(Context context, TopicItem cachedTopic, int id, int type, String levelKey, boolean isExpanded) {
        ArrayList<SubtopicItem> tempSubtopic = new ArrayList<>();
        try {
            if (context != null) {
                ArrayList<String[]> subtopic = querySubtopics(context, id, type, levelKey);

                if (!subtopic.isEmpty()) {
                    Resources resources = context.getResources();
                    String subtopicTXT;

                    boolean addForMoreVersion = hasExtraSubtopics(type, id);

                    for (int i = 0; i < subtopic.size(); i++) {
                        boolean isLastItem = i == (subtopic.size() - 1);

                        // Column 0 must parse as an int; a bad value throws and ends the loop
                        // through the catch.
                        int topicId = Integer.parseInt(subtopic.get(i)[0]);
                        int[] progressArray = courseMap.getKnownCountsForSubtopic(type, id, topicId, levelKey);
                        subtopicTXT = subtopic.get(i)[1];

                        // The three entries are read as mastered, practiced and known, in that
                        // order.
                        float[] range = isExpanded ? new float[3] : new StatsCalculator().getSubtopicProgress(context, courseLanguage, type, id, topicId);
                        float masterProgress = range[0];
                        float practiceProgress = range[1];
                        float knownProgress = range[2];

                        SubtopicItem currentlyExistsSubtopic = findSubtopic(cachedTopic, topicId);

                        String s2 = subtopicTXT + " " + progressArray[0] + "/" + progressArray[1];
                        CrashReporter.getInstance().setKey("ifjruiortbtr" + courseType, subtopicTXT);

                        if (currentlyExistsSubtopic != null) {
                            masterProgress = currentlyExistsSubtopic.getProgress().getMastered();
                            practiceProgress = currentlyExistsSubtopic.getProgress().getPracticed();
                            knownProgress = currentlyExistsSubtopic.getProgress().getKnown();
                        }

                        ProgressRange pr = new ProgressRange(masterProgress, range[0], practiceProgress, range[1], knownProgress, range[2]);

                        SubtopicItem item = new SubtopicItem(topicId, subtopicTXT, "", pr, progressArray);

                        tempSubtopic.add(item);

                        if (isLastItem && addForMoreVersion) {
                            int[] seeMoreCount = countSubtopics(context, courseType, id);

                            // The see-more item reuses the last row's counts, and its title
                            // carries the number of subtopics in other levels. Example: 3
                            // subtopics in the current levels and 5 in all gives 2.
                            tempSubtopic.add(new SubtopicItem(-146, resources.getString(type == 2 ? Strings.more_words_levels : Strings.more_phrases_levels, String.valueOf(seeMoreCount[1])), null, new ProgressRange(0, 0, 0, 0, 0, 0), progressArray));
                        }
                    }
                } else {
                    CrashReporter.getInstance().setKey("fdsfmsdfsd", "cursor == null");
                }
            }
        } catch (Exception ignored) {
        }

        return tempSubtopic;
    }

    /**
     * Returns [SubtopicID, title] pairs for a topic within levelKey, ordered by the subtopics'
     * OrderID and without adult subtopics when the filter is on. levelKey is pasted into an SQL IN
     * list, so it must already be in list form such as 1,2. A failure returns the rows read so far
     * or an empty list.
     */
    public final ArrayList<String[]> querySubtopics(Context context, int id, int type, String levelKey) {
        ArrayList<String[]> subtopic = new ArrayList<>();

        try {
            SqlDatabase database;

            if (type == 2) {
                database = DatabaseProvider3.getInstance(context);
            } else {
                database = PhrasesDatabase.getInstance(context);
            }

            int uiLanguage = AppUtils.getSavedLanguageId(context);
            int courseLanguage = this.courseLanguage;
            String sexQuery = settings.getAdultFilter() == 1 ? "and c.Adult != 1" : " ";
            AccessChecker phrasesOpenAccessChecker = new AccessChecker(context);

            // For an open language only subtopics backed by items translated into both the UI and
            // the course language are kept; otherwise every subtopic of the topic in these levels
            // is returned.
            boolean isLanguageOpen = phrasesOpenAccessChecker.isLanguageOpen(type, courseLanguage);
            String query;
            if (isLanguageOpen) {
                String table = type == 2 ? "Words_" : "Phrases_";
                String id_col = type == 2 ? "WordID" : "PhraseID";
                String translationTable = type == 2 ? ".WordTranslations" : ".PhraseTranslations";
                String phrasesTranslatedTable = table + uiLanguage;
                String phrasesCourseTable = table + courseLanguage;

                // prepareTable runs for both per-language tables before the query names them.
                database.prepareTable(context, phrasesTranslatedTable);
                database.prepareTable(context, phrasesCourseTable);

                // The scalar subquery is not tied to a single subtopic: it yields the first item
                // id of the whole topic and its levels that appears in both translation tables,
                // and when there is none it is NULL, so no subtopic row passes.
                query = "Select sub.SubtopicID, tr.LanguageTranslation from (Select SubtopicID from Groups where TopicID = " + id + " and LevelID in (" + levelKey + ")" +
                        " and (" +
                        "Select " + id_col + " from Presentations where PresentationID in (Select PresentationID from GroupRelations where GroupID in (Select GroupID from Groups where LevelID in (" + levelKey + ") and TopicID = " + id + ")) and " + id_col + " in (Select " + id_col + " from " + phrasesTranslatedTable + translationTable + ")" +
                        " and " + id_col + " in (Select " + id_col + " from " + phrasesCourseTable + translationTable + ")" +
                        ")" +
                        " != 0 group by SubtopicID)" +
                        " as sub Join SubtopicTranslations as tr on LanguageID = " + uiLanguage + " and sub.SubtopicID = tr.SubtopicID Join Subtopics as c on c.SubtopicID = sub.SubtopicID " + sexQuery + " order by c.OrderID";
            } else {
                query = "Select sub.SubtopicID, tr.LanguageTranslation from (Select SubtopicID from Groups where TopicID = " + id + " and LevelID in (" + levelKey + ") group by SubtopicID) as sub Join SubtopicTranslations as tr " +
                        "on LanguageID = " + uiLanguage + " and sub.SubtopicID = tr.SubtopicID " +
                        "Join Subtopics as c on c.SubtopicID = sub.SubtopicID " + sexQuery + " order by c.OrderID";
            }

            CrashReporter.getInstance().setKey("oeirhioeefdgddfr" + courseType, query);

            Cursor cursor = database.rawQuery(query);

            if (cursor != null) {
                // A closed database is treated as no rows, but the cursor is still closed.
                if (database.isOpen() && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    while (!cursor.isAfterLast()) {
                        subtopic.add(new String[]{
                                cursor.getString(0),
                                cursor.getString(1)
                        });

                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }
        } catch (Exception ignored) {
        }
        return subtopic;
    }

    /**
     * Progress for an alphabet topic: the letters total for a letters row, otherwise the value for
     * this id. The cached mastered value, when given, is the first argument; otherwise the
     * computed value is used for both.
     */
    public ProgressRange computeProgressRange(ProgressRange tempRange, int key, boolean isLetter) {
        float max = isLetter ? new StatsCalculator().getLettersProgress(contextRef.get(), courseLanguage) : new StatsCalculator().getLetterProgress(contextRef.get(), courseLanguage, key);
        float value = tempRange != null ? tempRange.getMastered() : max;
        return new ProgressRange(value, max);
    }

    /**
     * Same pattern as computeProgressRange for words and phrases, with three values from
     * getTopicProgress in mastered, practiced and known order; each cached value replaces the
     * first value of its pair.
     */
    public ProgressRange computeSubtopicProgress(ProgressRange tempRange, int id) {
        float[] range = new StatsCalculator().getTopicProgress(contextRef.get(), courseLanguage, courseType, id);
        float masterProgress = range[0];
        float practiceProgress = range[1];
        float knownProgress = range[2];

        if (tempRange != null) {
            masterProgress = tempRange.getMastered();
            practiceProgress = tempRange.getPracticed();
            knownProgress = tempRange.getKnown();
        }

        return new ProgressRange(masterProgress, range[0], practiceProgress, range[1], knownProgress, range[2]);
    }

    /**
     * Loads the full ordered id list once and keeps it in orderedTopicIds until something clears
     * it. With cache null the caller gets a copy of that list; otherwise cache comes back
     * unchanged. An empty or failed query leaves orderedTopicIds null and returns cache.
     */
    public final ArrayList<Integer> loadTopicIds(ArrayList<Integer> cache) {
        try {
            if (orderedTopicIds == null || orderedTopicIds.isEmpty()) {
                String adultMode = settings.getAdultFilter() == 1 ? "where Adult != 1" : " ";

                SqlDatabase database;
                if (courseType == 2) {
                    database = DatabaseProvider3.getInstance(contextRef.get());
                } else if (courseType == 1) {
                    database = AlphabetDatabase.getInstance(contextRef.get());
                } else {
                    database = PhrasesDatabase.getInstance(contextRef.get());
                }

                // For the alphabet the list holds the children of type 5 media with InfoN1 1 plus
                // the type 5 media with InfoN1 2, ordered by OrderID, and only the first column is
                // read; other courses list all topics by OrderID, without adult topics when the
                // filter is on.
                String query = (courseType == 1)
                        ? "Select MediaID, OrderID from Media where ParentMediaID in (Select MediaID from Media where LanguageID = " + courseLanguage + " and TypeID = 5 and infoN1 = 1 order by orderID)"
                        + " Union Select MediaID, OrderID from Media where LanguageID = " + courseLanguage + " and TypeID = 5 and infoN1 = 2 order by orderID"
                        : "Select TopicID from Topics " + adultMode + " order by OrderID";

                Cursor cursor = database.rawQuery(query);
                if (cursor != null) {
                    if (database.isOpen() && cursor.getCount() > 0) {
                        orderedTopicIds = new ArrayList<>();
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            orderedTopicIds.add(cursor.getInt(0));
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }
            }
            if (cache == null && orderedTopicIds != null) {
                return new ArrayList<>(orderedTopicIds);
            }
        } catch (Exception ignored) {
        }

        return cache;
    }

    /**
     * Mutable box for the listener, reached through static helpers; setListener returns the
     * listener it stored.
     */
    public static class CallbackHolder {
        public DashboardListener listener;

        public static DashboardListener getListener(CallbackHolder holder) {
            return holder.listener;
        }

        public static DashboardListener setListener(CallbackHolder holder, DashboardListener dashListener) {
            holder.listener = dashListener;

            return dashListener;
        }

    }

    public final DashboardController.CallbackHolder getOrCreateCallbacks() {
        if (callbacks != null) return callbacks;
        return callbacks = new CallbackHolder();
    }

    /**
     * Position of the id in the full ordered list, which is also the container slot of its card; 0
     * for an unknown id or a missing list. The Integer elements are unboxed, so ids compare by
     * value.
     */
    public final int findTopicIndex(int key) {
        if (orderedTopicIds != null) {
            for (int i = 0; i < orderedTopicIds.size(); i++) {
                if (orderedTopicIds.get(i) == key) return i;
            }
        }

        return 0;
    }

    /**
     * Looks up the previous run's topic by id; null when there is no cache or no match.
     */
    public final TopicItem findTopic(int key) {
        if (cachedTopics != null && !cachedTopics.isEmpty()) {
            for (TopicItem match : cachedTopics) {
                if (match.getId() == key) return match;
            }
        }

        return null;
    }

    public final SubtopicItem findSubtopic(TopicItem topicItem, int key) {
        if (topicItem != null && topicItem.getSubtopics() != null) {
            for (SubtopicItem sub : topicItem.getSubtopics()) {
                if (sub.getId() == key) return sub;
            }
        }

        return null;
    }

    /**
     * Card slot: 1 first, 2 middle, 3 last, and 5 for the single id of a full alphabet rebuild.
     * Example: with 4 ordered ids the third gives 2 and the fourth 3; a list of one id gives 1
     * because the first-position test wins. Unknown ids give 1.
     */
    public final int getSlotType(int topicId) {
        if (courseType == 1 && fullRebuild && topicIds.size() == 1) {
            return 5;
        }
        for (int i = 0; i < orderedTopicIds.size(); i++) {
            if (orderedTopicIds.get(i) == topicId) {
                return i != 0 ? i == orderedTopicIds.size() - 1 ? 3 : 2 : 1;
            }
        }
        return 1;
    }

    /**
     * Tells whether the card at this container index must be drawn again. It returns true unless
     * the languages and level key match the last finished run, the cached topic at the same index
     * has the same id, both titles exist, and the compared values match. For the alphabet that is
     * the mastered value, plus the last subtopic's lock state at index 0 (or 1 with a priority
     * language). For other courses it is order, both counts, title and all three progress values.
     */
    public final boolean isTopicChanged(int position, TopicItem topicItem) {
        boolean changed = true;

        if (courseLanguage == lastCourseLanguage && uiLanguage == lastUiLanguage && levelKey.equalsIgnoreCase(lastLevelKey) && cachedTopics != null && position < cachedTopics.size()) {
            TopicItem cacheTopic = cachedTopics.get(position);

            if (cacheTopic != null && cacheTopic.getProgress() != null && topicItem != null && cacheTopic.getId() == topicItem.getId() && cacheTopic.getTitle() != null && topicItem.getTitle() != null) {
                if (courseType == 1) {
                    if (position == 0 || (AppUtils.isPriorityLanguage(contextRef.get()) && position == 1)) {
                        if (cacheTopic.getProgress().getMastered() == topicItem.getProgress().getMastered() && (cacheTopic.getSubtopics() == null || cacheTopic.getSubtopics().isEmpty() || topicItem.getSubtopics() == null || topicItem.getSubtopics().isEmpty() || cacheTopic.getSubtopics().get(cacheTopic.getSubtopics().size() - 1).isLocked() == topicItem.getSubtopics().get(topicItem.getSubtopics().size() - 1).isLocked())) {
                            changed = false;
                        }
                    } else {
                        // For later alphabet rows a missing progress falls back to comparing
                        // titles.
                        if (topicItem.getProgress() == null) {
                            changed = !cacheTopic.getTitle().equalsIgnoreCase(topicItem.getTitle());
                        } else {
                            changed = cacheTopic.getProgress().getMastered() != topicItem.getProgress().getMastered();
                        }
                    }
                } else {
                    String s2 = cacheTopic.getCounts()[0] + " " + topicItem.getCounts()[0] + " | " + cacheTopic.getCounts()[1] + " " + topicItem.getCounts()[1];
                    if (cacheTopic.getOrder() == topicItem.getOrder() && cacheTopic.getCounts()[0] == topicItem.getCounts()[0] && cacheTopic.getCounts()[1] == topicItem.getCounts()[1] && cacheTopic.getTitle().equalsIgnoreCase(topicItem.getTitle()) && cacheTopic.getProgress().getMastered() == topicItem.getProgress().getMastered() && cacheTopic.getProgress().getPracticed() == topicItem.getProgress().getPracticed() && cacheTopic.getProgress().getKnown() == topicItem.getProgress().getKnown()) {
                        changed = false;
                    }
                }
            }
        }

        return changed;
    }

    /**
     * Posts one step of the display chain: key is the slot type, position the container index, and
     * tag the index into topicIds and visibleTopics that loadTopicAt advances from. Called on the
     * UI thread, runOnUiThread runs the step at once, so unchanged cards advance without returning
     * to the message loop.
     */
    public final void showTopicOnUi(int key, int position, int tag, TopicItem topic) {
        ((Activity) contextRef.get()).runOnUiThread(new Runnable() {
                                                        // Captured when the step is created; run compares it
                                                        // with the field to drop steps of a replaced run.
                                                        final GenerateThread owner = generateThread;

                                                        public final void onTopicShown(int key, int position, TopicItem topic, int tag) {
                                                            if (callbacks != null && CallbackHolder.getListener(callbacks) != null)
                                                                CallbackHolder.getListener(callbacks).onTopicLoaded(key, position, topic);
                                                            // Advances only while this step's run is still the
                                                            // current one.
                                                            if (advancePending && owner == generateThread) {
                                                                loadTopicAt(tag + 1);
                                                            }
                                                        }

                                                        @Override
                                                        public void run() {
                                                            if (owner != generateThread) return;
                                                            boolean loadedOK = isTopicChanged(position, topic);

                                                            CrashReporter.getInstance().setKey("fliherveuiklvrev" + courseType, loadedOK + " " + topic.getId());

                                                            if (loadedOK) {
                                                                // Set before showTopicAsync because an in-place
                                                                // rebind calls the done callback synchronously, and
                                                                // onTopicShown reads the flag.
                                                                advancePending = true;
                                                                showTopicAsync(key, position, topic, () -> onTopicShown(key, position, topic, tag));

                                                                // The first card restores the saved scroll offset
                                                                // straight away.
                                                                if (key == 1 && savedScrollY > 0)
                                                                    smoothScrollTo(savedScrollY);

                                                            } else loadTopicAt(tag + 1);
                                                        }
                                                    }
        );
    }

    /**
     * Puts the card for this slot into the container. It rebinds an existing child in place, or
     * removes it and inflates a fresh layout when the child is missing or unsuitable. Inflation is
     * asynchronous, and its callback inserts the view at the slot and binds it.
     */
    public final void showTopicAsync(int key, int position, TopicItem topicItem, DoneCallback callback) {
        if (containerRef != null && topicItem != null && viewInflater != null) {
            boolean screenExtraCheck = false;

            if (containerRef.get().getChildAt(position) != null) {
                // A last-slot card is replaced when more children follow it in the container.
                if (key == 3) {
                    screenExtraCheck = containerRef.get().getChildCount() > position + 1;
                }

                // An alphabet child whose tag is not "rules" or "letters" plus the course language
                // is replaced. Example: in course language 3 a child tagged letters3 is replaced
                // when the slot now holds a rules topic.
                if (!screenExtraCheck && courseType == 1 && containerRef.get().getChildAt(position).getTag() != null) {
                    screenExtraCheck = !(String.valueOf(containerRef.get().getChildAt(position).getTag()).equalsIgnoreCase((topicItem.isRules() ? "rules" : "letters") + courseLanguage));
                }
            }

            if (containerRef.get().getChildAt(position) == null || screenExtraCheck) {
                if (containerRef.get().getChildAt(position) != null) {
                    containerRef.get().removeViewAt(position);
                }

                if (courseType == 1) {
                    if (topicItem.getId() == -145) {
                        viewInflater.inflate(Layouts.adapter_fragment_phrases, null, (bottomSheet, resourceId, inflater) -> onTutorialInserted(position, topicItem, key, callback, bottomSheet, resourceId, inflater));
                    } else {
                        viewInflater.inflate(Layouts.adapter_fragment_phrases, null, (wordPracticeBottomSheet, resourceId, root) -> onRulesInserted(topicItem, position, key, callback, wordPracticeBottomSheet, resourceId, root));
                    }
                } else {
                    viewInflater.inflate(Layouts.adapter_fragment_wordponics, null, (view, resourceId, parent) -> onWordsInserted(position, topicItem, key, callback, view, resourceId, parent));
                }
            } else {
                String s1 = position + " " + topicItem.getTitle() + " update";
                bindTopicItem(containerRef.get().getChildAt(position), key, position, topicItem, callback);
            }
        }
    }

    /**
     * Continues the chain at this index of topicIds and visibleTopics. Past the end the run is
     * finished: the current languages and level key become the last ones, and onGenerationFinished
     * receives visibleCount.
     */
    public final void loadTopicAt(int position) {
        ArrayList<Integer> ids = this.topicIds;
        if (ids != null && !ids.isEmpty() && position >= 0 && position < topicIds.size() && position < visibleTopics.size()) {
            TopicItem topic = visibleTopics.get(position);
            // topicIds and visibleTopics line up by index after publishTopics, so this id belongs
            // to topic.
            int topicId = topicIds.get(position);
            int index = findTopicIndex(topicId);
            int slotType = getSlotType(topicId);
            CrashReporter.getInstance().setKey("rnoeivneokrvev" + courseType,
                    topicIds.size() + " " + orderedTopicIds.size() + " " + topicId + " " + index + " " + position + " " + slotType + " " + visibleTopics.size());
            showTopicOnUi(slotType, index, position, topic);
        } else {
            // Only here do the last values change, so isTopicChanged and isSameCourse keep
            // referring to the previous run until a chain completes.
            lastCourseLanguage = courseLanguage;
            lastUiLanguage = uiLanguage;
            lastLevelKey = levelKey;
            CrashReporter.getInstance().setKey("jrenioregtrekv", "end generate dashboard course: " + courseLanguage + ", app:" + courseType);
            if (callbacks != null && CallbackHolder.getListener(callbacks) != null) {
                CallbackHolder.getListener(callbacks).onGenerationFinished(visibleCount);
            }
        }
    }

    /**
     * Jumps to targetY through a zero-length animation; skipped only while the alphabet challenge
     * exists and is active.
     */
    public final void smoothScrollTo(int targetY) {
        if (!AppUtils.hasChallengeAlphabet(contextRef.get()) || !new ChallengeRepository().isChallengeActive(contextRef.get())) {
            ValueAnimator animator = ValueAnimator.ofInt(scrollViewRef.get().getScrollY(), targetY);

            animator.setDuration(0);
            animator.setInterpolator(new AccelerateDecelerateInterpolator());
            DashboardController rs = this;
            animator.addUpdateListener(animation -> rs.onScrollAnimationUpdate(animation));
            animator.start();
        }
    }

    /**
     * Inserts at the slot, or appends when the slot is past the end. Example: with 3 children,
     * position 5 appends at index 3.
     */
    public final void insertViewAt(View view, int position) {
        if (position < containerRef.get().getChildCount()) {
            containerRef.get().addView(view, position);
        } else {
            containerRef.get().addView(view);
        }
    }

    /**
     * Without premium, items lock at index 10 and above when the first argument is true and at 4
     * and above otherwise. loadAlphabetSubtopics passes !lettersRow, so letters rows lock from the
     * fifth item and rules rows from the eleventh; premium locks nothing.
     */
    public final boolean isLocked(boolean isLetterType, int position) {
        return ((isLetterType && position >= 10) || (!isLetterType && position >= 4)) && !isPremium;
    }

    /**
     * True when the saved course language equals the argument and the level key is the one of the
     * last finished run; callers pass lastCourseLanguage.
     */
    public final boolean isSameCourse(int newCourseLanguage) {
        return AppUtils.getLanguageId(contextRef.get()) == newCourseLanguage && levelKey.equalsIgnoreCase(lastLevelKey);
    }

    /**
     * Handles a topic card tap. Within the same course it notifies the listener and, except for
     * the -145 tutorial topic, stores the topic as last opened and toggles its subtopic list.
     * Otherwise it reports onLockedClicked. It returns false on both paths.
     */
    public final boolean onTopicClicked(TopicItem topicItem, int position, final View rowView, View cardRoot) {
        if (isSameCourse(lastCourseLanguage)) {
            if (callbacks != null && CallbackHolder.getListener(callbacks) != null)
                CallbackHolder.getListener(callbacks).onTopicClicked(courseLanguage, courseType, topicItem, position);

            if (topicItem.getId() != -145) {
                AppPreferences.setLastOpenedTopic(contextRef.get(), courseLanguage, courseType, topicItem.getId());

                String s1 = "isExpanded: " + topicItem.isExpanded();

                ExpandableCardView expendableRelative = rowView.findViewById(Ids.expendableRelative);

                if (expendableRelative != null) {
                    String s2 = "expendableRelative.isExpanded: " + expendableRelative.isExpanded();

                    // The scroll is scheduled only when opening a collapsed card, 200 ms later for
                    // alphabet courses; closing leaves the scroll position alone.
                    if (!expendableRelative.isExpanded())
                        new Handler().postDelayed(new ScrollToViewRunnable(this, rowView), (courseType == 1) ? 200 : 0);
                }

                // Passing true makes populateSubtopics collapse an open list instead of rebuilding
                // it.
                populateSubtopics(rowView, topicItem, position, true);
            }
        } else {
            if (callbacks != null && CallbackHolder.getListener(callbacks) != null)
                CallbackHolder.getListener(callbacks).onLockedClicked();
        }
        return false;
    }

    /**
     * Toggles or fills a topic's subtopic list. On a tap an open list is collapsed and nothing
     * else happens. Otherwise the list is loaded again, the expandable and its holder are rebuilt
     * when the row count differs, and each row is reused when its tag matches or else inflated and
     * bound asynchronously.
     */
    public final void populateSubtopics(View rowView, TopicItem item, int position, boolean shouldResetRecycler) {
        int id = item.getId();
        LinearLayout root = rowView.findViewById(Ids.defaultExpendableHolder);
        ExpandableCardView expandableCard = rowView.findViewById(Ids.expendableRelative);
        LinearLayout baseSubView = rowView.findViewById(Ids.defaultHolderLL);

        if (shouldResetRecycler && expandableCard != null && expandableCard.isExpanded()) {
            expandableCard.collapse();
            item.setExpanded(false);
            return;
        }

        item.setExpanded(true);

        // Alphabet rules topics load rules rows and all other alphabet topics letters rows; the
        // previous run's topic supplies the cached progress.
        ArrayList<SubtopicItem> subtopics = (courseType == 1) ? loadAlphabetSubtopics(contextRef.get(), findTopic(item.getId()), id, !item.isRules()) : loadSubtopics(contextRef.get(), findTopic(item.getId()), id, courseType, levelKey, false);
        item.setSubtopics(subtopics);

        String s1 = position + " " + item.getTitle() + " " + (baseSubView != null ? baseSubView.getChildCount() : 0) + " " + item.getOrder();
        // A holder with a different row count is replaced, so old rows never mix with new ones;
        // resetCollapsed is called only when there was no holder before.
        if (expandableCard == null || baseSubView == null || baseSubView.getChildCount() != subtopics.size()) { //ne postoji level root
            root.removeAllViews();

            String s2 = position + " " + item.getTitle() + " addView";
            expandableCard = new ExpandableCardView(contextRef.get());
            expandableCard.setId(Ids.expendableRelative);
            root.addView(expandableCard, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            if (baseSubView == null) expandableCard.resetCollapsed();
            baseSubView = new LinearLayout(contextRef.get());
            baseSubView.setId(Ids.defaultHolderLL);
            baseSubView.setOrientation(LinearLayout.VERTICAL);
            expandableCard.addView(baseSubView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        final LinearLayout holder = baseSubView;
        for (int i = 0; i < subtopics.size(); i++) {
            SubtopicItem subtopic = subtopics.get(i);
            final int subIndex = i;
            String tag;
            boolean isTutorial = subtopic.getId() == -145;

            if (courseType == 1) {
                if (isTutorial) {
                    //Tutorial
                    tag = "tutorial_view";
                } else {
                    tag = item.isRules() ? "rule_view" : "abc_view";
                }
            } else {
                // Words and phrases rows use wp_view, and the -146 item uses more_view.
                tag = subtopic.getId() == -146 ? "more_view" : "wp_view";
            }
            // The tag records which layout a child came from, so a child is reused only when it
            // fits this subtopic's kind.
            if (holder.getChildAt(i) == null || !String.valueOf(holder.getChildAt(i).getTag()).equalsIgnoreCase(tag)) {
                viewInflater.inflate((courseType == 1) ? isTutorial ? Layouts.adapter_subtopic_tutorials : item.isRules() ? Layouts.adapter_subtopic_rules : Layouts.adapter_subtopic_abc : (subtopic.getId() == -146) ? Layouts.adapter_subtopic_more : Layouts.adapter_subtopic_phph, null,
                        (view, resourceId, parent) -> bindSubtopicRow(tag, isTutorial, subtopic, holder, subIndex, rowView, item, subtopics, position, shouldResetRecycler, view, resourceId, parent));
            } else {
                bindSubtopicCard(rowView, holder.getChildAt(i), item, subtopic, subtopics, position, i, shouldResetRecycler);
            }
        }
    }

    /**
     * Update step for smoothScrollTo; it does nothing once the scroll view is gone.
     */
    public final void onScrollAnimationUpdate(ValueAnimator animation) {
        int scrollY = (int) animation.getAnimatedValue();
        if (scrollViewRef.get() != null)
            scrollViewRef.get().scrollTo(0, scrollY);
    }

    /**
     * Waits for the next layout pass, removes itself, then records the row's top plus 7dp as the
     * scroll target and the container index as pending. The last card scrolls at once, since no
     * later card binding would call autoScrollToIndex past it.
     */
    public final void scrollToTopicOnLayout(View bottomSheet, int position) {
        bottomSheet.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                bottomSheet.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                savedScrollY = bottomSheet.getTop() + AppUtils.dpToPixels(7);
                pendingScrollIndex = position;
                if (orderedTopicIds != null && !orderedTopicIds.isEmpty() && pendingScrollIndex >= 0 && pendingScrollIndex == orderedTopicIds.size() - 1) {
                    autoScrollToIndex(orderedTopicIds.size() - 1);
                }
            }
        });
    }

    /**
     * Tutorial, words and rules or letters views each get a tag before insertion; showTopicAsync
     * compares the alphabet tags later to decide whether a view can be reused.
     */
    public final void onTutorialInserted(int position, TopicItem topicItem, int key, DoneCallback callback, View bottomSheet, int resourceId, ViewGroup inflater) {
        bottomSheet.setTag("tutorial" + courseLanguage);
        String s1 = position + " " + topicItem.getTitle() + " insertItem";
        insertViewAt(bottomSheet, position);
        bindTopicItem(bottomSheet, key, position, topicItem, callback);
    }

    public final void onWordsInserted(int position, TopicItem topicItem, int key, DoneCallback callback, View bottomSheet, int resourceId, ViewGroup inflater) {
        bottomSheet.setTag("wp");
        String s1 = position + " " + topicItem.getTitle() + " insertItem";
        insertViewAt(bottomSheet, position);
        bindTopicItem(bottomSheet, key, position, topicItem, callback);
    }

    public final void onRulesInserted(TopicItem topicItem, int position, int key, DoneCallback callback, View bottomSheet, int resourceId, ViewGroup inflater) {
        // Example: a rules topic in course language 3 is tagged rules3.
        bottomSheet.setTag((topicItem.isRules() ? "rules" : "letters") + courseLanguage);
        String s1 = position + " " + topicItem.getTitle() + " insertItem";
        insertViewAt(bottomSheet, position);
        bindTopicItem(bottomSheet, key, position, topicItem, callback);
    }

    /**
     * Maps a container index to one of six accent colours by index % 6 + 1. Example: index 7 gives
     * 2, while a negative index such as -1 gives 0 and falls to the default.
     */
    public final int getProgressTintRes(int localPosition) {
        switch (localPosition % 6 + 1) {
            case 1:
                return Colors.topic_accent_1;
            case 2:
                return Colors.topic_accent_2;
            case 3:
                return Colors.topic_accent_3;
            case 4:
                return Colors.topic_accent_4;
            case 5:
                return Colors.topic_accent_5;
            case 6:
                return Colors.topic_accent_6;
            default:
                return Colors.topic_accent_1;
        }
    }

    /**
     * Card colour, using the same six-step cycle as getProgressTintRes.
     */
    public final int getTopicColorRes(int localPosition) {
        switch (localPosition % 6 + 1) {
            case 1:
                return Colors.topic_card_1;
            case 2:
                return Colors.topic_card_2;
            case 3:
                return Colors.topic_card_3;
            case 4:
                return Colors.topic_card_4;
            case 5:
                return Colors.topic_card_5;
            case 6:
                return Colors.topic_card_6;
            default:
                return Colors.topic_card_1;
        }
    }

    /**
     * Accent colour for the done icon, using the same six-step cycle.
     */
    public final int getAccentColorRes(int position) {
        switch (position % 6 + 1) {
            case 1:
                return Colors.topic_accent_1;
            case 2:
                return Colors.topic_accent_2;
            case 3:
                return Colors.topic_accent_3;
            case 4:
                return Colors.topic_accent_4;
            case 5:
                return Colors.topic_accent_5;
            case 6:
                return Colors.topic_accent_6;
            default:
                return Colors.topic_accent_1;
        }
    }

    /**
     * Icon for an alphabet topic: letters rows get a fixed icon, course language 3 a
     * language-specific name with no fallback, and others d_abc_top_ plus the key, or d_abc_top_0
     * when the lookup returns 0. Example: key 12 looks up d_abc_top_12.
     */
    public final int getTopicIconRes(int key, boolean isAlphabetRow) {
        if (isAlphabetRow) return Drawables.d_abc_top_14;
        if (courseLanguage == 3)
            return AppUtils.getDrawableId(contextRef.get(), "d_abc_top_" + courseLanguage + "_" + key);
        int resId = AppUtils.getDrawableId(contextRef.get(), "d_abc_top_" + key);
        return resId == 0 ? Drawables.d_abc_top_0 : resId;
    }

    /**
     * Progress drawable for the known bar, cycling through six by index % 6 + 1.
     */
    public final int getProgressDrawableRes(int localPosition) {
        switch (localPosition % 6 + 1) {
            case 1:
                return Drawables.custom_progress_phrases_1;
            case 2:
                return Drawables.custom_progress_phrases_2;
            case 3:
                return Drawables.custom_progress_phrases_3;
            case 4:
                return Drawables.custom_progress_phrases_4;
            case 5:
                return Drawables.custom_progress_phrases_5;
            case 6:
                return Drawables.custom_progress_phrases_6;
            default:
                return Drawables.custom_progress_phrases_1;
        }
    }

    /**
     * Header image by course type: a fixed one for the alphabet, a name built from the key for
     * words and phrases, and an empty drawable for any other type. Example: type 3 with key 8
     * looks up d_ph_top_8.
     */
    public final int getTopBackgroundRes(int type, int key) {
        switch (type) {
            case 1:
                return Drawables.d_abc_top_alphabet;
            case 2:
                return AppUtils.getDrawableId2(contextRef.get(), "d_words_top_" + key);
            case 3:
                return AppUtils.getDrawableId2(contextRef.get(), "d_ph_top_" + key);
            default:
                return Drawables.d_empty;
        }
    }

    /**
     * Inflation callback for one subtopic row. It tags the row and gives it a fixed height of 65dp
     * for the tutorial, 132dp for see-more or 92dp otherwise. It then puts the row at its index,
     * replacing any child there, and binds it. The isExpanded parameter carries
     * shouldResetRecycler.
     */
    public final void bindSubtopicRow(final String tag, final boolean isTutorial, final SubtopicItem subtopicItem, LinearLayout parent, int index, View mainRootView, TopicItem topicItem, ArrayList<SubtopicItem> subtopics, int position, boolean isExpanded, View rowView, int resourceId, ViewGroup inflater) {
        rowView.setTag(tag);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AppUtils.dpToPixels(isTutorial ? 65 : (subtopicItem.getId() == -146) ? 132 : 92));

        if (parent.getChildAt(index) != null)
            parent.removeViewAt(index);

        parent.addView(rowView, index, layoutParams);

        bindSubtopicCard(mainRootView, rowView, topicItem, subtopicItem, subtopics, position, index, isExpanded);
    }

    /**
     * Animates a bar over 360 ms between two fractions scaled by 1000, and ProgressBar clamps
     * values outside its range. Example: 0.25 to 0.6 runs from 250 to 600.
     */
    public final void animateProgress(ProgressBar bar, float current, float target) {
        ValueAnimator va = ValueAnimator.ofInt((int) (current * 1000), (int) (target * 1000));
        int mDuration = 360;
        va.setDuration(mDuration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int animProgress = (Integer) animation.getAnimatedValue();
                bar.setProgress(animProgress);
            }
        });
        va.start();
    }


    /**
     * Builds the subtopic rows of an alphabet topic. A letters row gets a leading tutorial item
     * (-145) and one item per letter, titled from the linked Media row; a rules row gets one item
     * per type 9 child. Rows seen before start their bars at their cached mastered value, new ones
     * at 0, and rows past the free limit are locked. Any exception returns what was built so far.
     */
    public ArrayList<SubtopicItem> loadAlphabetSubtopics(Context context, TopicItem topicItem, int parentID, boolean lettersRow) {
        ArrayList<SubtopicItem> tempRules = new ArrayList<>();

        try {
            SqlDatabase database = AlphabetDatabase.getInstance(context);

            if (lettersRow)
                tempRules.add(new SubtopicItem(-145, context.getResources().getString(Strings.tutorial_title), null, null, null, false));

            int typeId = lettersRow ? 7 : 9;
            String query = lettersRow ? "Select t.MediaID, l.InfoS1, l.InfoS2 from (Select * from Media where LanguageID = " + courseLanguage + " and TypeID = 7 and ParentMediaID = " + parentID + " order by OrderID ASC) as t Join Media as l on l.MediaId = t.InfoN2"
                    : "Select MediaID, InfoS1, InfoS2 from Media where LanguageID = " + courseLanguage + " and TypeID = " + typeId + " and ParentMediaID = " + parentID + " order by OrderID ASC";

            CrashReporter.getInstance().setKey("gfegrdsfsdeger", "Alphabet Subtopic query: " + query);

            ArrayList<String[]> subtopic = new ArrayList<>();

            Cursor cursor = database.rawQuery(query);

            if (cursor != null) {
                if (database.isOpen() && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        subtopic.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});

                        cursor.moveToNext();
                    }
                }

                cursor.close();
            }

            if (!subtopic.isEmpty()) {
                StatsCalculator statsCalculator = new StatsCalculator();
                for (int i = 0; i < subtopic.size(); i++) {

                    int topicId = Integer.parseInt(subtopic.get(i)[0]);
                    String title = subtopic.get(i)[1];
                    String parenthesis = subtopic.get(i)[2];

                    // InfoS2, when present, is appended to the title with no separator.
                    if (parenthesis != null) title = title + parenthesis;

                    float maxValue = lettersRow ? statsCalculator.getLetterProgress(context, courseLanguage, topicId) : statsCalculator.getRuleProgress(context, courseLanguage, parentID, topicId);
                    SubtopicItem currentlyExistsSubtopic = findSubtopic(topicItem, topicId);
                    float value = currentlyExistsSubtopic != null ? currentlyExistsSubtopic.getProgress().getMastered() : 0f;
                    ProgressRange range = new ProgressRange(value, maxValue);
                    // The index counts database rows only, so the leading tutorial item does not
                    // shift the lock limit.
                    boolean isLocked = isLocked(!lettersRow, i);

                    // Rules rows get the fixed counts {1, 1}.
                    int[] countArray = lettersRow ? courseMap.countMediaItems(topicId) : new int[]{1, 1};

                    tempRules.add(new SubtopicItem(topicId, title, null, range, countArray, isLocked));
                }
            }
        } catch (Exception ignored) {
        }

        return tempRules;
    }

    /**
     * Returns {subtopics in the current levels, all subtopics of the course language's levels
     * minus the first}. Example: 3 of 5 gives {3, 2}. A null second cursor leaves 0, and any
     * failure returns what was set so far.
     */
    public final int[] countSubtopics(Context context, int type, int id) {
        int[] result = new int[2];
        try {
            // levelKey goes into an IN list here too, so it needs the same list form as in
            // querySubtopics.
            String query = "Select SubtopicID from Groups where TopicID = " + id + " and LevelID in(" + levelKey + ")" + " group by SubtopicID";
            String query2 = "Select SubtopicID from Groups where TopicID = " + id + " and LevelID in (Select LevelID from Category where LanguageID = " + courseLanguage + ") group by SubtopicID";

            SqlDatabase db = (type == 2) ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
            Cursor c1 = db.rawQuery(query);
            if (c1 != null) {
                result[0] = c1.getCount();
                c1.close();
            }
            Cursor c2 = db.rawQuery(query2);
            if (c2 != null) {
                result[1] = c2.getCount();
                c2.close();
                result[1] -= result[0];
            }
        } catch (Exception ignored) {
        }
        return result;
    }
}
