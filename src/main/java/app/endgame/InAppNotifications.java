/*
 * Decides, stores and serves in-app notifications. Each check method reads learning progress,
 * purchases, settings or counters, asks checkEligibility whether a notification id may be created
 * again, and then upserts one row per id and language into the Notifications table through
 * saveNotification. On the display side, countNotifications and getNotifications select unread
 * rows that are due (buildQuery) and filter them with shouldShow. Their text comes from the row
 * itself, from string resources, or from a JSON file downloaded from Firebase Storage into
 * files/inappnotifications. Per-user SharedPreferences hold one-shot flags, per-id "don't show"
 * switches, the session a next-session row was created in, daily speech counters and download
 * timestamps. In the whenShow column, 0 means show now, 1 means show from a later session, and any
 * other value is a due time in milliseconds.
 */
package app.endgame;

import org.greenrobot.eventbus.EventBus;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageMetadata;
import com.google.firebase.storage.StorageReference;

import app.challenge.ChallengeRepository;
import crash.CrashReporter;
import database.DatabaseProvider2;
import database.SqlDatabase;
import events.DashboardEvent;
import app.integrity.ConfigLoader;
import app.integrity.VideoTutorialManager;
import com.norvotix.utils.BillingManager;
import app.dashboard4.CourseStats;
import app.dashboard4.HintStore;
import app.dashboard4.StatsCalculator;
import messages.InAppMessage;
import app.data.models.CategoryGroup;
import app.data.models.QuizResult;
import app.data.models.SubtopicItem;
import app.data.models.TopicItem;
import com.norvotix.R;
import app.dashboard.tasks.TopicLoaderTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

/******************************************************************************************************************************
 * InAppNotifications - class to handle with in app notification
 * - checkAll - check all notification which can created
 * - createDelayedNotification, createTimedNotification, createNotificationNow,
 * createReviewNotification - create different type on notification
 * - getNotifications - get all notification which not showed and not readed
 * - checkEligibility - check is notification can appear
 * - fetchNotificationsFromStorage - download file with notifications
 * - getTitle, getMessageText, getButtonLabels - get notification data for specific id
 * - markAsRead - mark notification as readed
 * - removeNotificationFor - remove notification or mark as readed(depend of type)
 * - recordSpeechUse - check/ update quantity of using speech in a day and create notification
 *******************************************************************************************************************************/

public class InAppNotifications {
    /**
     * Base name of the per-user preference file. getPreferences appends an underscore and the
     * first 14 characters of the user key, so every user gets separate flags and counters.
     */
    public final String prefsName = "inAppNot";
    //notification file should be saved to /files/inappnotifications/ folder
    public final String timestampKeyPrefix = "timestamp_";
    /**
     * Prefix of the per-id switch read by isDontShow. Once it is set, checkEligibility and
     * shouldShow both reject that id.
     */
    public final String dontShowKeyPrefix = "dontshow_";
    /**
     * Prefix of one-shot flags keyed by notification id, language and section, unit or subtopic. A
     * missing key reads as true, and each check writes false as soon as it acts, so the same item
     * triggers that id only once.
     */
    public final String reviewKeyPrefix = "review_";
    /**
     * Prefix of the app session id saved when a row is stored with whenShow 1; shouldShow compares
     * it with the current session.
     */
    public final String createdSessionKeyPrefix = "created_session_";
    /**
     * Prefix of the daily speech counter; recordSpeechUse appends the day index, so each day
     * starts again from 0.
     */
    public final String speechCountKeyPrefix = "speech_count_";

    /**
     * Static bridge so listeners that only hold a reference to an instance can start
     * downloadIfNewer on it. The language id string names both the local file and its timestamp
     * key.
     */
    public static void runDownloadIfNewer(InAppNotifications outer,
                                          Context context,
                                          StorageReference storageRef,
                                          StorageMetadata metadata,
                                          String savedLangId) {
        outer.downloadIfNewer(context, storageRef, metadata, savedLangId);
    }

    /**
     * Runs the creation checks in a fixed order. The unit-based checks start at unit flag 2 and
     * fall back to 3 on their own. An exception from any check ends the run inside the empty
     * catch, so the checks after it are skipped for this call.
     */
    public void checkAll(Context context)
    {
        if(context == null)
            return;
        try {
            checkTestNotifications(context, 2);

            checkSessionsNotification(context);

            scheduleReview16(context);

            checkReview17(context);

            checkExerciseNotification(context, 2);

            checkReviewsAndProgress(context, 2);

            checkTotalProgress(context);

            checkRenewal48(context);

            checkNotification47(context);

            checkNotification52(context);

            //30 days
            checkReturnAfterAbsence(context, 30L * 24 * 60 * 60 * 1000);

        }catch (Exception e){}
    }

    //create notification when lesson completed;
    public final void checkExerciseNotification(Context context, int unitFlag)
    {
        // Counts answers over section items of type 4 for the unit flag. With no answers under
        // flag 2, it runs once more for flag 3; flag 3 does not recurse again, so the depth is at
        // most two.
        if(context == null)
            return;

        int langId = AppUtils.getLanguageId(context);
        if(checkEligibility(context, langId, 19))
        {
            // A total of 5 or more upserts id 19, due 86,400,000 ms (one day) after today's millis
            // value. A total of 0 removes the row for this language. Totals of 1 to 4 leave any
            // existing row as it is.
            int lessonsCompleted = 0;
            TopicLoaderTask task = new TopicLoaderTask(context, BillingManager.getInstance(context).isLanguageLocked(langId));
            ArrayList lessonsItems = task.getSectionItems(context, langId, unitFlag, 4);
            if(lessonsItems != null && !lessonsItems.isEmpty())
            {
                for(int i = 0; i < lessonsItems.size(); i++) {
                    // Items are cast to QuizResult, and each adds the size of its answers list.
                    // Items with 2, 0 and 4 answers give 6, which creates the notification.
                    lessonsCompleted += ((QuizResult) lessonsItems.get(i)).getAnswers().size();
                }
            }
            //create notification when 5 lessons completed
            if(lessonsCompleted >= 5)
                createReviewNotification(context, 19, unitFlag, AppUtils.getTodayMillis() + 86400000L);
            else if(lessonsCompleted == 0)
                removeNotificationFor(context, 19, langId);

            //no any lesson
            if(unitFlag == 2 && lessonsCompleted == 0 )
                checkExerciseNotification(context, 3);
        }
    }


    /**
     * Failure listener for the metadata request of the saved-language file. It asks for the file
     * named 16 under the same storage root and, if that exists, downloads it through the usual
     * newer-than-saved check.
     */
    public static class FallbackLoader implements com.google.android.gms.tasks.OnFailureListener {
        public final InAppNotifications outer; // reference to the outer InAppNotifications instance
        /**
         * Storage root; the fallback path is resolved against it, not against the file that
         * failed.
         */
        public final StorageReference primaryRef;
        public final Context context;
        public final StorageReference fallbackRef;

        public FallbackLoader(InAppNotifications outer, StorageReference primaryRef, Context context, StorageReference fallbackRef) {
            this.outer = outer;
            this.primaryRef = primaryRef;
            this.context = context;
            this.fallbackRef = fallbackRef;
        }

        @Override
        public void onFailure(Exception e) {
           e.getMessage();
            //try download the default notifications file
            StorageReference fileRef = primaryRef.child("inAppNotifications/android/16" + ".json");
            // Only a successful metadata request leads to a download, because downloadIfNewer
            // needs the server update time from the metadata.
            fileRef.getMetadata().addOnSuccessListener(new DownloadHandler(this, fileRef));
            fallbackRef.getMetadata().addOnFailureListener(new FailureHandler(this));
        }

        // Inner class handling metadata success, starts the download through the outer instance
        public static class DownloadHandler implements com.google.android.gms.tasks.OnSuccessListener<StorageMetadata> {
            public final FallbackLoader owner;
            public final StorageReference storageRef;

            public DownloadHandler(FallbackLoader owner, StorageReference storageRef) {
                this.owner = owner;
                this.storageRef = storageRef;
            }

            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                // The saved language id, not 16, is passed in. The fallback content is therefore
                // written under that language's file name and timestamp key, which is where
                // getNotificationsFile looks first.
                runDownloadIfNewer(owner.outer, owner.context, storageRef, storageMetadata, String.valueOf(AppUtils.getSavedLanguageId(owner.context)));
            }
        }

        // Inner class handling failure
        public static class FailureHandler implements com.google.android.gms.tasks.OnFailureListener {
            public final FallbackLoader owner;

            public FailureHandler(FallbackLoader owner) {
                this.owner = owner;
            }

            @Override
            public void onFailure(Exception e2) {

            }
        }
    }


    /**
     * The two level branches exclude each other. At level 3 or above, id 20 is created once per
     * section of this language, with whenShow 1 so that it appears from the next session. Below 3,
     * the levels of section items of type 5 are summed, and a sum of 0 removes the language row.
     */
    public void checkReview20(Context context, int unitFlag, int sectionId, int level) {
        if (context == null)
            return;

        int langId = AppUtils.getLanguageId(context);

        if (checkEligibility(context, langId, 20)) {
            SharedPreferences prefs = getPreferences(context);
            if(level >= 3)
            {
                // The per-section flag is cleared before the row is created, so repeat calls for
                // the same section do nothing.
                if (prefs != null && prefs.getBoolean(reviewKeyPrefix + 20 + "_" + langId + "_" + sectionId, true)) {
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.putBoolean(reviewKeyPrefix + 20 + "_" + langId + "_" + sectionId, false);
                        editor.apply();
                    }
                    // whenShow 1 makes saveNotification record the current session, and shouldShow
                    // holds the row back until the session id changes.
                    createReviewNotification(context, 20, unitFlag, 1);
                }
            }
            if(level < 3)
            {
                int completedSections = 0;
                TopicLoaderTask task = new TopicLoaderTask(context, BillingManager.getInstance(context).isLanguageLocked(langId));
                ArrayList lessonsItems = task.getSectionItems(context, langId, unitFlag, 5);
                if (lessonsItems != null && !lessonsItems.isEmpty()) {
                    for (int i = 0; i < lessonsItems.size(); i++) {
                        // Levels of all type-5 items are added up. Only an all-zero total, for
                        // example levels 0 and 0, counts as no progress.
                        completedSections += ((QuizResult) lessonsItems.get(i)).getLevel();
                    }
                }

                if(completedSections == 0)
                    removeNotificationFor(context, 20, langId);
            }
        }
    }

    //create notification when subtopics are completed for current week
    public final void scheduleReview16(Context context) {
        // Counts topic items whose one-shot flag is still unset and clears those flags in the same
        // pass. A later call therefore counts only topics added since the previous call.
        if (context == null)
            return;

        int langId = AppUtils.getLanguageId(context);
        if (!checkEligibility(context, langId, 16))
            return;

        //Number of sections in period of 7 days
        int sectionsPerWeek = 3;

        // Without topic items nothing is counted, and no flags are touched.
        ArrayList sections = new TopicLoaderTask(context, BillingManager.getInstance(context).isLanguageLocked(langId)).getTopicItems(context);
        if (sections == null || sections.isEmpty())
            return;

        SharedPreferences prefs = getPreferences(context);
        if (prefs == null)
            return;
        int completed = 0;

        for (Object obj : sections) {
            TopicItem item = (TopicItem) obj;
            // The key combines language, section and unit, so the same section in two units is
            // counted twice.
            String key = reviewKeyPrefix + 16 + "_" + langId + "_" + item.getSectionId() + "_" + item.getUnitId();
            // Example: 4 topics on the first run give completed 4 and create the row. The next run
            // gives 0 and creates nothing. After one new topic appears (size 5, completed 1), the
            // second condition creates the row again.
            if (prefs.getBoolean(key, true)) {
                completed++;
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean(key, false);
                    editor.apply();
                }
            }
        }

        //create notification if all completed in period of 7 days(sectionsPerWeek) or count of studied sections within the period larger and equal 3
        if (completed >= sectionsPerWeek || (sections.size() >= sectionsPerWeek && completed >= 1)) {
            // The row is due 604,800,000 ms (7 days) after today's millis value and is stored
            // under the current language with app 1.
            createReviewNotification(context, 16, 1, AppUtils.getTodayMillis() + 604800000L);
        }
    }

    //create notification for every newly completed subtopic
    public final void checkReview17(Context context) {
        // Each subtopic id seen for the first time in this language creates id 17. Several new
        // subtopics in one pass upsert the same (17, language) row again and again, which leaves
        // one row due 7 days after today.
        if (context == null)
            return;

        int langId = AppUtils.getLanguageId(context);
        if (!checkEligibility(context, langId, 17))
            return;

        ArrayList subtopics = new TopicLoaderTask(context, BillingManager.getInstance(context).isLanguageLocked(langId)).getSubtopicItems(context);
        if (subtopics == null || subtopics.isEmpty())
            return;

        SharedPreferences prefs = getPreferences(context);
        for (int i = 0; i < subtopics.size(); i++) {
            int subtopicId = ((SubtopicItem) subtopics.get(i)).getId();
            // The flag is per language and subtopic id, and it is cleared before creation so that
            // each subtopic counts once.
            if (prefs != null && prefs.getBoolean(reviewKeyPrefix + 17 + "_" + langId + "_" + subtopicId, true)) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean(reviewKeyPrefix + 17 + "_" + langId + "_" + subtopicId, false);
                    editor.apply();
                }
                createReviewNotification(context, 17, 1, AppUtils.getTodayMillis() + 604800000L);
            }
        }
    }

    /**
     * Ids 22 and 24 are evaluated independently. The first unit group of type 2 for the given unit
     * flag creates whichever of them is eligible. If no such group exists, both are removed for
     * this language and the check repeats once for unit flag 3.
     */
    public final void checkTestNotifications(Context context, int unitFlag) {
        if (context == null)
            return;

        int langId = AppUtils.getLanguageId(context);
        boolean hasTest = checkEligibility(context, langId, 22);
        boolean has7Gems = checkEligibility(context, langId, 24);

        if (hasTest || has7Gems) {
            ArrayList subtopicsItems = new TopicLoaderTask(context, BillingManager.getInstance(context).isLanguageLocked(langId))
                    .getUnitItems(context, langId, unitFlag);

            if (subtopicsItems != null && !subtopicsItems.isEmpty()) {
                for (Object category : subtopicsItems) {
                    // Unit items are CategoryGroup objects; only type 2 qualifies, and the first
                    // match is enough.
                    if (((CategoryGroup) category).getType() == 2) {
                        if (hasTest)
                            createReviewNotification(context, 22, unitFlag, 1);
                        // Id 24 carries the string "7" in additionalData. checkReviewsAndProgress
                        // writes "3" for the same id, and getNotifications returns that data to
                        // the message.
                        if (has7Gems)
                            createNotificationWithData(context, 24, unitFlag, 1, String.valueOf(7));
                        // Returning here skips both the removal and the flag-3 retry, so a match
                        // under flag 2 leaves flag 3 unchecked.
                        return;
                    }
                }
            }

            // Reached only when no type-2 group was found. Each removal runs only for the ids that
            // passed eligibility.
            if (hasTest)
                removeNotificationFor(context, 22, langId);
            if (has7Gems)
                removeNotificationFor(context, 24, langId);

            //no any test
            if (unitFlag == 2)
                checkTestNotifications(context, 3);
        }
    }

    public final void checkSessionsNotification(Context context) {
        if (context == null)
            return;

        int langId = AppUtils.getLanguageId(context);
        if (!checkEligibility(context, langId, 23))
            return;

        // Uses section items of type 8 for unit flag 2 only; this check has no flag-3 fallback.
        ArrayList sessions = new TopicLoaderTask(context, BillingManager.getInstance(context).isLanguageLocked(langId))
                .getSectionItems(context, langId, 2, 8);

        int completed = 0;
        if (sessions != null && !sessions.isEmpty()) {
            for (int i = 0; i < sessions.size(); i++) {
                // Levels are summed across items: levels 1, 0 and 2 give 3, which creates id 23
                // due 7 days after today. A total of 0 removes the row, and totals of 1 or 2 leave
                // it unchanged.
                completed += ((QuizResult) sessions.get(i)).getLevel();
            }
        }

        if (completed >= 3)
            createReviewNotification(context, 23, 2, AppUtils.getTodayMillis() + 604800000L);
        else if (completed == 0)
            removeNotificationFor(context, 23, langId);
    }


    /**
     * Walks section items of type 6. It creates id 21 for each section whose progress reaches 1,
     * and ids 18 and 24 for each subtopic that does. If any eligible kind produced nothing under
     * unit flag 2, the whole check runs again for flag 3.
     */
    public final void checkReviewsAndProgress(Context context, int unitFlag)
    {
        if (context == null)
            return;
        int langId = AppUtils.getLanguageId(context);
        // The eligibility of ids 21, 18 and 24 is read once up front. A row created during the
        // loop does not change these booleans within this call.
        boolean progress21 = checkEligibility(context, langId, 21);
        boolean has7Gems = checkEligibility(context, langId, 18);
        boolean has7Gems2 = checkEligibility(context, langId, 24);
        if(progress21 || has7Gems || has7Gems2)
        {
            float progress[];
            boolean createdSection = false, createdSubtopic7Gems = false, ceratedSpecial = false;
            SharedPreferences prefs = getPreferences(context);
            TopicLoaderTask task = new TopicLoaderTask(context, BillingManager.getInstance(context).isLanguageLocked(langId));
            ArrayList sectionsItems = task.getSectionItems(context, langId, unitFlag, 6);
            if(sectionsItems != null && !sectionsItems.isEmpty())
            {
                for(int i = 0; i < sectionsItems.size(); i++) {
                    //check review on section achieved 100 percent
                    int sectionId = ((QuizResult)sectionsItems.get(i)).getId();
                    // Section progress is calculated only while the section's one-shot flag is
                    // still unset, which avoids recalculating progress for sections already
                    // handled.
                    if(progress21 && prefs != null && prefs.getBoolean(reviewKeyPrefix + 21 + "_" + langId + "_" + sectionId, true))
                    {
                        progress = new StatsCalculator().calculateSectionProgress(context, langId, unitFlag, sectionId);
                        // The two progress entries are added together. For example, 0.6 and 0.4
                        // reach 1.0 and qualify, while 0.5 and 0.4 do not. The flag is cleared
                        // before the row is created.
                        if((progress[1] + progress[2]) >= 1)
                        {
                            SharedPreferences.Editor editor = prefs.edit();
                            if (editor != null) {
                                editor.putBoolean(reviewKeyPrefix + 21 + "_" + langId + "_" + sectionId, false);
                                editor.apply();
                            }
                            createReviewNotification(context, 21, unitFlag, 1);
                            createdSection = true;
                        }
                    }
                    if(has7Gems || has7Gems2)
                    {
                        // The answers of a section item are its subtopics, cast to QuizResult for
                        // their ids.
                        for (int j = 0; j < ((QuizResult) sectionsItems.get(i)).getAnswers().size(); j++) {
                            int subtopicId = ((QuizResult) ((QuizResult) sectionsItems.get(i)).getAnswers().get(j)).getId();
                            // Ids 18 and 24 share one flag per section and subtopic, so clearing
                            // it for either one also stops the other for that subtopic.
                            if (prefs != null && prefs.getBoolean(reviewKeyPrefix + 18 + "_" + langId + "_" + sectionId + "_" + subtopicId, true)) {
                                progress = new StatsCalculator().calculateSubtopicProgress(context, langId, unitFlag, sectionId, subtopicId);
                                if((progress[1] + progress[2]) >= 1)
                                {
                                    SharedPreferences.Editor editor = prefs.edit();
                                    if (editor != null) {
                                        editor.putBoolean(reviewKeyPrefix + 18 + "_" + langId + "_" + sectionId + "_" + subtopicId, false);
                                        editor.apply();
                                    }
                                    if(has7Gems) {
                                        // Id 18 is due 7 days after today; id 24 below uses
                                        // whenShow 1 and the data string "3".
                                        createReviewNotification(context, 18, unitFlag, AppUtils.getTodayMillis() + 604800000L);
                                        createdSubtopic7Gems = true;
                                    }
                                    if(has7Gems2) {
                                        createNotificationWithData(context, 24, unitFlag, 1, String.valueOf(3));
                                        ceratedSpecial = true;
                                    }
                                }
                            }

                        }
                    }
                }
            }
            // Falls back to unit flag 3 when one of the eligible kinds created nothing under flag
            // 2. The flag-3 call never recurses, because the condition requires unitFlag 2.
            if(unitFlag == 2 && ((progress21 && !createdSection) || (has7Gems && !createdSubtopic7Gems) || (has7Gems2 && !ceratedSpecial)))
                checkReviewsAndProgress(context, 3);
        }
    }

    /**
     * Eligibility is checked for language 0, and rows are stored with language 0 and the unit flag
     * in the app column. Id 26 needs a summed level of at least 400 over unit 2 sections. Id 27
     * needs at least 250 over unit 3 sections, plus audio and translation levels above 1.
     */
    public final void checkTotalProgress(Context context)
    {
        if(context == null)
            return;
        int langId = AppUtils.getLanguageId(context);
        int completed = 0;

        if(isEligible(context, 26))
        {
            // The loader is built with an unlocked state rather than the billing state used by the
            // other checks.
            TopicLoaderTask task = new TopicLoaderTask(context, false);

            ArrayList lessonsItems = task.getSectionItems(context, langId, 2, 6);
            for (int i = 0; i < lessonsItems.size(); i++) {
                completed += ((QuizResult) lessonsItems.get(i)).getLevel();
            }
            if(completed >= 400)
                createNotificationWithCount(context, 26, 2, 1);
        }

        if(isEligible(context, 27))
        {
            completed = 0;
            // Both levels must exceed 1. For example, audio 2 and translation 1 give a minimum of
            // 1, and id 27 is skipped.
            if(Math.min(AppUtils.getAudioLevelAvailable(context, 3, langId), AppUtils.getTranslationLevel(context, 3, AppUtils.getSavedLanguageId(context))) > 1)
            {
                TopicLoaderTask task = new TopicLoaderTask(context, false);
                ArrayList lessonsItems = task.getSectionItems(context, langId, 3, 6);
                for (int i = 0; i < lessonsItems.size(); i++) {
                    completed += ((QuizResult) lessonsItems.get(i)).getLevel();
                }

                if(completed >= 250)
                    createNotificationWithCount(context, 27, 3, 1);
            }
        }
    }

    public void checkNotification28(Context context)
    {
        if(context == null)
            return;

        int langId = AppUtils.getLanguageId(context);
        if(checkEligibility(context, langId, 28)) {
            // With an active subscription, the row's whenShow is the subscription's expiry time,
            // so buildQuery selects it only after expiry. Otherwise the row for this language is
            // removed.
            if (BillingManager.getInstance(context).hasActiveSubscription())
                createNotificationWithApp(context, 28, 0, langId, BillingManager.getInstance(context).getSubscription(langId).getExpiryMillis());
            else
                removeNotificationFor(context, 28, langId);
        }
    }

    public void checkNotification49(Context context)
    {
        if(context == null)
            return;

        // Creates id 49 for language 0 with whenShow 0, which shows at once and refreshes the
        // dashboard.
        if(isEligible(context, 49))
            createTimedNotification(context, 49, 0);
    }

    public void checkNotification50(Context context)
    {
        if(context == null)
            return;

        // Same as id 49 for id 50. The "sf" setting gate is applied both here, through
        // eligibility, and at display, through shouldShow.
        if(isEligible(context, 50))
            createTimedNotification(context, 50, 0);
    }

    //check quantity of points and create corresponding notification
    public void checkNotification29(Context context)
    {
        if(context == null)
            return;

        // Id 29 requires an unlocked language and collected points (counts[0]) at or above the
        // stored target. Otherwise the row for this language is removed. shouldShow repeats the
        // same test at display time.
        int langId = AppUtils.getLanguageId(context);
        if (checkEligibility(context, langId, 29))
        {
            if (!BillingManager.getInstance(context).isLanguageLocked(langId) && new CourseStats().getCounts(context)[0] >= AppUtils.getStoredInt(context))
                createNotificationWithApp(context, 29, 0, langId, 0);
            else
                removeNotificationFor(context, 29, langId);
        }
    }

    public void checkNotification35(Context context)
    {
        if(context == null)
            return;

        // Creates id 35 due at once. shouldShow later keeps it hidden unless one of the two hint
        // counts is 0.
        if(isEligible(context, 35))
            createDelayedNotification(context, 35, 0);
    }

    //check quantity of points for next milestones
    public void checkPointsMilestones(Context context)
    {
        if(context == null)
            return;
        // Each milestone id has a points band. Inside the band, the id is created if eligible;
        // outside it, removeNotification runs for language 0, and because ids 30–36 are not
        // deletable, that marks the row read instead of deleting it.
        int langId = AppUtils.getLanguageId(context);
        int[] counts = new CourseStats().getCounts(context);
        int totalPoints = counts[0];
        // Example: 3,000 points mark 30, 32 and 34 read and create 31 and 33 if eligible. The
        // 1,000–10,000 band of id 33 overlaps the bands of ids 30 to 32.
        if((totalPoints >= 500 && totalPoints < 2500))
        {
            if (isEligible(context, 30))
                createDelayedNotification(context, 30, 0);
        }
        else
            removeNotification(context, 30);
        if((totalPoints >= 2500 && totalPoints < 5000))
        {
            if(isEligible(context, 31))
                createDelayedNotification(context, 31, 0);
        }
        else
            removeNotification(context, 31);
        if(totalPoints >= 5000)
        {
            if(isEligible(context, 32))
                createDelayedNotification(context, 32, 0);
        }
        else
            removeNotification(context, 32);
        if((totalPoints >= 1000 && totalPoints < 10000))
        {
            if(isEligible(context, 33))
                createDelayedNotification(context, 33, 0);
        }
        else
            removeNotification(context, 33);
        if(totalPoints >= 10000)
        {
            if(isEligible(context, 34))
                createDelayedNotification(context, 34, 0);
        }
        else
            removeNotification(context, 34);

        // The membership target from AppUtils is the upper bound for ids 36 and 37. Points at or
        // above it remove both rows.
        int pointsForMembercard = AppUtils.getStoredInt(context);
        if(totalPoints >= 5000 && totalPoints < pointsForMembercard && !BillingManager.getInstance(context).isLanguageLocked(langId))
        {
            if(isEligible(context, 36))
                createDelayedNotification(context, 36, 0);
        }
        else
            removeNotification(context, 36);

        //with zero challenge tries
        if(totalPoints >= 10000 && totalPoints < pointsForMembercard && !BillingManager.getInstance(context).isLanguageLocked(langId)
                && new ChallengeRepository().getAttempts(context) == 0L)
        {
            // Unlike the other milestones, id 37 is checked, created and removed under the current
            // language rather than language 0, and it also needs zero challenge attempts.
            if(checkEligibility(context, langId, 37))
                createNotificationWithApp(context, 37, 0, langId, 0);
        }
        else
            removeNotificationFor(context, 37, langId);
    }

    //check is member card still not purchased
    public void checkSubscription25(Context context)
    {
        if(context == null)
            return;

        int langId = AppUtils.getLanguageId(context);
        if (isEligible(context, 25))
        {
            // Requires an unlocked language and an eligible default offer on one of two
            // subscription products; a boolean resource picks which product. Otherwise id 25 is
            // removed, which marks it read because it is not deletable.
            if(!BillingManager.getInstance(context).isLanguageLocked(langId) && AppPreferences.isOfferEligible(context, BillingManager.getInstance(context).getProductInfo(AppUtils.isBooleanResourceTrue(context) ? "com.fel.one.subscription" : "com.fel.all.subscription").getDefaultOffer().getOfferDetails()))
                createNotificationNow(context, 25);
            else
                removeNotification(context, 25);
        }
    }

    //check whether any words or phrases are already known
    public final void checkNotification47(Context context)
    {
        if(context == null)
            return;
        // The row is created when either table has at least one known item. Phrases are queried
        // only when no words are known.
        if(isEligible(context, 47))
        {
            int itemsCount;
            itemsCount = countKnownItems(context, "progressWords");
            // whenShow 1 delays the notification until a later session.
            if(itemsCount > 0)
                createTimedNotification(context, 47, 1);
            else
            {
                itemsCount = countKnownItems(context, "progressPhrases");
                if(itemsCount > 0)
                    createTimedNotification(context, 47, 1);
            }
        }
    }


    /**
     * Counts rows flagged isKnow = 1. The table name is concatenated into the SQL, so callers pass
     * fixed names. Returns 0 when no cursor or no row comes back.
     */
    public final int countKnownItems(Context context, String tableName) {
        int count = 0;
        Cursor cursor = DatabaseProvider2.getDatabase(context).rawQuery("Select Count() from " + tableName + " where isKnow = 1");
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
            cursor.close();
        }
        return count;
    }

    public final void checkNotification52(Context context)
    {
        if(context == null)
            return;
        // Created for language 0 with whenShow 1. At display, shouldShow also requires
        // AppUtils.isActivityReady to be false.
        if(isEligible(context, 52))
            createTimedNotification(context, 52, 1);
    }

    //check settings in dashboard
    public void checkSettingNotifications(Context context)
    {
        // Runs the settings-related checks for ids 43, 44 and 46; each one handles a null context
        // on its own.
        checkNotification43(context);
        checkNotification44(context);
        checkNotification46(context);
    }

    public void checkNotification45(Context context)
    {
        if(context == null)
            return;

        // Skipped when the "rs" setting for language 0 is 1. Eligibility for id 45 also needs a
        // non-zero session id and at least 86,400,000 ms since that value.
        if(AppPreferences.getSettingValue(context, 0, "rs") != 1)
        {
            if(isEligible(context, 45))
            createTimedNotification(context, 45, 0);
        }
    }

    public final void checkNotification46(Context context)
    {
        if(context == null)
            return;

        // Skipped when the "ch" setting is 1. Eligibility also needs a recorded first start at
        // least 864,000,000 ms (10 days) ago.
        if(AppPreferences.getSettingValue(context, 0, "ch") != 1)
        {
            if (isEligible(context, 46))
            createTimedNotification(context, 46, 0);
        }
    }

    public final void checkNotification44(Context context)
    {
        if(context == null)
            return;

        // Eligibility for id 44 requires an account state of 1; the row is created at once.
        if(isEligible(context, 44))
            createTimedNotification(context, 44, 0);
    }

    public final void checkNotification43(Context context)
    {
        if(context == null)
            return;

        // Skipped for appearance state 2. Eligibility also needs at least 5 launches.
        if(AppPreferences.getAppearanceState(context) != 2)
        {
            if (isEligible(context, 43))
            createTimedNotification(context, 43, 0);
        }
    }

    public void checkNotification40(Context context)
    {
        if(context == null)
            return;

        // Id 40 is eligible only for supported languages, and only once, before any row exists.
        if(isEligible(context, 40))
            createTimedNotification(context, 40, 0);
    }

    public void checkNotification38(Context context)
    {
        if(context == null)
            return;

        // Id 38 may be created only while no row exists for language 0.
        if(isEligible(context, 38))
            createDelayedNotification(context, 38, 0);
    }

    public void checkNotification41(Context context)
    {
        if(context == null)
            return;

        // Id 41 requires an owned course both here, through eligibility, and at display, through
        // shouldShow.
        if(isEligible(context, 41))
            createTimedNotification(context, 41, 0);
    }

    public void checkNotification39(Context context)
    {
        if(context == null)
            return;

        // Eligibility rejects id 39 when the boolean resource is true.
        if(isEligible(context, 39))
            createDelayedNotification(context, 39, 0);
    }

    //check second/ sessions usage
    public void resetSessionNotifications(Context context)
    {
        if(context == null)
            return;
        // Ids 7 to 9 are deletable types, so their rows are deleted outright. The instance holds
        // only constant keys, so a new one behaves like this.
        InAppNotifications notifications = new InAppNotifications();
        notifications.removeNotificationFor(context, 7, 0);
        notifications.removeNotificationFor(context, 8, 0);
        notifications.removeNotificationFor(context, 9, 0);
    }

    //check quantity of using speech in a day and create notification
    public void recordSpeechUse(Context context)
    {
        if(context == null)
            return;

        if(isEligible(context, 51)) {
            SharedPreferences prefs = getPreferences(context);
            if (prefs != null) {
                // The counter is keyed by today's day index. Calls 1 to 5 raise it from 0 to 5,
                // and from the sixth call on each call creates id 51 instead of counting further.
                long keyValue = AppUtils.getTodayDayIndex();

                // Get current count for the specific day
                int currentCount = prefs.getInt(speechCountKeyPrefix + keyValue, 0);

                // If we've reached 5 this DAY, create notification
                if (currentCount >= 5) {
                    createTimedNotification(context, 51, 0);
                } else {
                    // Increment count for this specific day
                    SharedPreferences.Editor editor = prefs.edit();
                    if (editor != null) {
                        editor.putInt(speechCountKeyPrefix + keyValue, prefs.getInt(speechCountKeyPrefix + keyValue, 0) + 1);
                        editor.apply();
                    }
                }
            }
        }
    }

    //remind after 10 or 30 days
    public void checkReturnAfterAbsence(Context context, long timeOut)
    {
        // Acts only when an eligible row for id 53, language 0, already exists and the rate-app
        // state is off. A 10-day timeout reschedules only a row with whenShow 0, and a 30-day
        // timeout only a row with a positive whenShow; other pairs change nothing.
        if(context == null)
            return;
        if(isEligible(context, 53) && !AppPreferences.isRateAppState(context))
        {
            boolean update = false;
            Cursor cursor = DatabaseProvider2.getDatabase(context).rawQuery("Select whenShow from Notifications where id = 53 and language = 0");
            if (cursor != null) {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    long whenshow = cursor.getLong(0);
                    // 864,000,000 ms is 10 days and 2,592,000,000 ms is 30 days. The timeout must
                    // equal one of these values exactly to match.
                    if(whenshow == 0 && timeOut == 864000000L)
                        update = true;
                    if(whenshow > 0 && timeOut == 2592000000L)
                        update = true;
                }
                cursor.close();
                // The new due time counts from today's millis value. For example, with the 30-day
                // timeout the row becomes due 30 days after this call.
                if(update)
                    createTimedNotification(context, 53, AppUtils.getTodayMillis() + timeOut);
            }
        }
    }

    public final void checkRenewal48(Context context)
    {
        if(context == null)
            return;
        if(isEligible(context, 48))
        {
            // Without a recorded first start (0), nothing is scheduled. Otherwise id 48 is due
            // 1,814,400,000 ms (21 days) after the first start.
            long timestamp = AppPreferences.getFirstStartAppTimestamp(context);
            if(timestamp > 0)
                createTimedNotification(context, 48, timestamp + 1814400000L);
        }
    }


    //methods for start
    public void initNotifications(Context context)
    {
        // The previous session's rows for ids 7 to 9 are deleted first. Each one is then created
        // again, for language 0, only while its earning counter in AppPreferences is still 0.
        if(context == null)
            return;

        //clear old notifications from previous session
        resetSessionNotifications(context);

        new ConfigLoader();

        if (AppPreferences.getNotificationEarningFbLike(context) == 0) {
            new InAppNotifications().createNotificationWithLanguage(context, 7, 0);
        }

        if (AppPreferences.getNotificationEarningFbShare(context) == 0) {
            new InAppNotifications().createNotificationWithLanguage(context, 8, 0);
        }

        if (AppPreferences.getNotificationEarningInsFollow(context) == 0) {
            new InAppNotifications().createNotificationWithLanguage(context, 9, 0);
        }
    }

    //create notifications for member cards
    public void createCourseNotifications(Context context, int langId)
    {
        if(context == null)
            return;

        // Ids 3 and 4 are created for the given language only while their course flag is off and
        // the matching descriptor exists. removeNotificationFor sets that flag for these ids.
        if(!AppPreferences.isCourseNotificationEnabled(context, langId, 3) && AppUtils.hasDescriptor4(context))
            createNotificationWithLanguage(context, 3, langId);

        if(!AppPreferences.isCourseNotificationEnabled(context, langId, 4) && AppUtils.hasDescriptor5(context))
            createNotificationWithLanguage(context, 4, langId);
    }

    //download notifications file for the saved language
    public void fetchNotificationsFromStorage(Context context)
    {
        if(context == null)
            return;

        // The remote path uses the saved language id. The local copy goes to
        // files/inappnotifications under the same id, with no extension.
        String fileName = "inAppNotifications/android/" + AppUtils.getSavedLanguageId(context) + ".json";
        StorageReference rootRef = FirebaseStorage.getInstance("gs://storage-bucket.example").getReference();
        StorageReference fileRef = rootRef.child(fileName);
        fileRef.getMetadata().addOnSuccessListener(new OnSuccessListener<StorageMetadata>() {
            @Override
            public void onSuccess(StorageMetadata storageMetadata) {
                // The anonymous listener captures context and fileRef. It passes the saved
                // language id again as the local file name and timestamp key.
                runDownloadIfNewer(InAppNotifications.this, context, fileRef, storageMetadata, String.valueOf(AppUtils.getSavedLanguageId(context)));
            }
        });
        //on failure try the default notifications file
        fileRef.getMetadata().addOnFailureListener(new FallbackLoader(this, rootRef, context, fileRef));
    }


    //additional methods for notification creation

    public void createNotificationNow(Context context, int id)
    {
        // Language 0, app 0 and whenShow 0: the row is shown at once, and saveNotification posts a
        // dashboard refresh.
        saveNotification(context, id, 0, 0, 0, null, null, null);
    }

    public void createTimedNotification(Context context, int id, long whenshow)
    {
        // whenShow may be 0 (now), 1 (a later session) or a due time in milliseconds.
        saveNotification(context, id, 0, 0, whenshow, null, null, null);
    }

    public void createDelayedNotification(Context context, int id, long whenshow)
    {
        // Stores exactly the same fields as createTimedNotification.
        saveNotification(context, id, 0, 0, whenshow, null, null, null);
    }

    public void createReviewNotification(Context context, int id, int app, long whenshow)
    {
        // The language comes from the current language id, and the caller's value fills the app
        // column.
        saveNotification(context, id, AppUtils.getLanguageId(context), app, whenshow, null, null, null);
    }

    public void createNotificationWithApp(Context context, int id, int app, int language, long whenshow)
    {
        saveNotification(context, id, language, app, whenshow, null, null, null);
    }

    public void createNotificationWithCount(Context context, int id, int count, long whenshow)
    {
        // The count is stored in the app column with language 0; checkTotalProgress uses it for
        // the unit flag.
        saveNotification(context, id, 0, count, whenshow, null, null, null);
    }

    public void createNotificationWithData(Context context, int id, int app, long whenshow, String data)
    {
        // Extra data goes to additionalData, and getNotifications returns it only for rows whose
        // text comes from the file.
        saveNotification(context, id, AppUtils.getLanguageId(context), app, whenshow, null, null, data);
    }

    public void createNotificationWithLanguage(Context context, int id, int language)
    {
        saveNotification(context, id, language, 0, 0, null, null, null);
    }

    public void createNotificationWithText(Context context, int id, int language, String title, String messageText)
    {
        // Stored text makes getNotifications use it as is, instead of looking up text from
        // resources or the file.
        saveNotification(context, id, language, 0, 0, title, messageText, null);
    }


    //internal methods with direct access to database

   public void saveNotification(Context context, int id, int language, int app, long whenshow, String title, String messageText, String additionalData)
   {
       // Upserts the row keyed by id and language. It first tries an update and inserts only if no
       // row matched, so there is at most one row per pair.
       if(context == null)
           return;

       SqlDatabase db = DatabaseProvider2.getDatabase(context);
       if(db != null)
       {
           ContentValues cv = new ContentValues();

           cv.put("id", id);
           cv.put("language", language);
           // time is the creation time. checkEligibility measures its weekly and monthly waits
           // from this value, so re-creating a row restarts those waits.
           cv.put("time", AppUtils.getTrueTimeMillis());
           cv.put("whenShow", whenshow);
           cv.put("app", app);
           // Saving again clears the read state, which puts a read row back on display once it is
           // due.
           cv.put("readed", 0);
           cv.put("title", title != null ? title : "");
           cv.put("message", messageText != null ? messageText : "");
           cv.put("additionalData", additionalData != null ? additionalData : "");

           // update returns the number of changed rows; 0 means no row for this id and language,
           // so a new one is inserted.
           if (db.update("Notifications", cv, "id=? AND language=?", new String[]{String.valueOf(id), String.valueOf(language)}) == 0) {
               db.insert("Notifications", null, cv);
           }
       }

       // For whenShow 1, the current session is recorded per id, which means two languages of one
       // id share that entry.
       if(whenshow == 1)
           saveCreatedSession(context, id);

       //refresh dashboard
       if(whenshow == 0)
            EventBus.getDefault().post(new DashboardEvent(25));
   }

   //mark notifications what currently displayed in window
    public void markAsRead(Context context, int id, int language)
    {
        // If no row exists, one is created first and then marked read. The row's time then marks
        // when the notification was handled. Creating it with whenShow 0 also posts a dashboard
        // refresh.
        if(context == null)
            return;

        SqlDatabase db = DatabaseProvider2.getDatabase(context);
        ContentValues cv = new ContentValues();
        cv.put("readed", 1);
        int count = db.update("Notifications", cv, "id=? AND language=?", new String[]{String.valueOf(id), String.valueOf(language)});
        if (count == 0)
        {
            saveNotification(context, id, language, 0, 0, null, null, null);
            db.update("Notifications", cv, "id=? AND language=?", new String[]{String.valueOf(id), String.valueOf(language)});
        }
    }

    //methods for remove notification

    public void removeNotification(Context context, int id)
    {
        removeNotificationFor(context, id, 0);
    }

    public void removeNotificationFor(Context context, int id, int language)
    {
        if(context == null)
            return;

        SqlDatabase db = DatabaseProvider2.getDatabase(context);
        if(db != null)
        {
            // Deletable types lose their row, so their eligibility starts over. All other ids keep
            // the row and its time, marked read, which their re-creation waits depend on.
            if (isDeletableType(id))
                db.delete("Notifications", "id=? AND language=?", new String[]{String.valueOf(id), String.valueOf(language)});
            else {
                ContentValues cv = new ContentValues();
                cv.put("readed", 1);
                db.update("Notifications", cv, "id=? AND language=?", new String[]{String.valueOf(id), String.valueOf(language)});
            }
        }
        // For ids 3 and 4, the course flag is also set, which keeps createCourseNotifications from
        // creating them again.
        if(id == 3 || id == 4)
            AppPreferences.setCourseNotification(context, language, id, true);
    }

    public final boolean isDeletableType(int type) {
        // Ids 2–9, 11 and 12 are deleted by removeNotificationFor; every other id is only marked
        // read.
        return type == 2 || type == 3 || type == 4 ||
                type == 5 || type == 6 || type == 7 ||
                type == 8 || type == 9 || type == 11 ||
                type == 12;
    }

    //refresh notification and dashboard
    public void refreshNotification13(Context context)
    {
        if(context == null)
            return;

        // Id 13 may be created only while no row exists. The event posted here comes in addition
        // to the one saveNotification posts for whenShow 0.
        if(isEligible(context, 13)) {
            createTimedNotification(context, 13, 0);

            //refresh dashboard
            EventBus.getDefault().post(new DashboardEvent(25));
        }
    }

    /**
     * Returns 0 without a notifications file. Otherwise it counts due, unread rows that pass
     * shouldShow and have a title, built-in or from the file.
     */
    public int countNotifications(Context context)
    {
        if(context == null)
            return 0;

        int count = 0;
        int langId = AppUtils.getLanguageId(context);
        SqlDatabase db = DatabaseProvider2.getDatabase(context);
        if(db == null)
            return 0;

        //case of missing notifications file
        if(getNotificationsFile(context) == null)
            return 0;
        // buildQuery limits rows to language 0 and the current language, to unread rows, and to
        // rows that are due.
        Cursor cursor = db.rawQuery(buildQuery(context));

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    int whenshow = cursor.getInt(cursor.getColumnIndex("whenShow"));
                    // whenShow is read as an int here, so only the values 0 and 1 matter to
                    // shouldShow.
                    if(shouldShow(context, id, langId, whenshow) && getTitle(context, id) != null)
                        count++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return count;
    }

    //get all notification, this method should be called after countNotifications()
    public ArrayList<InAppMessage> getNotifications(Context context)
    {
        // Returns null for a null context, a missing database or a missing notifications file.
        // Otherwise it returns the messages in the order of buildQuery, newest creation time
        // first.
        if(context == null)
            return null;
        int langId = AppUtils.getLanguageId(context);
        SqlDatabase db = DatabaseProvider2.getDatabase(context);
        if(db == null)
            return null;

        //case of missing notifications file
        if(getNotificationsFile(context) == null)
            return null;
        ArrayList<InAppMessage> notifications = new ArrayList<>();
        Cursor cursor = db.rawQuery(buildQuery(context));
        if (cursor == null)
            return null;
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                int language = cursor.getInt(cursor.getColumnIndex("language"));
                int app = cursor.getInt(cursor.getColumnIndex("app"));
                String titleText = cursor.getString(cursor.getColumnIndex("title"));
                String bodyText = cursor.getString(cursor.getColumnIndex("message"));
                long time = cursor.getLong(cursor.getColumnIndex("time"));
                int whenshow = cursor.getInt(cursor.getColumnIndex("whenShow"));
                if(shouldShow(context, id, langId, whenshow))
                {
                    // getButtonLabels returns an array on every path once the context is non-null,
                    // so this test only filters a null context.
                    String buttons[] = getButtonLabels(context, id);
                    if(buttons != null) {
                        // Rows saved without text get their title, message, subtitle and buttons
                        // from resources or the file. They are skipped when the title or message
                        // cannot be found.
                        if (((titleText == null || titleText.isEmpty()) && (bodyText == null || bodyText.isEmpty())))
                        {
                            String extendedData = cursor.getString(cursor.getColumnIndex("additionalData"));
                            String fileTitle = getTitle(context, id);
                            String messageText = getMessageText(context, id);
                            if (fileTitle != null && messageText != null) {
                                String subtitle = getSubtitle(context, id);
                                // saveNotification stores an empty string when there is no data;
                                // that is turned back into null here.
                                if (extendedData != null && extendedData.isEmpty())
                                    extendedData = null;
                                notifications.add(new InAppMessage(id, language, app, 0, fileTitle, messageText, subtitle,
                                        buttons, getAdditionalParams(context, id), isTransientType(id), time, extendedData));
                            }
                        } else {
                            // Rows with stored text use it as is; they get no subtitle and no
                            // extra data.
                            notifications.add(new InAppMessage(id, language, app, 0, titleText, bodyText, null,
                                    getButtonLabels(context, id), getAdditionalParams(context, id), isTransientType(id), time, null));
                        }
                    }
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
        return notifications;
    }

    //select not readed notifications for the current language which are due to show
    public final String buildQuery(Context context)
    {
        // whenShow 0 and 1 always pass the time test. For example, a row due at 1,000 passes once
        // the true time exceeds 1,000.
        return "Select * from Notifications where (language = 0 or language = " + AppUtils.getLanguageId(context)
                + ") and readed = 0 and ((whenShow = 0 or whenShow = 1) or whenShow < "
                + AppUtils.getTrueTimeMillis() + ") ORDER BY time DESC";
    }

    /**
     * Ids 3–9, 12, 13 and 54 use string resources. Every other id reads "message_" plus its file
     * id from the notifications file, and the result may be null.
     */
    public String getMessageText(Context context, int type) {
        if (context == null) return null;

        switch (type) {
            case 3:
                return context.getResources().getString(R.string.inapp_notification_remember_message);
            case 4:
                return context.getResources().getString(R.string.inapp_notification_fightexplorer_message);
            case 5:
                return context.getString(R.string.inapp_notification_localpractice_message);
            case 6:
                return context.getString(R.string.inapp_notification_localreminder_message);
            case 7:
                return context.getString(R.string.inapp_notification_createlesson_message);
            case 8:
                return context.getString(R.string.inapp_notification_createsentence_message);
            case 9:
                return context.getString(R.string.inapp_notification_createguess_message);
            case 12:
                return context.getString(R.string.inapp_notification_sync_message);
            case 13:
                return context.getString(R.string.inapp_notification_error_message);
            case 54:
                return context.getString(R.string.dialogs_multiaccount_message);
            default:
                return getJsonText(context, "message_", type, "");
        }
    }

    public String getTitle(Context context, int type)
    {
        // Uses the same split as getMessageText: fixed ids come from resources, and the rest from
        // the "title_" key in the file.
        if(context == null)
            return null;

        switch (type)
        {
            case 3:
                return context.getResources().getString(R.string.inapp_notification_remember_title);
            case 4:
                return context.getResources().getString(R.string.inapp_notification_fightexplorer_title);
            case 5:
                return context.getString(R.string.inapp_notification_localpractice_title);
            case 6:
                return context.getString(R.string.inapp_notification_localreminder_title);
            case 7:
                return context.getString(R.string.inapp_notification_createlesson_title);
            case 8:
                return context.getString(R.string.inapp_notification_createsentence_title);
            case 9:
                return context.getString(R.string.inapp_notification_createguess_title);
            case 12:
                return context.getString(R.string.inapp_notification_sync_title);
            case 13:
                return context.getString(R.string.inapp_notification_error_title);
            case 54:
                return context.getString(R.string.dialogs_multiaccount_title);
            default:
                return getJsonText(context, "title_", type, "");
        }
    }

    /**
     * Downloads the file only when the server copy is newer than the saved timestamp or the local
     * file is missing. The new timestamp is stored only after a successful download.
     */
    public final void downloadIfNewer(Context context,
                                        StorageReference storageRef,
                                        StorageMetadata metadata,
                                        String savedLangId) {
        if (context == null)
            return;

        long savedStamp = getTimestamp(context, savedLangId);
        long serverStamp = metadata.getUpdatedTimeMillis();

        String filePath = context.getFilesDir().getAbsolutePath() + "/inappnotifications/";

        File file = new File(filePath, savedLangId);

        // Example: a saved stamp of 100 and a server time of 200 lead to a download. Equal stamps
        // with the file present return early. A deleted file is downloaded again even when the
        // stamps match.
        if (savedStamp >= serverStamp && file.exists()) {
            return;
        }

        // The directory is created before getFile writes into it.
        AppUtils.createDirectory(filePath);

        storageRef.getFile(file)
                .addOnSuccessListener(
                        new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                                // A failed download leaves the old stamp in place, so the next
                                // fetch tries again.
                                saveTimestamp(context, savedLangId, serverStamp);
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(Exception exception)
                            {
                                if(exception.getMessage() != null)
                                    exception.getMessage();

                            }
                        });
    }


    /**
     * Maps notification ids to tutorial entries from VideoTutorialManager; ids not listed, and a
     * null context, give null.
     */
    public final String[] getAdditionalParams(Context context, int type)
    {
        if(context != null)
        {
            switch (type)
            {
                case 16:
                    return new VideoTutorialManager().getTutorialEntry(context, 6, 2);
                case 17:
                    return new VideoTutorialManager().getTutorialEntry(context, 6, 3);
                case 18:
                    return new VideoTutorialManager().getTutorialEntry(context, 6, 4);
                case 19:
                    return new VideoTutorialManager().getTutorialEntry(context, 6, 5);
                case 20:
                    return new VideoTutorialManager().getTutorialEntry(context, 6, 6);
                case 21:
                    return new VideoTutorialManager().getTutorialEntry(context, 6, 7);
                case 22:
                    return new VideoTutorialManager().getTutorialEntry(context, 6, 8);
                case 23:
                    return new VideoTutorialManager().getTutorialEntry(context, 6, 9);
                case 24:
                    return new VideoTutorialManager().getTutorialEntry(context, 6, 10);
                case 25:
                case 26:
                case 27:
                    return new VideoTutorialManager().getTutorialEntry(context, 11, 1);
                case 28:
                case 29:
                    return new VideoTutorialManager().getTutorialEntry(context, 11, 2);
                case 30:
                case 31:
                case 32:
                case 33:
                case 34:
                case 35:
                    return new VideoTutorialManager().getTutorialEntry(context, 12, 1);
                case 36:
                    return new VideoTutorialManager().getTutorialEntry(context, 10, 1);
                case 37:
                    return new VideoTutorialManager().getTutorialEntry(context, 13, 2);
                case 38:
                    return new VideoTutorialManager().getTutorialEntry(context, 14, 1);
                case 41:
                    return new VideoTutorialManager().getTutorialEntry(context, 7, 1);
                case 43:
                    return new VideoTutorialManager().getTutorialEntry(context, 5, 2);
                case 45:
                    return new VideoTutorialManager().getTutorialEntry(context, 4, 1);
                case 46:
                    return new VideoTutorialManager().getTutorialEntry(context, 4, 7);
                case 47:
                    return new VideoTutorialManager().getTutorialEntry(context, 3, 11);
                case 49:
                    return new VideoTutorialManager().getTutorialEntry(context, 3, 8);
                case 50:
                    return new VideoTutorialManager().getTutorialEntry(context, 4, 3);
                case 51:
                    return new VideoTutorialManager().getTutorialEntry(context, 4, 2);
                case 52:
                    return new VideoTutorialManager().getTutorialEntry(context, 1, 1);
                case 53:
                    return new VideoTutorialManager().getTutorialEntry(context, 10, 2);
                default:
                    break;
            }
        }
        return null;
    }

    public long getTimestamp(Context context, String filename) {
        SharedPreferences prefs = getPreferences(context);
        // Returns 0 for a file that was never downloaded and for a null context.
        return prefs != null ? prefs.getLong(timestampKeyPrefix + filename, 0) : 0;
    }

    public void saveTimestamp(Context context, String filename, long timestamp) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putLong(timestampKeyPrefix + filename, timestamp);
                editor.apply();
            }
        }
    }

    /**
     * Looks for the saved language's file first and then for the file named 16. Returns the path
     * of the first one that exists, or null if neither exists.
     */
    public final String getNotificationsFile(Context context) {
        if (context == null)
            return null;

        String filePath = context.getFilesDir().getAbsolutePath() + "/inappnotifications/" + AppUtils.getSavedLanguageId(context);
        File file = new File(filePath);
        boolean exist = file.exists();
        String resultFilePath = null;
        if (!exist) {
            filePath = context.getFilesDir().getAbsolutePath() + "/inappnotifications/" + "16";
            file = new File(filePath);
            exist = file.exists();
        }
        if (exist)
            resultFilePath = filePath;

        return resultFilePath;
    }

    /**
     * Reads the whole file into one buffer sized by available() and parses it as UTF-8 JSON. Any
     * failure is logged through CrashReporter and gives null.
     */
    public JSONObject readJsonFile(File file) {
        boolean exist = file.exists();
        JSONObject jsonObject = null;
        if (exist) {
            try {
                InputStream is = new BufferedInputStream(new FileInputStream(file));
                byte[] buffer = new byte[is.available()];
                is.read(buffer);
                is.close();
                jsonObject = new JSONObject(new String(buffer, StandardCharsets.UTF_8));
            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
                CrashReporter.getInstance().log("roneoirinrer", ex.getMessage());
            }
        }
        return jsonObject;
    }

    // Full map: our ID → JSON key id
    public final int mapToFileId(int id) {
        // Translates a notification id into the number used in the file keys. For example, id 16
        // maps to 10, so its title key is "title_10". Ids not listed give 0.
        switch (id) {
            case 14: return 1;
            case 15: return 2;
            case 16: return 10;
            case 17: return 11;
            case 18: return 6;
            case 19: return 7;
            case 20: return 3;
            case 21: return 5;
            case 22: return 4;
            case 23: return 9;
            case 24: return 8;
            case 25: return 12;
            case 26: return 25;
            case 27: return 26;
            case 28: return 13;
            case 29: return 14;
            case 30: return 15;
            case 31: return 16;
            case 32: return 17;
            case 33: return 19;
            case 34: return 20;
            case 35: return 23;
            case 36: return 18;
            case 37: return 21;
            case 38: return 22;
            case 39: return 24;
            case 40: return 28;
            case 41: return 29;
            case 42: return 30;
            case 43: return 31;
            case 44: return 32;
            case 45: return 33;
            case 46: return 34;
            case 47: return 27;
            case 48: return 35;
            case 49: return 36;
            case 50: return 37;
            case 51: return 38;
            case 52: return 39;
            case 53: return 40;
            default: return 0;
        }
    }

    public final boolean isTransientType(int id) {
        // The ids listed here give false and all others give true. The value is passed to each
        // InAppMessage.
        switch (id) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 11:
            case 12:
            case 13:
            case 14:
            case 24:
            case 26:
            case 27:
            case 28:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 46:
            case 48:
            case 49:
            case 50:
            case 51:
                return false;

            default:
                return true;
        }
    }

    public final String getJsonText(Context context, String prefix, int type, String posfix) {
        // Reads and parses the whole file on each call. The key is prefix, file id and suffix, for
        // example "button_10_1". A missing key gives null, and so does an unreadable file, because
        // its null object throws inside the try.
        if (context == null) return null;
        String filePath = getNotificationsFile(context);
        if (filePath == null) return null;
        String key = prefix + mapToFileId(type) + posfix;
        JSONObject jsonObjectData = readJsonFile(new File(filePath));
        try {
            String jsonValueToReturn = null;
            if (!jsonObjectData.isNull(key)) {
                jsonValueToReturn = jsonObjectData.optString(key);
            }
            if (jsonValueToReturn != null) {
                switch (type) {
                    case 28:
                    case 29:
                        // Ids 28 and 29 have the literal "20,000" in the file text replaced by the
                        // stored membership target, formatted with a comma separator.
                        return jsonValueToReturn.replace("20,000", AppUtils.formatNumberWithSeparator(AppUtils.getStoredInt(context), Character.valueOf(',')));

                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                        // place = collected
                        return AppUtils.formatPlaceholder(jsonValueToReturn, AppUtils.formatNumberWithSeparator(new CourseStats().getCounts(context)[0], ','));

                    case 36:
                    case 37: {
                        // place1 = collected, place2 = remaining
                        int stored = new CourseStats().getCounts(context)[0];
                        // The second value is the remaining distance: for example, 6,000 collected
                        // against a 20,000 target fills in 6,000 and 14,000.
                        return AppUtils.fillPlaceholders(jsonValueToReturn, AppUtils.formatNumberWithSeparator(stored, ','),
                                AppUtils.formatNumberWithSeparator(AppUtils.getStoredInt(context) - stored, ','));
                    }
                    default:
                        return jsonValueToReturn;
                }
            }
        } catch (Exception ex) {
            new StringBuilder().append("ex: ").append(ex.getMessage());
        }
        return null;
    }


    public String getSubtitle(Context context, int type)
    {
        // Only ids 3 and 4 have subtitles; all other ids return null.
        if(context == null)
            return null;

        switch (type)
        {
            case 3:
                return context.getResources().getString(R.string.inapp_notification_remember_subtitle);
            case 4:
                return context.getResources().getString(R.string.inapp_notification_fightexplorer_subtitle);
           default:
                break;
        }
        return null;
    }

    // whenShow == 1 means the notification is shown from the session after the one it was created in
    public final boolean shouldShow(Context context, int id, int lang, int triggerTime) {
        // Called at display time. The don't-show switch comes first, then next-session rows. After
        // that, some ids depend on live state: lock, ownership, hint counts, settings or points.
        // All others pass.
        if (isDontShow(context, id)) return false;

        // A next-session row appears only when the current session id differs from the one saved
        // at creation. This test applies before any of the id rules below.
        if (triggerTime == 1) { return AppPreferences.getAppSessionId(context) != getCreatedSession(context, id); }

        if (id == 25 || id == 26 || id == 27) {
            return !BillingManager.getInstance(context).isLanguageLocked(lang);
        }

        if (id == 28) {
            return !BillingManager.getInstance(context).isLanguageLocked(lang);
        }

        if (id == 35) {
            HintStore hintStore = new HintStore();
            int[] hints = hintStore.getHintCounts(context);
            // The notification is shown if either of the two hint counts is 0.
            return hints[0] == 0 || hints[1] == 0;
        }

        if (id == 41 || id == 42) {
            return BillingManager.getInstance(context).isCourseOwned(lang);
        }

        if (id == 52) {
           return !AppUtils.isActivityReady(context);
        }

        if (id == 53) {
            return !AppPreferences.isRateAppState(context);
        }

        if (id == 50) {
            return AppPreferences.getSettingValue(context, lang, "sf") == 0;
        }

        if (id == 36 || id == 37) {
            // Hidden once the collected points reach the membership target.
            return new CourseStats().getCounts(context)[0] < AppUtils.getStoredInt(context);
        }

        if (id == 29) {
            return !BillingManager.getInstance(context).isLanguageLocked(lang) && new CourseStats().getCounts(context)[0] >= AppUtils.getStoredInt(context);
        }
        return true;
    }

    public final boolean isEligible(Context context, int id) {
        // Same as checkEligibility for language 0, which matches every current language.
        return checkEligibility(context, 0, id);
    }

    // checks conditions of the notification and its stored state (time, readed) to decide if it can be created
    public final boolean checkEligibility(Context context, int language, int id) {
        // Applies the language and don't-show checks and then the per-id gates. After that, the
        // stored row decides, by id group, whether the notification may be created again. Any
        // exception gives false.
        boolean eligible = false;
        try {
            int langId = AppUtils.getLanguageId(context);
            // A language of 0 matches every language; any other value must equal the current
            // language id.
            if ((language == 0 || language == langId) && !isDontShow(context, id)) {
                if (id == 23 && (!AppUtils.isLanguageSupported(langId) || !BillingManager.getInstance(context).isCourseOwned(langId)))
                    return false;
                if (id == 39 && AppUtils.isBooleanResourceTrue(context))
                    return false;
                if (id == 40 && !AppUtils.isLanguageSupported(langId))
                    return false;
                if ((id == 26 || id == 27) && BillingManager.getInstance(context).isLanguageLocked(langId))
                    return false;
                if ((id == 41 || id == 42) && !BillingManager.getInstance(context).isCourseOwned(langId))
                    return false;
                if (id == 43 && AppPreferences.getLaunchCount(context) < 5)
                    return false;
                if (id == 44 && AppUtils.getAccountState(context) != 1)
                    return false;
                if (id == 45 && (AppPreferences.getAppSessionId(context) == 0L
                        || AppUtils.getTrueTimeMillis() - AppPreferences.getAppSessionId(context) < 86400000L))
                    return false;
                if (id == 46 && (AppPreferences.getFirstStartAppTimestamp(context) == 0L
                        || AppUtils.getTrueTimeMillis() - AppPreferences.getFirstStartAppTimestamp(context) < 864000000L))
                    return false;
                if (id == 50 && AppPreferences.getSettingValue(context, langId, "sf") != 0)
                    return false;
                if (id == 53 && AppPreferences.isRateAppState(context))
                    return false;

                // The id and language are concatenated into the SQL. Without a row, time and
                // readed stay 0, as they would for a row that was never shown.
                Cursor cursor = DatabaseProvider2.getDatabase(context)
                        .rawQuery("Select time, readed, additionalData from Notifications where id = " + id
                        + " and language = " + language);
                long time = 0L;
                int readed = 0;
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        time = cursor.getLong(0);
                        readed = cursor.getInt(1);
                        cursor.getString(2);
                    }
                    cursor.close();
                }
                switch (id) {
                    case 13:
                    case 26:
                    case 27:
                    case 38:
                    case 39:
                    case 40:
                    case 41:
                    case 42:
                    case 43:
                    case 44:
                    case 46:
                    case 48:
                    case 49:
                    case 50:
                    case 51:
                        // One-time ids: eligible only while no row has a time. After the first
                        // creation they stay ineligible, even when read.
                        if (time == 0L && readed == 0)
                            eligible = true;
                        break;
                    case 16:
                    case 17:
                    case 18:
                    case 19:
                    case 20:
                    case 23:
                    case 24:
                    case 35:
                    case 52:
                        // again one week after it was readed
                        return time == 0L || (readed == 1 && AppUtils.getTodayMillis() - time >= 604800000L);
                    case 22:
                        // Id 22 waits 1,209,600,000 ms (14 days) after a read row's creation.
                        return time == 0L || (readed == 1 && AppUtils.getTodayMillis() - time >= 1209600000L);
                    case 25:
                    case 30:
                    case 31:
                    case 32:
                    case 33:
                    case 34:
                    case 36:
                    case 37:
                    case 45:
                    case 47:
                    case 53:
                        // Monthly ids wait 2,592,000,000 ms (30 days). For example, a row created
                        // on day 0 and read becomes eligible again on day 30.
                        return time == 0L || (readed == 1 && AppUtils.getTodayMillis() - time >= 2592000000L);
                    case 28:
                        // Id 28 needs no read state; the row's creation time only has to be before
                        // today's millis value.
                        return time == 0L || time < AppUtils.getTodayMillis();
                    case 29:
                        // Id 29 is eligible with no row or once its row is read.
                        return time == 0L || readed == 1;
                    default:
                        // Ids not listed here are eligible whenever the language and don't-show
                        // checks pass.
                        return true;
                }
            }
        } catch (Exception e) {}
        return eligible;
    }

    public boolean isDontShow(Context context, int id) {
        SharedPreferences prefs = getPreferences(context);
        // A null context or a missing key reads as false.
        return prefs != null && prefs.getBoolean(dontShowKeyPrefix + id, false);
    }

    public void setDontShow(Context context, int id, boolean dontShow) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putBoolean(dontShowKeyPrefix + id, dontShow);
                editor.apply();
            }
        }
    }

    public long getCreatedSession(Context context, int id) {
        SharedPreferences prefs = getPreferences(context);
        // Returns 0 when nothing has been saved for the id.
        return prefs != null ? prefs.getLong(createdSessionKeyPrefix + id, 0) : 0;
    }

    public void saveCreatedSession(Context context, int id) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                // The stored value is the app session id at creation, which shouldShow compares
                // with later sessions.
                editor.putLong(createdSessionKeyPrefix + id, AppPreferences.getAppSessionId(context));
                editor.apply();
            }
        }
    }

    public final SharedPreferences getPreferences(Context context) {
        // The user key must have at least 14 characters, because substring throws otherwise. A
        // null context gives null, and callers check for that.
        return context != null ? context.getSharedPreferences(prefsName + "_" + AppPreferences.getUserKey(context).substring(0, 14), Context.MODE_PRIVATE) : null;
    }

    public String[] getButtonLabels(Context context, int type)
    {
        if(context == null)
            return null;
        // Ids 2–4, 7–9, 5, 6, 11–13 and 54 use resource labels. All other ids build their labels
        // from the notifications file.
        switch (type)
        {
            case 2:
            case 3:
            case 4:
                return new String[]{context.getResources().getString(R.string.inapp_notification_course_action2), context.getResources().getString(R.string.inapp_notification_course_action1)};
            case 7:
                return new String[]{context.getResources().getString(R.string.inapp_notification_createlesson_action2), context.getResources().getString(R.string.inapp_notification_createlesson_action1)};
            case 8:
                return new String[]{context.getResources().getString(R.string.inapp_notification_createlesson_action2), context.getResources().getString(R.string.inapp_notification_createsentence_action1)};
            case 9:
                return new String[]{context.getResources().getString(R.string.inapp_notification_createlesson_action2), context.getResources().getString(R.string.inapp_notification_createguess_action1)};
            case 5:
            case 6:
            case 11:
            case 12:
            case 13:
                return new String[]{context.getResources().getString(R.string.inapp_notification_discound_start_action1)};
            case 54:
                return new String[]{context.getResources().getString(R.string.dialogs_multiaccount_action2), context.getResources().getString(R.string.dialogs_multiaccount_action1)};
            default:
                //for config file
                String labelOne = getButtonTextTwo(context, type);
                String labelTwo = getButtonTextOne(context, type);
                if(labelOne != null && labelTwo != null)
                    return new String[]{labelOne, labelTwo};
                else
                    return new String[]{labelTwo};
        }
    }

    public final String getButtonTextOne(Context context, int type) {
        String jsonKeyPrefix = "button_";
        String jsonKeyPosfix = "_1";
        return getJsonText(context, jsonKeyPrefix, type, jsonKeyPosfix);
    }

    public final String getButtonTextTwo(Context context, int type) {
        String jsonKeyPrefix = "button_";
        String jsonKeyPosfix = "_2";
        return getJsonText(context, jsonKeyPrefix, type, jsonKeyPosfix);
    }


}
