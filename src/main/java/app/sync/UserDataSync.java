package app.sync;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.annotation.NonNull;

import com.norvotix.R;
import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.integrity.ConfigLoader;
import app.dashboard4.CourseStats;
import app.dashboard4.HintStore;
import app.dialogs.ActionDialog;

import auth.credential.x_2;

import org.greenrobot.eventbus.EventBus;
import events.FragmentEvent;

import fj.l_2;
import fj.k0_2;

import hi.m_2;
import hi.g_2;
import hi.q_2;
import hi.b_2;
import hi.d_2;
import hi.a_2;
import hi.n_2;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import database.DatabaseProvider;
import database.DatabaseProvider2;
import database.ProgressDatabaseProvider;
import database.ProgressSyncDatabase;
import database.SqlDatabase;

import settings.AppSettings;

public class UserDataSync extends SyncManager {

    public void clearHintFlags(Context context) {
        x_2 user = ((AuthActivity) context).getCurrentUser();
        if (user != null && AppUtils.shouldShowUpsell(context)) {
            d_2 hintRef = g_2.getInstance()
                    .getReference("v1")
                    .child("users")
                    .child(AppUtils.getCorrectUid(context, user))
                    .child("bo")
                    .child("fh");
            Map<String, Object> updates = new HashMap<>();
            updates.put("/1/", 0);
            updates.put("/2/", 0);
            // The reset-needed flag is cleared only after the server write succeeds. The local
            // values below are reset right away, even when nothing was uploaded.
            hintRef.updateChildren(updates).addOnSuccessListener(vv -> {
                AppPreferences.setNeedResetFreeHints(context, false);
            });
        }
        AppPreferences.resetFreeHintsValues(context);
    }

    public static void continueLogin(UserDataSync syncHelper, Context context, String userId, boolean isNewUser, int loginMethod) {
        syncHelper.syncUserData(context, userId, isNewUser, loginMethod);
    }

    public static void onReplaceChoice(UserDataSync syncHelper, Context context, String userId) {
        syncHelper.replaceCourses(context, userId);
    }

    public static void onMergeChoice(UserDataSync syncHelper, Context context, String userId, int loginMethod) {
        syncHelper.mergeLocalData(context, userId, loginMethod);
    }

    /**
     * Main entry point for syncing user data after login, based on whether local guest data exists
     * and whether the account is new.
     *
     * @param context       Application context.
     * @param userId        User ID to sync data for.
     * @param isNewUser     True if the account has no settings stored in the cloud yet.
     * @param loginMethod   Login method.
     */
    public final void syncUserData(Context context, String userId, boolean isNewUser, int loginMethod) {
        try {
            // The database name "A" only locates the app's database directory. The guest file is
            // looked for alongside it.
            File settings = context.getDatabasePath("A");
            String dbPath = settings.getParent();

            String localPath = dbPath + "//languages_user_data.db";
            File localFile = new File(localPath);

            // Everything below assumes the guest file exists. Without it, only the flower price
            // step below runs.
            if (localFile.exists()) {
                if (isNewUser) {
                    // Reset cloud notification flags.
                    AppPreferences.setNotificationEarningFbLike(context, 0);
                    AppPreferences.setNotificationEarningFbShare(context, 0);
                    AppPreferences.setNotificationEarningInsFollow(context, 0);
                    AppPreferences.setNotificationEarningInsShare(context, 0);

                    DatabaseProvider2.getInstance(context);
                    // Check if there is meaningful local progress to decide on merge vs. replace.
                    if (hasLocalProgress(context)) {
                        // Merge local guest data without asking when the merge flags are set
                        if (AppUtils.isBooleanResourceTrue(context) && AppPreferences.isNeedToUploadOldAppData(context)) {
                            mergeLocalData(context, userId, loginMethod);
                        } else {
                            // --- Local progress exists: Prompt user to choose Merge or Replace ---
                            AppPreferences.setDialogPriorityState(context, true);

                            ActionDialog dialog = new ActionDialog(context);
                            Resources r = context.getResources();
                            dialog.showSimple(r.getString(R.string.register__sync__title), r.getString(R.string.register__sync__title__message),
                                    r.getString(R.string.register__sync__title__replace), r.getString(R.string.register__sync__title__merge), true);

                            dialog.setActionListeners(new ActionDialog.ActionListener() {
                                @Override
                                public boolean onConfirm() {
                                    onMergeChoice(UserDataSync.this, context, userId, loginMethod);
                                    // Both buttons return false after starting their choice.
                                    return false;
                                }

                                @Override
                                public boolean onCancel() {
                                    onReplaceChoice(UserDataSync.this, context, userId);
                                    return false;
                                }
                            });
                        }

                    } else {
                        // --- No local progress: Replace the courses with the guest courses ---
                        replaceCourses(context, userId);
                    }
                } else {
                    // Notification settings are turned off only for login methods 1 and 4.
                    if (loginMethod == 1 || loginMethod == 4) {
                        AppUtils.setNotificationSettings(context, false);
                    }

                    // An existing account discards the local guest data instead of merging it. The
                    // local stores are only emptied when shouldShowUpsell is false.
                    clearLocalDatabases(context, userId);

                    if (AppPreferences.getUserAge(context) > 0) {
                        uploadSettingObject(context, "ua", AppPreferences.getUserAge(context));
                    }

                    AppPreferences.setHotOffer(context, 0L);

                    Log.d("=InLogin", "login 1: " + loginMethod);
                    AppPreferences.setCnlTimestamp(context, "ac", 0L);
                    AppPreferences.setCnlTimestamp(context, "tr", 0L);

                    loginAndSync(context, loginMethod);
                }
            }

            // This runs whether or not the guest file exists. New accounts write the configured
            // price, and existing accounts read back their stored one.
            if (isNewUser) {
                // Upload the price
                uploadFlowerPrice(context);
            } else {
                // Download the price
                downloadFlowerPrice(context);
            }
        } catch (Exception ex) {
            Log.d("=InLogin", " " + ex.getMessage());
        }
    }

    public void checkNewUser(Context context, boolean isNewUser, int loginMethod) {
        if (AppUtils.getUserLanguage(context) != 0) {
            x_2 user = ((AuthActivity) context).getCurrentUser();
            if (user != null) {
                Log.d("=InLogin", "isNewUser: " + isNewUser + " " + loginMethod + " " + AppUtils.getCorrectUid(context, user));
                // An existing account is re-checked against the server node is/cc. If no node is
                // there, the account is treated as new. The merge-flags case skips this check and
                // is handled as a new user.
                if (!isNewUser && (!AppUtils.isBooleanResourceTrue(context) || !AppPreferences.isNeedToUploadOldAppData(context))) {
                    m_2 settingsRef = g_2.getInstance()
                            .getReference("v1")
                            .child("users")
                            .child(AppUtils.getCorrectUid(context, user))
                            .child("is")
                            .child("cc");

                    q_2 isNewUserListener = new q_2() {
                        @Override
                        public void onDataChange(@NonNull a_2 snapshot) {
                            Log.d("=InLogin", "isNewUser: check " + (snapshot.getValue() == null));
                            continueLogin(UserDataSync.this, context, AppUtils.getCorrectUid(context, user), snapshot.getValue() == null, loginMethod);
                        }

                        @Override
                        public void onCancelled(@NonNull b_2 error) {
                            Log.d("=InLogin", "getUserSettings: onCancelled " + error.getCode() + " " + error.getMessage());

                            // When the read fails, the login listener is told false and no sync
                            // runs.
                            if (listenerHolder != null && listenerHolder.listener != null) {
                                listenerHolder.listener.onResult(false);
                            }
                        }
                    };

                    settingsRef.getRef().addSingleValueListener(isNewUserListener);
                } else {
                    syncUserData(context, AppUtils.getCorrectUid(context, user), true, loginMethod);
                }
            }
        } else {
            // With no user language set, no sync runs and the listener gets false.
            if (listenerHolder != null && listenerHolder.listener != null) {
                listenerHolder.listener.onResult(false);
            }
        }
    }

    public void uploadNativeLanguage(Context context, int languageId) {
        x_2 user = ((AuthActivity) context).getCurrentUser();
        if (user != null && AppUtils.shouldShowUpsell(context)) {
            Log.d("=InLogin", "insertCurrentNativeLanguage: " + languageId);

            g_2 root = g_2.getInstance();

            d_2 nativeLagRef = root
                    .getReference("v1")
                    .child("users")
                    .child(AppUtils.getCorrectUid(context, user))
                    .child("is")
                    .child("cc");

            // upload data from local to Firebase
            Map<String, Object> nativeLanguageUpdates = new HashMap<>();
            // The edit time uses the server timestamp, so it does not depend on the device clock.
            nativeLanguageUpdates.put("/tr/id/", languageId);
            nativeLanguageUpdates.put("/tr/ed/", n_2.TIMESTAMP);

            nativeLagRef.updateChildren(nativeLanguageUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                @Override
                public void onComplete(@NonNull Task<Void> task) {

                    // The node is read back after the write completes, whether or not the write
                    // succeeded, to pick up the server-resolved "ed" timestamp.
                    root.getReference("v1")
                            .child("users")
                            .child(AppUtils.getCorrectUid(context, user))
                            .child("is")
                            .child("cc")
                            .addSingleValueListener(new q_2() {

                                @Override
                                public void onDataChange(@NonNull a_2 snapshot) {

                                    if (AppUtils.shouldShowUpsell(context)) {
                                        if (snapshot.getValue() != null) {

                                            if (snapshot.child("tr").getValue() != null){
                                                // This fails with a NumberFormatException if "tr"
                                                // exists without a numeric "ed".
                                                long endDate = Long.parseLong(String.valueOf(snapshot.child("tr").child("ed").getValue()));
                                                AppPreferences.setCnlTimestamp(context, "tr", endDate);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onCancelled(@NonNull b_2 error) {
                                    Log.d("=InLogin", "getUserSettings: onCancelled " + error.getCode() + " " + error.getMessage());
                                }
                            });
                }
            });
        }
    }

    /**
     * Merges the local guest data into the logged-in user's data.
     *
     * The process involves:
     * 1. Backing up the current local settings and language.
     * 2. Clearing the local databases using {@link #clearLocalDatabases(Context, String)}.
     * 3. Attaching the guest databases, copying their tables into the user's databases,
     *    emptying the copied guest tables and detaching them again.
     * 4. Restoring the backed-up settings and syncing with Firebase.
     *
     * @param context      Application context.
     * @param userId       User ID of the logged-in account to merge data for.
     * @param loginMethod  Login method.
     */
    /** Runs one copy of a merge; execSql reports a failure, so it is thrown to roll the merge back. */
    private static void copyRows(SqlDatabase database, String sql) {
        if (!database.execSql(sql)) {
            throw new IllegalStateException(sql);
        }
    }

    public final void mergeLocalData(Context context, String userId, int loginMethod) {
        // --- Backup current local settings ---
        AppSettings currentSettings = AppPreferences.getSettings(context);
        int currentLang = AppUtils.getLanguageId(context);

        // --- Clear current user's local databases ---
        clearLocalDatabases(context, userId);

        // --- Merge languages_user_data ---
        boolean guestMerged = true;
        SqlDatabase gd = DatabaseProvider2.getInstance(context);
        if (gd != null) {
            try {
                gd.attachDatabase(context, "languages_user_data");
                // The transaction starts after the attach, and detach runs only once the
                // transaction has been marked successful. Any failed statement jumps to the
                // finally block, which rolls back all copies and deletes for this file together.
                // The guest file then stays attached.
                gd.database.beginTransaction();

                // userSettings is dropped in the main database first, and the guest settings are
                // not copied. The settings backed up above are written back after the merge
                // instead.
                gd.execSql("DROP TABLE userSettings");
                // Each INSERT ... SELECT * depends on the guest and user tables having the same
                // column count and order. A duplicate primary key aborts this statement, and the
                // whole transaction with it.
                copyRows(gd, "INSERT INTO Notifications SELECT * FROM languages_user_data.Notifications");
                copyRows(gd, "INSERT INTO alphabetWordsState SELECT * FROM languages_user_data.alphabetWordsState");
                copyRows(gd, "INSERT INTO alphabetWrongExceptions SELECT * FROM languages_user_data.alphabetWrongExceptions");
                copyRows(gd, "INSERT INTO progressAbc SELECT * FROM languages_user_data.progressAbc");
                copyRows(gd, "INSERT INTO progressWords SELECT * FROM languages_user_data.progressWords");
                copyRows(gd, "INSERT INTO progressPhrases SELECT * FROM languages_user_data.progressPhrases");
                copyRows(gd, "INSERT INTO earnings SELECT * FROM languages_user_data.earnings");
                copyRows(gd, "INSERT INTO hints SELECT * FROM languages_user_data.hints");
                copyRows(gd, "INSERT INTO Courses SELECT * FROM languages_user_data.Courses");

                gd.execSql("DELETE FROM languages_user_data.alphabetWordsState");
                gd.execSql("DELETE FROM languages_user_data.alphabetWrongExceptions");
                gd.execSql("DELETE FROM languages_user_data.progressAbc");
                gd.execSql("DELETE FROM languages_user_data.progressWords");
                gd.execSql("DELETE FROM languages_user_data.progressPhrases");
                gd.execSql("DELETE FROM languages_user_data.earnings");
                gd.execSql("DELETE FROM languages_user_data.hints");
                // Guest courses for the language that was current before sign-in are kept in the
                // guest file; courses for every other language are removed along with the progress
                // rows.
                gd.execSql("DELETE FROM languages_user_data.Courses where LanguageID != " + currentLang);

                gd.database.setTransactionSuccessful();
                gd.detachDatabase(context, "languages_user_data");
            } catch (Exception ex) {
                // The guest data stays in place; the open transaction is ended below.
                guestMerged = false;
                Log.e("=InLogin", "mergeLocalData failed: " + ex.getMessage(), ex);
            } finally {
                if (gd.database.inTransaction()) {
                    gd.database.endTransaction();
                }
            }
        }

        // MERGE D_languages_user_data
        SqlDatabase dp = DatabaseProvider.getInstance(context);
        if (dp != null) {
            try {
                dp.attachDatabase(context, "D_languages_user_data");
                dp.database.beginTransaction();
                copyRows(dp, "INSERT INTO inAppDuration SELECT * FROM D_languages_user_data.inAppDuration");
                dp.execSql("DELETE FROM D_languages_user_data.inAppDuration");
                copyRows(dp, "INSERT INTO inGameDuration SELECT * FROM D_languages_user_data.inGameDuration");
                dp.execSql("DELETE FROM D_languages_user_data.inGameDuration");
                copyRows(dp, "INSERT INTO streak SELECT * FROM D_languages_user_data.streak");
                dp.execSql("DELETE FROM D_languages_user_data.streak");
                dp.database.setTransactionSuccessful();
                dp.detachDatabase(context, "D_languages_user_data");
            } catch (Exception ex) {
                // A failed copy leaves the guest data in place; the open transaction is ended below.
            } finally {
                if (dp.database.inTransaction()) {
                    dp.database.endTransaction();
                }
            }
        }

        // MERGE P_languages_user_data
        SqlDatabase dbp = ProgressDatabaseProvider.getInstance(context);
        if (dbp != null) {
            try {
                dbp.attachDatabase(context, "P_languages_user_data");
                dbp.database.beginTransaction();
                copyRows(dbp, "INSERT INTO levelProgress SELECT * FROM P_languages_user_data.levelProgress");
                copyRows(dbp, "INSERT INTO totalProgress SELECT * FROM P_languages_user_data.totalProgress");
                copyRows(dbp, "INSERT INTO dashboardProgress SELECT * FROM P_languages_user_data.dashboardProgress");
                dbp.execSql("DELETE FROM P_languages_user_data.levelProgress");
                dbp.execSql("DELETE FROM P_languages_user_data.totalProgress");
                dbp.execSql("DELETE FROM P_languages_user_data.dashboardProgress");
                dbp.database.setTransactionSuccessful();
                dbp.detachDatabase(context, "P_languages_user_data");
            } catch (Exception ex) {
                // A failed copy leaves the guest data in place; the open transaction is ended below.
            } finally {
                if (dbp.database.inTransaction()) {
                    dbp.database.endTransaction();
                }
            }
        }

        // --- Restore local backed-up settings to the NEW user ---
        // Reapply the global settings that were active before the sign-in process started.
        AppPreferences.setGlobalSettingValue(context, "so", 1);
        AppPreferences.setGlobalSettingValue(context, "sr", currentSettings.getSoundRobot());
        AppPreferences.setGlobalSettingValue(context, "ch", currentSettings.getChildrenNormal());

        // Reapply scene settings
        AppPreferences.setSceneSettingValue(context, currentLang, "la", currentSettings.getLanguage());
        AppPreferences.setSceneSettingValue(context, currentLang, "js", currentSettings.getJustSpeak());
        AppPreferences.setSceneSettingValue(context, currentLang, "sm", currentSettings.getShowMeaning());
        AppPreferences.setSceneSettingValue(context, currentLang, "tr", currentSettings.getTranslation(context));
        AppPreferences.setSceneSettingValue(context, currentLang, "kb", currentSettings.getKeyboard());

        // Reapply global flags
        AppPreferences.setGlobalSettingValue(context, "dp", currentSettings.getDailyPlan());
        AppPreferences.setGlobalSettingValue(context, "cg", currentSettings.getCheckGrammar());

        // When both upload flags are set, the guest flowers, level 1 to 3 bees and hints are only
        // queued as pending amounts. Otherwise the flowers are stored and uploaded immediately.
        if (guestMerged && AppUtils.isBooleanResourceTrue(context) && AppPreferences.isNeedToUploadOldAppData(context)) {
            CourseStats stat = new CourseStats();
            int introTotalFlowers = AppPreferences.getDefaultUserFlowers(context);
            // Index 1 of getLevelStats is taken as the bee count for levels 1 to 3 of the current
            // language. Zero or negative counts are not queued.
            int bees_1_1 = stat.getLevelStats(context, currentLang, 1)[1];
            int bees_1_2 = stat.getLevelStats(context, currentLang, 2)[1];
            int bees_1_3 = stat.getLevelStats(context, currentLang, 3)[1];

            AppPreferences.addFlowersTemp(context, introTotalFlowers);
            if (bees_1_1 > 0) {
                AppPreferences.addBeesTemp(context, currentLang,
                        1, bees_1_1);
            }
            if (bees_1_2 > 0) {
                AppPreferences.addBeesTemp(context, currentLang,
                        2, bees_1_2);
            }
            if (bees_1_3 > 0) {
                AppPreferences.addBeesTemp(context, currentLang,
                        3, bees_1_3);
            }

            // Store the larger of the configured and the locally stored hint counts as pending hints
            ConfigLoader cl = new ConfigLoader();
            HintStore store = new HintStore();

            int[] configHints = cl.getHintCounts(context);
            int[] storedHints = store.getHintCounts(context);

            // Each hint type is queued separately. For example, a configured count of 3 and a
            // stored count of 5 queue 5.
            int totalHintsType1 = Math.max(configHints[0], storedHints[0]);

            int totalHintsType2 = Math.max(configHints[1], storedHints[1]);

            AppPreferences.addHintsTemp(context, 1, totalHintsType1);
            AppPreferences.addHintsTemp(context, 2, totalHintsType2);
        } else if (guestMerged) {
            // Save the flowers collected before login
            AppPreferences.setFlowers(context, AppPreferences.getDefaultUserFlowers(context));

            // This method will upload the total number of earned flowers and spent flowers for each type and level.
            uploadFlowersAndBees(context);

            // Sync the locally earned hint balance to Firebase
            syncHintsIfNeeded(context);
        }

        // The guest flower total is cleared only after one of the branches above has queued it or
        // stored it.
        if (guestMerged) {
            AppPreferences.resetDefaultUserFlowers(context);
        }

        uploadUserSettings(context);

        uploadCourseStatistics(context);

        // Sync for the signed-in account starts only after the local tables have been merged and
        // the settings rewritten.
        loginAndSync(context, loginMethod);
        if (context instanceof AuthActivity) {
            ((AuthActivity) context).refreshUserData();
        }

        // Set update progress userID
        ProgressSyncDatabase p = ProgressSyncDatabase.getInstance(context);
        // Only rows still tagged with the guest marker 'languages_user_data' are moved to the
        // signed-in user, and sync = 0 marks them for upload again. The user id is concatenated
        // into the SQL, so an id containing a quote would change the statement.
        p.execute("update progress set userID = '" + userId + "', sync = 0 where userID = 'languages_user_data'");

        // Reset flag for existing guest users merge option
        if (guestMerged) {
            AppPreferences.setNeedToUploadOldAppData(context, false);
        }
    }


    /**
     * Replaces the current user's local courses with the courses from the guest database
     * and uploads the user's data to Firebase.
     *
     * The process involves:
     * 1. Clearing the local databases using {@link #clearLocalDatabases(Context, String)}.
     * 2. Attaching the guest database (`languages_user_data`).
     * 3. Deleting all existing records from the `Courses` table.
     * 4. Inserting all records from the attached guest `Courses` table.
     * 5. Detaching the guest database.
     * 6. Uploading hints, flowers, bees, settings and statistics and downloading the user settings.
     *
     * @param context The application context.
     * @param userId  The User ID of the account whose course data should be replaced.
     */
    public final void replaceCourses(Context context, String userId) {
        clearLocalDatabases(context, userId);

        SqlDatabase gd = DatabaseProvider2.getInstance(context);
        if (gd != null) {
            try {
                // --- Attach the guest database and replace course data ---
                gd.attachDatabase(context, "languages_user_data");
                gd.database.beginTransaction();

                // 1. Delete all existing courses for the current user.
                gd.execSql("DELETE FROM Courses");

                // 2. Insert all course data from the attached guest database into the main table.
                gd.execSql("INSERT INTO Courses SELECT * FROM languages_user_data.Courses");

                gd.database.setTransactionSuccessful();
                gd.detachDatabase(context, "languages_user_data");
            } catch (Exception ex) {
                // Failures are ignored; the open transaction is ended below.
            } finally {
                if (gd.database.inTransaction()) {
                    gd.database.endTransaction();
                }
            }
        }

        // Uploads run after the local replacement, whether or not it succeeded.
        syncHintsIfNeeded(context);

        // This method will upload the total number of earned flowers and spent flowers for each type and level.
        uploadFlowersAndBees(context);

        uploadUserSettings(context);

        uploadCourseStatistics(context);

        // The server settings are downloaded after the local values are uploaded.
        downloadUserSettings(context, true);
        if (context instanceof AuthActivity) {
            ((AuthActivity) context).refreshUserData();
        }
    }


    /**
     * Clears the local user databases and stores the given user as the current user.
     * Only runs while {@link AppUtils#shouldShowUpsell(Context)} is false.
     *
     * @param context Application context.
     * @param userId  The User ID to store as the current user.
     */
    public final void clearLocalDatabases(Context context, String userId) {
        // The reset and the user switch happen only while shouldShowUpsell is false. Otherwise the
        // existing local data and current-user id are left unchanged.
        if (!AppUtils.shouldShowUpsell(context)){
            /* Delete DB */
            DatabaseProvider2.getInstance(context).resetDatabase();
            DatabaseProvider.getInstance(context).clearDatabase();
            ProgressDatabaseProvider.getInstance(context).clearDatabase();

            // The current database and user id change only after all three stores are emptied.
            AppPreferences.setCurrentUserDb(context, userId);
            AppPreferences.setCurrentUserId(context, userId);
            AppPreferences.setUserAccessGranted(context);
        }
    }


    /**
     * Uploads the total local earned flowers and the bees earned for each level to Firebase.
     *
     * @param context Application context.
     */
    public final void uploadFlowersAndBees(Context context) {
        x_2 user = ((AuthActivity) context).getCurrentUser();
        if (user != null && AppUtils.shouldShowUpsell(context)) {

            g_2 root = g_2.getInstance();

            d_2 beesRef = root
                    .getReference("v1")
                    .child("users")
                    .child(AppUtils.getCorrectUid(context, user))
                    .child("ex");

            d_2 flowersRef = root
                    .getReference("v1")
                    .child("users")
                    .child(AppUtils.getCorrectUid(context, user))
                    .child("ea");

            // Saving to the Firebase total number of flowers earned
            Map<String, Object> dataUpdates = new HashMap<>();
            // This adds to the server flower total instead of overwriting it. Calling this twice
            // for the same local flowers counts them twice.
            dataUpdates.put("/fl/", n_2.increment(AppPreferences.getFlowers(context)));
            flowersRef.updateChildren(dataUpdates);

            // Create an instance of CourseStats and gather statistics for later use
            CourseStats courseStats = new CourseStats();

            // Gather and post data about exercises
            ArrayList<CourseStats.ExerciseEntry> exercises = courseStats.getExerciseEntries(context);

            // With no exercise rows, zero bees are written for levels 1 to 3 of the current
            // language, so those nodes exist. Those level values are overwritten, not incremented.
            if (!exercises.isEmpty()) {
                for (CourseStats.ExerciseEntry exercise : exercises) {
                    Log.d("=InLogin", exercise.getLanguageId() + " " + exercise.getBees());
                    Map<String, Object> exerciseUpdates = new HashMap<>();
                    // Each entry sets an absolute bee count at /language/level/be/ with its own
                    // write. This replaces the server value instead of adding to it.
                    exerciseUpdates.put("/" + exercise.getLanguageId() + "/" + exercise.getLevel() + "/be/", exercise.getBees());
                    beesRef.updateChildren(exerciseUpdates);
                }
            } else {
                int theLanguageIdFromPreferences = AppUtils.getLanguageId(context);
                int zero = 0; // upload zero values for levels 1 to 3 of the current language

                Log.d("=InLogin", theLanguageIdFromPreferences + " " + zero);
                Map<String, Object> exerciseUpdate = new HashMap<>();
                exerciseUpdate.put("/" + theLanguageIdFromPreferences + "/1/be/", zero);
                exerciseUpdate.put("/" + theLanguageIdFromPreferences + "/2/be/", zero);
                exerciseUpdate.put("/" + theLanguageIdFromPreferences + "/3/be/", zero);
                beesRef.updateChildren(exerciseUpdate);
            }
        }
    }

    public final void syncHintsIfNeeded(Context context) {
        int[] localHints = new HintStore().getHintCounts(context);
        // Uploading happens only when the hint store holds a positive count of either type and a
        // pending delta is non-zero. The delta may be negative.
        if (localHints[0] > 0 || localHints[1] > 0) {
            int flowers1 = AppPreferences.getHintsTemp(context, 1);
            int flowers2 = AppPreferences.getHintsTemp(context, 2);
            if (flowers1 != 0 || flowers2 != 0) {
                if (context instanceof AuthActivity) {
                    // The upload runs on a fresh UserDataSync. It reads the user through the
                    // AuthActivity cast, which is why the instanceof check is needed.
                    new UserDataSync().uploadHintCounts(context, flowers1, flowers2);
                }
            }
        }
    }

    public void uploadExerciseProgress(Context context, int currentLanguageId, int level, int totalAddedFlowers, int totalAddedBees) {
        x_2 user = ((AuthActivity) context).getCurrentUser();
        if (user != null && AppUtils.shouldShowUpsell(context)) {
            g_2 root = g_2.getInstance();

            for (int i = 0; i < 2; i++) {
                boolean isFlowers = false;

                if (i == 0) {
                    isFlowers = true;
                }

                // Pass 0 handles flowers and pass 1 handles bees. A count of zero or less skips
                // that pass.
                if ((i == 0 && totalAddedFlowers > 0) || (i == 1 && totalAddedBees > 0)) {
                    String key = isFlowers ? "fl" : "be";
                    int value = isFlowers ? totalAddedFlowers : totalAddedBees;

                    Log.d("=InLogin", "1: " + key +  " " + value + " " + (isFlowers ? AppPreferences.getFlowersTemp(context) : AppPreferences.getBeesTemp(context, currentLanguageId, level)));

                    d_2 progressRef;
                    if (isFlowers) {
                        progressRef = root
                                .getReference("v1")
                                .child("users")
                                .child(AppUtils.getCorrectUid(context, user))
                                .child("ea");
                    } else {
                        progressRef = root
                                .getReference("v1")
                                .child("users")
                                .child(AppUtils.getCorrectUid(context, user))
                                .child("ex")
                                .child(String.valueOf(currentLanguageId))
                                .child(String.valueOf(level));
                    }

                    // upload data to Firebase
                    Map<String, Object> progressUpdates = new HashMap<>();
                    // The amount is sent as an increment under "fl" or "be", never as an absolute
                    // value. The temporary counter is cleared only after the write succeeds and
                    // only if the user still qualifies.
                    progressUpdates.put(key + "/", n_2.increment(value));

                    boolean isFlowerUpload = isFlowers;
                    progressRef.updateChildren(progressUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isComplete() && task.isSuccessful()) {
                                if (AppUtils.shouldShowUpsell(context)) {

                                    if (key.equalsIgnoreCase("fl")) {
                                        AppPreferences.resetFlowersTemp(context);
                                    } else {
                                        AppPreferences.resetBeesTemp(context, currentLanguageId, level);
                                    }

                                    Log.d("=InLogin", "2: " + key +  " " + (isFlowerUpload ? AppPreferences.getFlowersTemp(context) : AppPreferences.getBeesTemp(context, currentLanguageId, level)));
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    public void uploadHintCounts(Context context, int delta1, int delta2) {
        x_2 user = ((AuthActivity) context).getCurrentUser();
        if (user == null || !AppUtils.shouldShowUpsell(context)) return;

        g_2 root = g_2.getInstance();

        for (int i = 0; i < 2; i++) {
            // Type 1 takes delta1 and type 2 takes delta2. A zero delta sends no write for that
            // type.
            if ((i == 0 && delta1 != 0) || (i == 1 && delta2 != 0)) {
                int level = 1 + i;
                int value = (i == 0) ? delta1 : delta2;

                Log.d("=InLogin", "1: " + level + " " + value + " " + AppPreferences.getHintsTemp(context, level));

                d_2 hintRef = root
                        .getReference("v1")
                        .child("users")
                        .child(AppUtils.getCorrectUid(context, user))
                        .child("bo")
                        .child("hi");

                Map<String, Object> hintUpdates = new HashMap<>();
                // ServerValues.increment adds to the stored count on the server, so concurrent
                // uploads from several devices add up. This also means repeating an upload counts
                // the same amount twice.
                hintUpdates.put(level + "/", n_2.increment(value));

                hintRef.updateChildren(hintUpdates).addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isComplete() && task.isSuccessful()) {
                            if (AppUtils.shouldShowUpsell(context)) {
                                // Subtract the uploaded amount from the pending hints
                                AppPreferences.addHintsTemp(context, level, value > 0 ? -value : Math.abs(value));
                            }
                        }
                    }
                });
            }
        }
    }

    // Saves the configured flower price to the current user's Firestore profile
    public final void uploadFlowerPrice(Context context) {
        x_2 user = FirebaseAuth.getInstance().getCurrentUser();
        // Nothing is written or stored locally without a signed-in Firebase user.
        if (user == null) return;

        int downloadedFlowerPrice = new ConfigLoader().getFlowerPrice(context);

        FirebaseFirestore db = FirebaseFirestore.getInstance();

        Map<String, Object> profileData = new HashMap<>();
        profileData.put("subs_flower_price", downloadedFlowerPrice);

        Map<String, Object> topData = new HashMap<>();
        topData.put("profile", profileData);

        db.collection("app")
                .document("c_v1")
                .collection("u")
                .document(AppUtils.getCorrectUid(context, user))
                .set(topData, k0_2.merge());

        AppPreferences.setFlowersSubscriptionPrice(context, downloadedFlowerPrice);
        Log.d("=InLogin", "UploadFlowerPrice: " + downloadedFlowerPrice);
    }

    public final void uploadUserSettings(Context context) {
        Log.d("=InLogin", "uploadUserAppSettingsToFireBase " + AppUtils.shouldShowUpsell(context));
        if (AppUtils.shouldShowUpsell(context)) {
            uploadStartTimes(context);

            // insert current language ID into Firebase.
            new CourseSyncTask(context).insertCurrentCourseId(context, AppUtils.getLanguageId(context));

            uploadNativeLanguage(context, AppUtils.getSavedLanguageId(context));

            // The login listener is told false once the upload calls have been started.
            SyncManager.ListenerHolder listener = listenerHolder;
            if (listener != null && listener.listener != null) {
                listener.listener.onResult(false);
            }

            EventBus.getDefault().post(new FragmentEvent(1));
        }
    }

    // Download flower price for all users
    public static void downloadFlowerPrice (Context context) {
        // Populates the local flower price from the user's Firestore profile
        x_2 user = FirebaseAuth.getInstance().getCurrentUser();
        if (user != null) {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            String uid = AppUtils.getCorrectUid(context, user);

            db.collection("app")
                    .document("c_v1")
                    .collection("u")
                    .document(uid)
                    .get()
                    .addOnCompleteListener(task -> {
                        if (task.isSuccessful()) {
                            l_2 document = task.getResult();
                            // A missing document, profile or price leaves the local price
                            // unchanged. A non-numeric value throws inside the callback.
                            if (document.exists()) {
                                @SuppressWarnings("unchecked")
                                Map<String, Object> profile = (Map<String, Object>) document.get("profile");
                                if (profile != null &&
                                        profile.containsKey("subs_flower_price") &&
                                        profile.get("subs_flower_price") != null) {
                                    Log.d("=InLogin", "DownloadedFlowerPrice: " + Integer.parseInt(String.valueOf(profile.get("subs_flower_price"))));
                                    AppPreferences.setFlowersSubscriptionPrice(
                                            context,
                                            Integer.parseInt(String.valueOf(profile.get("subs_flower_price")))
                                    );
                                }
                            }
                        }
                    });
        }
    }

    /** Settings kept per course (the keys AppPreferences stores under a course); all others are global. */
    public static final java.util.List<String> COURSE_SETTINGS = java.util.Arrays.asList("t", "go", "js", "kb", "la", "rs", "sf", "sm", "tr", "ir");

    /** The user's settings node: v1/users/&lt;uid&gt;/is/st, with g/&lt;key&gt; (global) and c/&lt;course&gt;/&lt;key&gt;. */
    public final d_2 getSettingsRef(Context context, x_2 user) {
        return g_2.getInstance().getReference("v1").child("users").child(AppUtils.getCorrectUid(context, user)).child("is").child("st");
    }

    /**
     * Uploads one setting of the current course (or a global one), as set locally: an int, a
     * float (sr), an int[] (t: hour, minute) or a list (ga). Only for a signed-in user with the
     * cloud sync allowed.
     */
    public void uploadSettingObject(Context context, String key, Object value) {
        x_2 user = FirebaseAuth.getInstance().getCurrentUser();
        if (context == null || user == null || !AppUtils.shouldShowUpsell(context) || value == null) {
            return;
        }
        if (value instanceof int[]) {
            ArrayList<Integer> list = new ArrayList<>();
            for (int part : (int[]) value) {
                list.add(part);
            }
            value = list;
        }
        String path = COURSE_SETTINGS.contains(key) ? "c/" + AppUtils.getLanguageId(context) + "/" + key : "g/" + key;
        Map<String, Object> updates = new HashMap<>();
        updates.put(path, value);
        updates.put("ed", n_2.TIMESTAMP);
        getSettingsRef(context, user).updateChildren(updates);
    }

    public void uploadAgeSetting(Context context, String key, Object value) {
        uploadSettingObject(context, key, value);
    }

    public void uploadGoal(Context context, String key, Object value) {
        uploadSettingObject(context, key, value);
    }

    public void syncValue(Context context, String key, Object value) {
        uploadSettingObject(context, key, value);
    }

    public void save(Context context, String key, Object value) {
        uploadSettingObject(context, key, value);
    }

    public void saveSetting(Context context, String key, Object value) {
        uploadSettingObject(context, key, value);
    }

    public void syncData(Context context, String key, Object value) {
        uploadSettingObject(context, key, value);
    }

    public void uploadSetting(Context context, String key, Object value) {
        uploadSettingObject(context, key, value);
    }

    public void uploadSettingValue(Context context, String key, Object value) {
        uploadSettingObject(context, key, value);
    }

    public void putValue(Context context, String key, Object value) {
        uploadSettingObject(context, key, value);
    }

    /**
     * Reads the settings stored in the cloud back into the local settings (global keys, the user
     * age "ua", and per-course keys for every course); notify posts FragmentEvent 1 afterwards so
     * the screens re-read them.
     */
    public void downloadUserSettings(Context context, boolean notify) {
        x_2 user = FirebaseAuth.getInstance().getCurrentUser();
        if (context == null || user == null || !AppUtils.shouldShowUpsell(context)) {
            return;
        }
        getSettingsRef(context, user).addSingleValueListener(new q_2() {
            @Override
            public void onDataChange(@NonNull a_2 snapshot) {
                if (snapshot.getValue() == null || !AppUtils.shouldShowUpsell(context)) {
                    return;
                }
                for (a_2 setting : snapshot.child("g").getChildren()) {
                    applySetting(context, 0, setting.getKey(), setting);
                }
                for (a_2 course : snapshot.child("c").getChildren()) {
                    try {
                        int courseId = Integer.parseInt(course.getKey());
                        for (a_2 setting : course.getChildren()) {
                            applySetting(context, courseId, setting.getKey(), setting);
                        }
                    } catch (RuntimeException ignored) {
                    }
                }
                if (notify) {
                    EventBus.getDefault().post(new FragmentEvent(1));
                }
            }

            @Override
            public void onCancelled(@NonNull b_2 error) {
                Log.d("=InLogin", "downloadUserSettings: onCancelled " + error.getCode() + " " + error.getMessage());
            }
        });
    }

    /** Stores one downloaded setting where AppPreferences keeps it; values of other shapes are skipped. */
    public final void applySetting(Context context, int courseId, String key, a_2 setting) {
        try {
            Object value = setting.getValue();
            if ("t".equals(key)) {
                AppPreferences.setCourseSetting(context, courseId, key, new int[]{
                        Integer.parseInt(String.valueOf(setting.child("0").getValue())),
                        Integer.parseInt(String.valueOf(setting.child("1").getValue()))});
            } else if ("sr".equals(key)) {
                AppPreferences.setGlobalSetting(context, key, Float.parseFloat(String.valueOf(value)));
            } else if ("ua".equals(key)) {
                AppPreferences.setUserAge(context, Integer.parseInt(String.valueOf(value)));
            } else if (value instanceof Number) {
                if (courseId > 0) {
                    AppPreferences.setCourseSetting(context, courseId, key, ((Number) value).intValue());
                } else if (!COURSE_SETTINGS.contains(key)) {
                    AppPreferences.setGlobalSetting(context, key, ((Number) value).intValue());
                }
            }
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * True when the guest database (languages_user_data.db) holds progress: rows in its words,
     * phrases or alphabet progress tables.
     */
    public boolean hasLocalProgress(Context context) {
        File guest = new File(context.getDatabasePath("A").getParent(), "languages_user_data.db");
        if (!guest.exists()) {
            return false;
        }
        int rows = 0;
        android.database.sqlite.SQLiteDatabase db = null;
        try {
            db = android.database.sqlite.SQLiteDatabase.openDatabase(guest.getPath(), null, android.database.sqlite.SQLiteDatabase.OPEN_READONLY);
            for (String table : new String[]{"progressWords", "progressPhrases", "progressAbc"}) {
                try (android.database.Cursor cursor = db.rawQuery("Select count(*) from " + table, null)) {
                    if (cursor.moveToFirst()) {
                        rows += cursor.getInt(0);
                    }
                } catch (RuntimeException ignored) {
                }
            }
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return rows > 0;
    }

    /**
     * After a sign-in into an account (or a merge): the account's settings and course states come
     * down, then the progress of the current course (CourseSyncManager, mode 2, which goes on
     * through the course's other apps and uploads the local changes). The sign-in listener hears
     * the course-state result.
     */
    public final void loginAndSync(Context context, int loginMethod) {
        downloadUserSettings(context, true);
        CourseSyncTask courseSyncTask = new CourseSyncTask(context);
        courseSyncTask.setCallback(new CourseSyncTask.SyncCallback() {
            @Override
            public void onFinished(boolean result) {
                startProgressSync(context);
                if (listenerHolder != null && listenerHolder.listener != null) {
                    listenerHolder.listener.onResult(true);
                }
            }

            @Override
            public void onCancelled2() {
                if (listenerHolder != null && listenerHolder.listener != null) {
                    listenerHolder.listener.onResult(false);
                }
            }
        });
        courseSyncTask.executeOnExecutor(android.os.AsyncTask.THREAD_POOL_EXECUTOR, 0);
    }

    /** Downloads (and then uploads) the progress of the current course's apps. */
    public final void startProgressSync(Context context) {
        if (!(context instanceof AuthActivity)) {
            return;
        }
        int languageId = AppUtils.getLanguageId(context);
        ArrayList<Integer> apps = AppUtils.getAvailableTabs(context, languageId);
        if (apps != null && !apps.isEmpty()) {
            new CourseSyncManager().startForCourse(context, languageId, apps.get(0), 2);
        }
    }

    /**
     * The periodic sync (MainActivity start, dashboard refresh): pending flowers, bees and hints go
     * up, the account's settings come down.
     */
    public void sync(Context context) {
        x_2 user = FirebaseAuth.getInstance().getCurrentUser();
        if (context == null || user == null || !AppUtils.shouldShowUpsell(context) || AppUtils.getUserLanguage(context) == 0) {
            return;
        }
        if (context instanceof AuthActivity) {
            int languageId = AppUtils.getLanguageId(context);
            for (int level = 1; level <= 3; level++) {
                int flowers = level == 1 ? AppPreferences.getFlowersTemp(context) : 0;
                int bees = AppPreferences.getBeesTemp(context, languageId, level);
                if (flowers > 0 || bees > 0) {
                    uploadExerciseProgress(context, languageId, level, flowers, bees);
                }
            }
            syncHintsIfNeeded(context);
        }
        downloadUserSettings(context, false);
    }

    /** Every local course is stored as active in the account's course states (is/cs). */
    public void uploadCourseStatistics(Context context) {
        if (!(context instanceof AuthActivity)) {
            return;
        }
        ArrayList<Integer> courses = new app.dashboard4.CourseRepository(context).getAllCourses();
        if (courses != null) {
            for (Integer courseId : courses) {
                new CourseSyncTask(context).saveCourseState(courseId, 1);
            }
        }
    }

    /** A course's streak or time changed: it is stored again as active, with a new edit time. */
    public void notifyCourseUpdated(Context context, int courseId) {
        if (context instanceof AuthActivity) {
            new CourseSyncTask(context).saveCourseState(courseId, 1);
        }
    }

    /** The first start and install times of this device's app, under is/cc. */
    public void uploadStartTimes(Context context) {
        x_2 user = FirebaseAuth.getInstance().getCurrentUser();
        if (context == null || user == null || !AppUtils.shouldShowUpsell(context)) {
            return;
        }
        Map<String, Object> updates = new HashMap<>();
        updates.put("fs", AppPreferences.getFirstStartAppTimestamp(context));
        updates.put("it", AppPreferences.getInstallTime(context));
        g_2.getInstance().getReference("v1").child("users").child(AppUtils.getCorrectUid(context, user))
                .child("is").child("cc").updateChildren(updates);
    }

    /** The two child test scores and the passed flag, as settings. */
    public void uploadTestResults(Context context) {
        uploadSettingObject(context, "t1", AppPreferences.getTestResult(context, 1));
        uploadSettingObject(context, "t2", AppPreferences.getTestResult(context, 2));
        uploadSettingObject(context, "tp", AppPreferences.areTestsPassed(context) ? 1 : 0);
    }
}
