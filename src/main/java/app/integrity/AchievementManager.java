/*
 * Tracks achievement progress for four kinds (words, sentences, streak, time) per user and course.
 * For each kind it stores a level value in the "language_achievements" SharedPreferences and
 * reconciles it with a Firestore record keyed by user id and course. Level tables are parsed from
 * the achievements.json asset, and each kind's current level is found by comparing a live measure
 * from ProgressTask or DurationManager with each level's requiredValue. A level counts as pending
 * a reward while the stored value is below the computed level; getCurrentLevel reports such a
 * level, and downgradeAchievement lowers the stored value so the current level becomes pending
 * again. Icons come from a password-protected zip archive that is extracted to the cache
 * directory, copied or scaled by screen density into files/Achievements, with the resources_state
 * preference (0, 1, 2) recording how far that has got.
 */
package app.integrity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.StatsLauncher;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import app.resources.ResourceIds4;

import app.dashboard4.DurationManager;
import app.dashboard4.ProgressTask;

import fj.k0_2;
import fj.l_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import auth.credential.x_2;

import net.lingala.zip4j.exception.ZipException;

import net.lingala.zip4j.model.FileHeader;

public class AchievementManager {
    /**
     * One row of an achievement table. type uses the 1 words, 2 sentences, 3 streak, 4 time codes,
     * and rewards holds the integers of the JSON "reward" array. The no-argument constructor gives
     * level 0 with four zero rewards, which the find*Level methods return when no level is
     * reached.
     */
    public static class AchievementLevel implements Serializable {
        public final int type, level;
        public final String name, title, description;
        public final int requiredValue;
        public int[] rewards;
        public boolean marked;
        public AchievementLevel() {
            this.type = 0;
            this.level = 0;
            this.name = "";
            this.title = "";
            this.description = "";
            this.requiredValue = 0;
            this.rewards = new int[4];
        }
        public AchievementLevel(int type, int level, String name, String title, String description, int requiredValue, int[] rewards) {
            this.type = type;
            this.level = level;
            this.name = name;
            this.title = title;
            this.description = description;
            this.requiredValue = requiredValue;
            this.rewards = rewards;
        }
        /**
         * Builds a new manager on each call and returns null when the icon file is absent or
         * cannot be decoded.
         */
        public Bitmap loadFilledIcon(Context context) { return new AchievementManager().loadAchievementImage(context, getFilledFileName()); }
        /**
         * Example: type 2, level 3 gives "se_f_3". Any type other than 1, 2 or 3 falls into the
         * "ti" prefix.
         */
        public String getFilledFileName() {
            return (type == 1 ? "wo" : type == 2 ? "se" : type == 3 ? "st" : "ti") + "_f_" + level;
        }

        public Bitmap loadIcon(Context context) { return new AchievementManager().loadAchievementImage(context, getFileName()); }
        /**
         * Same prefixes as the filled name but without "_f_", so type 3, level 2 gives "st_2".
         * extractZipAsync scales these names, while "_f_" names are copied unscaled.
         */
        public String getFileName() {
            return (type == 1 ? "wo" : type == 2 ? "se" : type == 3 ? "st" : "ti") + "_" + level;
        }
    }

    /**
     * Factor applied to extracted icons in extractZipAsync. Example: an xhdpi screen gives 0.5, so
     * a 200×200 icon is saved as 100×100. Any density not listed returns 1.0, which
     * extractZipAsync treats as "copy without scaling".
     */
    public static float computeDensityScale(Context context) {
        int density = context.getResources().getDisplayMetrics().densityDpi;

        switch (density) {
            case DisplayMetrics.DENSITY_LOW: return 0.1875f; // ldpi
            case DisplayMetrics.DENSITY_MEDIUM: return 0.25f; // mdpi
            case DisplayMetrics.DENSITY_HIGH: return 0.375f; // hdpi
            case DisplayMetrics.DENSITY_XHIGH: return 0.5f; // xhdpi
            case DisplayMetrics.DENSITY_XXHIGH: return 0.75f; // xxhdpi
            default: return 1.0f;
        }
    }

    /**
     * The result has the same length as the array; an element that JSONArray cannot convert to int
     * throws JSONException, which the load methods catch.
     */
    public static int[] parseIntArray(JSONArray jsonArray) throws JSONException {
        int[] intArray = new int[jsonArray.length()];
        for (int i = 0; i < jsonArray.length(); i++) intArray[i] = jsonArray.getInt(i);
        return intArray;
    }

    /**
     * Passed in turn, with the user id and course, through the Firestore call chain in
     * fetchFromCloud and SyncResultListener.
     */
    public final String appCollection = "app";
    public final String versionDocument = "c_v1";
    public final String userCollection = "u";
    public final String achievementsCollection = "ac";
    // sync keys
    public final String wordsKey = "wo";
    public final String sentencesKey = "se";
    public final String streakKey = "st";
    public final String timeKey = "ti";

    /**
     * Returns without doing anything when there is no context, the user language is 0 or the
     * activity is not ready. Each call starts its own thread, and nothing here prevents two syncs
     * from overlapping.
     */
    public void syncAchievements(Context context, int course) {
        if (context == null || AppUtils.getUserLanguage(context) == 0 || !AppUtils.isActivityReady(context)) return;
        SyncThread syncThread = new SyncThread(this, context, course);
        syncThread.start();
    }

    /**
     * One-way merge: cloud values can only raise local values, never lower them, and no upload is
     * made.
     */
    public void fetchFromCloud(Context context, int course) {
        if (context == null || AppUtils.getUserLanguage(context) == 0 || !AppUtils.isActivityReady(context)) return;

        // With no signed-in user the method stops quietly; the record path depends on the uid that
        // AppUtils.getCorrectUid derives from this user.
        x_2 user = FirebaseAuth.getInstance().f();
        if (user == null) return;
        String correctUid = AppUtils.getCorrectUid(context, user);

        FirebaseFirestore.f()
                .c(appCollection)
                .K(versionDocument)
                .k(userCollection)
                .K(correctUid)
                .k(achievementsCollection)
                .K(String.valueOf(course))
                .n()
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        // A failed read is only logged, so local values stay as they were.
                        Log.d("kjhevbrjhybejrve", "onFailure download" + e.getMessage());
                    }
                })
                .addOnSuccessListener(new OnSuccessListener<l_2>() {
                    @Override
                    public void onSuccess(l_2 doc) {
                        Log.d("kjhevbrjhybejrve", "onSuccess download " + doc.m() + ", wo:" + doc.h(wordsKey) + ", se:" + doc.h(sentencesKey) + ", st:" + doc.h(streakKey) + ", ti:" + doc.h(timeKey));

                        // Local values are read inside the callback, so they reflect any writes
                        // made while the request was in flight.
                        int words = getSavedValue(context, course, 1);
                        int sentences = getSavedValue(context, course, 2);
                        int streak = getSavedValue(context, course, 3);
                        int time = getSavedValue(context, course, 4);

                        // Each field can be missing, which gives null; the null check must come
                        // first because the comparison below unboxes the Double.
                        Double wordsCloud = doc.l(wordsKey);
                        Double sentencesCloud = doc.l(sentencesKey);
                        Double streakCloud = doc.l(streakKey);
                        Double timeCloud = doc.l(timeKey);

                        // Example: local words 3 and cloud 5.0 sets local to 5; cloud 2.0 leaves 3
                        // unchanged. intValue truncates any fraction.
                        if (wordsCloud != null && wordsCloud > words) {
                            setAchievementValue(context, course, 1, wordsCloud.intValue());
                        }
                        if (sentencesCloud != null && sentencesCloud > sentences) {
                            setAchievementValue(context, course, 2, sentencesCloud.intValue());
                        }
                        if (streakCloud != null && streakCloud > streak) {
                            setAchievementValue(context, course, 3, streakCloud.intValue());
                        }
                        if (timeCloud != null && timeCloud > time) {
                            setAchievementValue(context, course, 4, timeCloud.intValue());
                        }
                    }
                });
    }

    /**
     * Reads the four local values on this thread, then issues the read; the result is handled by
     * SyncResultListener on the callback. No failure listener is attached, so a failed read simply
     * ends the sync.
     */
    public class SyncThread extends Thread {
        private final Context context;
        private final int course;
        private final AchievementManager achievementManager;

        public SyncThread(AchievementManager achievementManager,Context context, int course) {
            this.context = context;
            this.course = course;
            this.achievementManager = achievementManager;
        }

        @Override
        public void run() {
            x_2 user = FirebaseAuth.getInstance().f();
            if (user == null) return;
            String correctUid = AppUtils.getCorrectUid(context, user);

            // save if newer
            int wordsLocal = getSavedValue(context, course, 1);
            int sentencesLocal = getSavedValue(context, course, 2);
            int streakLocal = getSavedValue(context, course, 3);
            int timeLocal = getSavedValue(context, course, 4);
            FirebaseFirestore firestore = FirebaseFirestore.f();
            firestore.c(appCollection)
                    .K(versionDocument)
                    .k(userCollection)
                    .K(correctUid)
                    .k(achievementsCollection)
                    .K(String.valueOf(course))
                    .n()
                    .addOnSuccessListener(new SyncResultListener(this, wordsLocal, sentencesLocal, streakLocal, timeLocal, firestore, correctUid));
        }
        /**
         * Two-way merge for one course: local values ahead of the cloud are uploaded, and
         * otherwise the cloud value replaces the local one unless that kind is marked rewarded.
         */
        public class SyncResultListener implements OnSuccessListener<l_2> {
            private final int wordsLocal, sentencesLocal, streakLocal, timeLocal;
            private final FirebaseFirestore firestore;
            private final String correctUid;
            private final SyncThread syncThread;

            public SyncResultListener(SyncThread syncThread, int wordsLocal, int sentencesLocal, int streakLocal, int timeLocal, FirebaseFirestore firestore, String correctUid) {
                this.wordsLocal = wordsLocal;
                this.sentencesLocal = sentencesLocal;
                this.streakLocal = streakLocal;
                this.timeLocal = timeLocal;
                this.firestore = firestore;
                this.correctUid = correctUid;
                this.syncThread = syncThread;
            }

            @Override
            public void onSuccess(l_2 doc) {
                // The first branch merges field by field when doc.d() is true; the else branch
                // writes all four local values.
                if (doc.d()) {
                    // A missing field counts as 0, so a local 0 ties and is then overwritten with
                    // 0 when that kind is not rewarded.
                    double wordsCloud = doc.l(wordsKey) != null ? doc.l(wordsKey) : 0;
                    double sentencesCloud = doc.l(sentencesKey) != null ? doc.l(sentencesKey) : 0;
                    double streakCloud = doc.l(streakKey) != null ? doc.l(streakKey) : 0;
                    double timeCloud = doc.l(timeKey) != null ? doc.l(timeKey) : 0;

                    Map<String, Object> map = new HashMap<>();

                    // Example: local 4, cloud 2 queues wo=4 for upload. With local 2, cloud 4 and
                    // not rewarded, local becomes 4; if rewarded, local stays 2 and nothing is
                    // queued.
                    if (wordsLocal > wordsCloud) {
                        map.put(wordsKey, wordsLocal);
                    } else if (!isRewarded(context, course, 1)) {
                        setAchievementValue(context, course, 1, (int) wordsCloud);
                    }

                    if (sentencesLocal > sentencesCloud) {
                        map.put(sentencesKey, sentencesLocal);
                    } else if (!isRewarded(context, course, 2)) {
                        setAchievementValue(context, course, 2, (int) sentencesCloud);
                    }

                    if (streakLocal > streakCloud) {
                        map.put(streakKey, streakLocal);
                    } else if (!isRewarded(context, course, 3)) {
                        setAchievementValue(context, course, 3, (int) streakCloud);
                    }

                    if (timeLocal > timeCloud) {
                        map.put(timeKey, timeLocal);
                    } else if (!isRewarded(context, course, 4)) {
                        setAchievementValue(context, course, 4, (int) timeCloud);
                    }

                    // Skips the write when no local value is strictly ahead of the cloud.
                    if (!map.isEmpty())
                        firestore.c(appCollection)
                                .K(versionDocument)
                                .k(userCollection)
                                .K(correctUid)
                                .k(achievementsCollection)
                                .K(String.valueOf(course))
                                .D(map, k0_2.c());
                } else {
                    // All four values are sent together here, whatever their size, including
                    // zeros.
                    Map<String, Object> map = new HashMap<>();
                    map.put(wordsKey, wordsLocal);
                    map.put(sentencesKey, sentencesLocal);
                    map.put(streakKey, streakLocal);
                    map.put(timeKey, timeLocal);

                    firestore.c(appCollection)
                            .K(versionDocument)
                            .k(userCollection)
                            .K(correctUid)
                            .k(achievementsCollection)
                            .K(String.valueOf(course))
                            .D(map, k0_2.c());
                }
            }
        }
    }

    /**
     * Returns one level whose reward is still pending for the course from AppUtils.getLanguageId,
     * or null when the activity is not ready or nothing is pending. Time is checked first, then
     * streak, then words or sentences depending on type. Note that here type 2 selects words and
     * type 3 sentences, unlike the 1/2 codes used by the storage methods. The returned object's
     * rewards may hold sums over skipped levels.
     */
    public AchievementLevel getCurrentLevel(Context context, int type) {
        if (AppUtils.isActivityReady(context)) {
            int course = AppUtils.getLanguageId(context);

            // Time
            int times = getSavedValue(context, course, 4);
            AchievementLevel timeMax = getTimeLevel(context, course);

            // A stored value lower than the current level means a level is reached but not yet
            // claimed. When more than one level is pending, the rewards of the skipped levels are
            // added onto this one. Example: stored 2 and level 5 gives i = 2..3, so the rewards at
            // list indices 2 and 3 are added. The level object is loaded fresh on every call,
            // so these sums never persist.
            if (times < timeMax.level) {
                if (timeMax.level - times > 1) {
                    ArrayList<AchievementLevel> achievementLevels = loadTimeAchievements(context);
                    // Math.max guards against a negative stored value. The upper bound stops
                    // before index level-1 so the loop does not add the returned level's own
                    // rewards a second time when levels run 1, 2, 3 in list order.
                    for (int i = Math.max(0, times); i < timeMax.level - 1; i++) {
                        timeMax.rewards[0] += achievementLevels.get(i).rewards[0];
                        timeMax.rewards[1] += achievementLevels.get(i).rewards[1];
                        timeMax.rewards[2] += achievementLevels.get(i).rewards[2];
                        timeMax.rewards[3] += achievementLevels.get(i).rewards[3];
                    }
                }

                return timeMax;
            } else {
                // Streak
                int streaks = getSavedValue(context, course, 3);
                AchievementLevel streakMax = getStreakLevel(context, course);

                if (streaks < streakMax.level) {
                    if (streakMax.level - streaks > 1) {
                        ArrayList<AchievementLevel> achievementLevels = loadStreakAchievements(context);
                        for (int i = Math.max(0, streaks); i < streakMax.level - 1; i++) {
                            streakMax.rewards[0] += achievementLevels.get(i).rewards[0];
                            streakMax.rewards[1] += achievementLevels.get(i).rewards[1];
                            streakMax.rewards[2] += achievementLevels.get(i).rewards[2];
                            streakMax.rewards[3] += achievementLevels.get(i).rewards[3];
                        }
                    }

                    return streakMax;
                } else {
                    // With type 2 and no pending words level the following type 3 test fails, so
                    // control reaches the final return null.
                    if (type == 2) {
                        // Words
                        int words = getSavedValue(context, course, 1);
                        AchievementLevel wordsMax = getWordsLevel(context, course);

                        if (words < wordsMax.level) {
                            if (wordsMax.level - words > 1) {
                                ArrayList<AchievementLevel> achievementLevels = loadWordsAchievements(context);
                                for (int i = Math.max(0, words); i < wordsMax.level - 1; i++) {
                                    wordsMax.rewards[0] += achievementLevels.get(i).rewards[0];
                                    wordsMax.rewards[1] += achievementLevels.get(i).rewards[1];
                                    wordsMax.rewards[2] += achievementLevels.get(i).rewards[2];
                                    wordsMax.rewards[3] += achievementLevels.get(i).rewards[3];
                                }
                            }
                            return wordsMax;
                        }
                    } if (type == 3) {
                        // Sentences
                        int sentences = getSavedValue(context, course, 2);
                        AchievementLevel sentencesMax = getSentenceLevel(context, course);

                        if (sentences < sentencesMax.level) {
                            if (sentencesMax.level - sentences > 1) {
                                ArrayList<AchievementLevel> achievementLevels = loadSentenceAchievements(context);
                                for (int i = Math.max(0, sentences); i < sentencesMax.level - 1; i++) {
                                    sentencesMax.rewards[0] += achievementLevels.get(i).rewards[0];
                                    sentencesMax.rewards[1] += achievementLevels.get(i).rewards[1];
                                    sentencesMax.rewards[2] += achievementLevels.get(i).rewards[2];
                                    sentencesMax.rewards[3] += achievementLevels.get(i).rewards[3];
                                }
                            }

                            return sentencesMax;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Only acts when the kind is marked rewarded. It sets the stored value to the current computed
     * level minus one, clamped at 0, and clears the mark, so getCurrentLevel sees that level as
     * pending again. Example: words at level 4 stores 3; the difference is 1, so no rewards are
     * summed. Work runs on a new thread because each level lookup reloads the table and recomputes
     * statistics.
     */
    public void downgradeAchievement(Context context, int course, int type) {
        if (!AppUtils.isActivityReady(context)) return;

        if (isRewarded(context, course, type)) {
            Thread thread = new Thread() {
                public void run() {
                    Log.d("kjhevbrjhybejrve", "1: " + course + " " + type + " " + getWordsLevel(context, course).level + " " + getTimeLevel(context, course).level);
                        // The type codes here are the storage codes 1 to 4, each paired with its
                        // matching level lookup.
                        if (type == 1) {
                            setAchievementValue(context, course, type, Math.max(0, getWordsLevel(context, course).level - 1));
                            setRewardedMark(context, course, type, false);
                        }
                        if (type == 2) {
                            setAchievementValue(context, course, 2, Math.max(0, getSentenceLevel(context, course).level - 1));
                            setRewardedMark(context, course, type, false);
                        }
                        if (type == 3) {
                            setAchievementValue(context, course, type, Math.max(0, getStreakLevel(context, course).level - 1));
                            setRewardedMark(context, course, type, false);
                        }
                        if (type == 4) {
                            setAchievementValue(context, course, type, Math.max(0, getTimeLevel(context, course).level - 1));
                            setRewardedMark(context, course, type, false);
                        }
                    Log.d("kjhevbrjhybejrve", "2: " + course + " " + type + " " + getWordsLevel(context, course).level + " " + getTimeLevel(context, course).level);
                    }
            };
            thread.start();
        }
    }

    /**
     * Key format is "mark_rewarded_<userKey>_<course>_<type>", so marks are kept apart per user,
     * course and kind. A null context or a missing key reads as false.
     */
    public boolean isRewarded(Context context, int course, int type) {
        SharedPreferences preferences = getPreferences(context);

        if (preferences != null) {
            return preferences.getBoolean("mark_rewarded_" + AppPreferences.getUserKey(context) + "_" + course + "_" + type, false);
        }

        return false;
    }

    /**
     * apply makes the value visible at once to later reads of the same preferences and writes it
     * to disk in the background.
     */
    public void setRewardedMark(Context context, int course, int type, boolean rewarded) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("mark_rewarded_" + AppPreferences.getUserKey(context) + "_" + course + "_" + type, rewarded);
            editor.apply();
        }
    }

    /**
     * Any type other than 1 to 3 reads the time key. The default 0 means "nothing claimed", which
     * makes every reached level above 0 look pending.
     */
    public int getSavedValue(Context context, int course, int type) {
        SharedPreferences preferences = getPreferences(context);

        String user = AppPreferences.getUserKey(context);

        if (preferences != null)
            return preferences.getInt((type == 1 ? "words_achievement_" : type == 2 ? "sentences_achievement_" : type == 3 ? "streak_achievement_" : "time_achievement_") + user + "_" + course, 0);
        else
            return 0;
    }

    /**
     * Uses the same key layout as getSavedValue, so the two must be changed together.
     */
    public void setAchievementValue(Context context, int course, int type, int value) {
        SharedPreferences preferences = getPreferences(context);
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt((type == 1 ? "words_achievement_" : type == 2 ? "sentences_achievement_" : type == 3 ? "streak_achievement_" : "time_achievement_") + AppPreferences.getUserKey(context) + "_" + course, value);
            editor.apply();
        }
    }

    /**
     * Keys of the "words" section are level numbers as strings; a key that is not an integer makes
     * Integer.parseInt throw NumberFormatException, which is not caught here. A JSONException on
     * any entry leaves the list with the entries read so far and skips the sort. A missing section
     * gives an empty list.
     */
    public ArrayList<AchievementLevel> loadWordsAchievements(Context context) {
        ArrayList<AchievementLevel> list = new ArrayList<>();
        try {
            JSONObject jsonObject = readJsonSection(context, "words");
            if (jsonObject != null) {
                Iterator<String> keys = jsonObject.keys();
                // The title and description resources are used as format strings, with the
                // required value as their argument.
                String title = context.getResources().getString(ResourceIds4.words_achievement_title);
                String description = context.getResources().getString(ResourceIds4.words_achievement_description);
                while (keys.hasNext()) {
                    String key = keys.next();
                    int level = Integer.parseInt(key);
                    JSONObject obj = jsonObject.getJSONObject(key);
                    int value = obj.getInt("value");
                    String name = obj.getString("name");
                    int[] rewards;
                    rewards = parseIntArray(obj.getJSONArray("reward"));
                    list.add(new AchievementLevel(1, level, name, String.format(title, String.valueOf(value)), String.format(description, String.valueOf(value)), value, rewards));
                }
                // The sort is needed because JSONObject key order is not guaranteed, and the
                // find*Level methods and the reward summing in getCurrentLevel rely on ascending
                // level order.
                list.sort(new Comparator<AchievementLevel>() {
                    @Override
                    public int compare(AchievementLevel object1, AchievementLevel object2) {
                        return Integer.compare(object1.level, object2.level);
                    }
                });
            }
        } catch (JSONException e) {}

        return list;
    }

    /**
     * Same parsing rules as loadWordsAchievements, over the "sentences" section, with type 2.
     */
    public ArrayList<AchievementLevel> loadSentenceAchievements(Context context) {
        ArrayList<AchievementLevel> list = new ArrayList<>();
        try {
            JSONObject jsonObject = readJsonSection(context, "sentences");
            if (jsonObject != null) {
                Iterator<String> keys = jsonObject.keys();
                String title = context.getResources().getString(ResourceIds4.sentences_achievement_title);
                String description = context.getResources().getString(ResourceIds4.sentences_achievement_description);
                while (keys.hasNext()) {
                    String key = keys.next();
                    int level = Integer.parseInt(key);
                    JSONObject obj = jsonObject.getJSONObject(key);
                    int value = obj.getInt("value");
                    String name = obj.getString("name");
                    int[] rewards;
                    rewards = parseIntArray(obj.getJSONArray("reward"));
                    list.add(new AchievementLevel(2, level, name, String.format(title, String.valueOf(value)), String.format(description, String.valueOf(value)), value, rewards));
                }
                list.sort(new Comparator<AchievementLevel>() {
                    @Override
                    public int compare(AchievementLevel object1, AchievementLevel object2) {
                        return Integer.compare(object1.level, object2.level);
                    }
                });
            }
        } catch (JSONException e) {}

        return list;
    }

    /**
     * Same parsing rules as loadWordsAchievements, over the "streak" section, with type 3.
     */
    public ArrayList<AchievementLevel> loadStreakAchievements(Context context) {
        ArrayList<AchievementLevel> list = new ArrayList<>();
        try {
            JSONObject jsonObject = readJsonSection(context, "streak");

            if (jsonObject != null) {
                Iterator<String> keys = jsonObject.keys();
                String title = context.getResources().getString(ResourceIds4.streak_achievement_title);
                String description = context.getResources().getString(ResourceIds4.streak_achievement_description);
                while (keys.hasNext()) {
                    String key = keys.next();
                    int level = Integer.parseInt(key);
                    JSONObject obj = jsonObject.getJSONObject(key);
                    int value = obj.getInt("value");
                    String name = obj.getString("name");
                    int[] rewards;
                    rewards = parseIntArray(obj.getJSONArray("reward"));
                    list.add(new AchievementLevel(3, level, name, String.format(title, String.valueOf(value)), String.format(description, String.valueOf(value)), value, rewards));
                }
                list.sort(new Comparator<AchievementLevel>() {
                    @Override
                    public int compare(AchievementLevel object1, AchievementLevel object2) {
                        return Integer.compare(object1.level, object2.level);
                    }
                });
            }
        } catch (JSONException e) {}

        return list;
    }

    /**
     * Same parsing rules as loadWordsAchievements, over the "time" section, with type 4, but the
     * texts are picked per entry.
     */
    public ArrayList<AchievementLevel> loadTimeAchievements(Context context) {
        ArrayList<AchievementLevel> list = new ArrayList<>();
        try {
            JSONObject jsonObject = readJsonSection(context, "time");

            if (jsonObject != null) {
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    int level = Integer.parseInt(key);
                    JSONObject obj = jsonObject.getJSONObject(key);
                    int value = obj.getInt("value");
                    String name = obj.getString("name");
                    // Levels up to 6 use the minutes strings; higher levels use the singular hour
                    // strings when value is 1 and the plural ones otherwise.
                    String title = context.getResources().getString(level <= 6 ? ResourceIds4.time_achievement_minutes_title : value == 1 ? ResourceIds4.time_achievement_hour_title : ResourceIds4.time_achievement_hours_title, String.valueOf(value));
                    String description = context.getResources().getString(level <= 6 ? ResourceIds4.time_achievement_minutes_description : value == 1 ? ResourceIds4.time_achievement_hour_description : ResourceIds4.time_achievement_hours_description, String.valueOf(value));
                    int[] rewards;
                    rewards = parseIntArray(obj.getJSONArray("reward"));
                    list.add(new AchievementLevel(4, level, name, title, description, value, rewards));
                }
                list.sort(new Comparator<AchievementLevel>() {
                    @Override
                    public int compare(AchievementLevel object1, AchievementLevel object2) {
                        return Integer.compare(object1.level, object2.level);
                    }
                });
            }
        } catch (JSONException e) {}

        return list;
    }

    /**
     * Passes null so the table is loaded from the asset; callers that already hold a table can
     * call findWordsLevel directly to avoid reparsing it.
     */
    public AchievementLevel getWordsLevel(Context context, int course) {
        return findWordsLevel(context, course, null);
    }
    /**
     * Finds the entry i whose range [requiredValue of i, requiredValue of i+1) holds the measure.
     * For the last index Math.min makes the next value equal to its own, so the range is empty and
     * the check after the loop covers the top level. Example: required 10, 50, 100 and a measure
     * of 60 returns the entry at index 1; 5 returns the level-0 default; 150 returns the last
     * entry. An empty table makes data.get(-1) throw.
     */
    public AchievementLevel findWordsLevel(Context context, int course, ArrayList<AchievementLevel> data) {
        int result = new ProgressTask(context, course).computeLearnedDayStats(2)[1];

        Log.d("kjhevbrjhybejrve", result + "");

        if (data == null) data = loadWordsAchievements(context);

        for (int i = 0; i < data.size(); i++) {
            Log.d("kjhevbrjhybejrve", "   " + data.get(i).requiredValue);

            if (result >= data.get(i).requiredValue && result < data.get(Math.min(data.size() - 1, i + 1)).requiredValue) {
                return data.get(i);
            }
        }

        if (result >= data.get(data.size() - 1).requiredValue) return data.get(data.size() - 1);

        return new AchievementLevel();
    }

    public AchievementLevel getSentenceLevel(Context context, int course) {
        return findSentenceLevel(context, course, null);
    }
    /**
     * Same range search as findWordsLevel, using computeLearnedDayStats(3)[1] as the measure.
     */
    public AchievementLevel findSentenceLevel(Context context, int course, ArrayList<AchievementLevel> data) {
        int result = new ProgressTask(context, course).computeLearnedDayStats(3)[1];

        if (data == null) data = loadSentenceAchievements(context);

        for (int i = 0; i < data.size(); i++) {
            if (result >= data.get(i).requiredValue && result < data.get(Math.min(data.size() - 1, i + 1)).requiredValue) {
                return data.get(i);
            }
        }

        if (result >= data.get(data.size() - 1).requiredValue) return data.get(data.size() - 1);

        return new AchievementLevel();
    }

    public AchievementLevel getStreakLevel(Context context, int course) {
        return findStreakLevel(context, course, null);
    }
    /**
     * Same range search as findWordsLevel, using the second element of DurationManager.getStreak
     * as the measure.
     */
    public AchievementLevel findStreakLevel(Context context, int course, ArrayList<AchievementLevel> data) {
        int result = new DurationManager().getStreak(context, course)[1];

        if (data == null) data = loadStreakAchievements(context);

        for (int i = 0; i < data.size(); i++) {
            if (result >= data.get(i).requiredValue && result < data.get(Math.min(data.size() - 1, i + 1)).requiredValue) {
                return data.get(i);
            }
        }

        if (result >= data.get(data.size() - 1).requiredValue) return data.get(data.size() - 1);

        return new AchievementLevel();
    }

    public AchievementLevel getTimeLevel(Context context, int course) {
        return findTimeLevel(context, course, null);
    }
    /**
     * The measure is getTotalDays divided by 60; the first six entries are compared with it
     * directly and later entries with it divided by 60 again.
     */
    public AchievementLevel findTimeLevel(Context context, int course, ArrayList<AchievementLevel> data) {
        int result = new DurationManager().getTotalDays(context, course) / 60;

        if (data == null) data = loadTimeAchievements(context);

        for (int i = 0; i < data.size(); i++) {
            // Example: a measure of 90 is compared as 90 for indices 0 to 5 and as 1 from index 6
            // on.
            int value = i <= 5 ? result : result / 60;

            Log.d("kjhevbrjhybejrve", result + " " + value + " " + data.get(i).requiredValue);

            if (value >= data.get(i).requiredValue) {
                // At index 5 the value is divided by 60 before the upper-bound test, so the
                // boundary between the sixth and seventh entries is checked in the second unit.
                if (i == 5) value = value / 60;

                if (value < data.get(Math.min(data.size() - 1, i + 1)).requiredValue) {
                    return data.get(i);
                }
            }
        }

        // The last entry is reached once the measure divided by 60 meets its requiredValue.
        if (result / 60 >= data.get(data.size() - 1).requiredValue) return data.get(data.size() - 1);

        return new AchievementLevel();
    }

    /**
     * The dir argument is ignored; the match is on the exact name plus ".png", ignoring case.
     */
    public static boolean matchesPngName(String key, File dir, String name) {
        return name.equalsIgnoreCase(key + ".png");
    }

    /**
     * Looks only in files/Achievements, where extractZipAsync installs icons, and decodes the
     * first matching file. Returns null for a null context, a missing directory, no match or a
     * failed decode.
     */
    public Bitmap loadAchievementImage(Context context, String key) {
        String director = "Achievements";
        if (context == null) return null;
        File sourceFile = null;
        File file = new File(context.getFilesDir() + File.separator + director);
        Log.d("lvjenvkruevrser", key + ".png " + context.getFilesDir() + File.separator + director + " " + file.exists() + " " + file.isDirectory());

        if (file.exists() && file.isDirectory()) {
            File[] files = file.listFiles((dir, name) -> matchesPngName(key, dir, name));
            if (files != null && files.length > 0) sourceFile = files[0];
        }

        if (sourceFile != null && sourceFile.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath());

            if (bitmap != null) {
                return bitmap;
            } else {
                Log.e("lvjenvkruevrser", "Failed to decode image");
            }
        } else {
            Log.e("lvjenvkruevrser", "Image file not found");
        }

        return null;
    }

    /**
     * Reads and parses the whole asset on every call, so each load*Achievements call reparses it.
     * The buffer size comes from available(), and the result is null on an I/O or JSON error or
     * when the section is absent.
     */
    public static JSONObject readJsonSection(Context context, String sectionName) {
        try {
            InputStream is = context.getAssets().open("achievements.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            String json = new String(buffer, "UTF-8");

            JSONObject root = new JSONObject(json);
            if (root.has(sectionName)) {
                return root.getJSONObject(sectionName);
            }
        } catch (IOException | JSONException e) {
            return null;
        }

        return null;
    }

    /**
     * State 2 alone is not enough; "se_1.png" serves as the marker that the icons are actually on
     * disk.
     */
    public static boolean hasExtractedResources(Context context) {
        if (getResourcesState(context) != 2) {
            return false;
        }
        File testFile = new File(context.getFilesDir() + File.separator + "Achievements" + File.separator + "se_1.png");
        return testFile.exists();
    }

    /**
     * 0 means no resources; checkAchievementsResources treats 1 as an archive waiting to be
     * extracted; 2 is set once extraction has finished.
     */
    public static int getResourcesState(Context context) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            return prefs.getInt("resources_state", 0);
        }
        return 0;
    }

    /**
     * All preference reads and writes in this class share this file. A null context gives null,
     * and every caller then falls back to its default or skips the write.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (context != null) {
            return context.getSharedPreferences("language_achievements", Context.MODE_PRIVATE);
        }
        return null;
    }

    public static void setResourcesState(Context context, int state) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("resources_state", state);
            editor.apply();
        }
    }

    /**
     * Read and write happen in separate steps, so concurrent callers could both read the same old
     * count.
     */
    public static void incrementErrorCount(Context context) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            int errorCount = prefs.getInt("resources_error_count", 0) + 1;
            editor.putInt("resources_error_count", errorCount);
            editor.apply();
        }
    }

    public static void resetErrorCount(Context context) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("resources_error_count", 0);
            editor.apply();
        }
    }

    public static int getErrorCount(Context context) {
        SharedPreferences prefs = getPreferences(context);
        if (prefs != null) {
            return prefs.getInt("resources_error_count", 0);
        }
        return 0;
    }

    public void onReset() {
    }

    /**
     * Static entry points used by the extraction thread; each delegates directly to the instance
     * method.
     */
    public static void unzipResources(AchievementManager achievementManager, Context context, File zipFile, String outputDir) {
        achievementManager.unzipFile(context, zipFile, outputDir);
    }

    public static float getImageScale(Context context) {
        return computeDensityScale(context);
    }

    public static void resizeImage(AchievementManager achievementManager, File zipFile, String outputDir, BitmapFactory.Options options, float scale) {
        achievementManager.resizeAndSave(zipFile, outputDir, options, scale);
    }

    /**
     * Extracts every entry of the password-protected archive into outputDir. On a ZipException it
     * resets the state to 0 and deletes the archive, which tells extractZipAsync to stop. The
     * context must be an Activity, since the error path casts it to post a toast.
     */
    public final void unzipFile(Context context, File zipFile, String outputDir) {
        try {
            ZipFile zipArchive = new ZipFile(zipFile);
            zipArchive.setPassword("ach_fel_45_d_158".toCharArray());

            // An archive that fails this check only logs and returns; state and archive are left
            // as they are.
            if (!zipArchive.isValidZipFile()) {
                Log.e("kjhevbrjhybejrvev", "Invalid ZIP file");
                return;
            }

            File dir = new File(outputDir);
            if (dir.exists()) {
                dir.delete();
            }
            dir.mkdirs();

            // Extraction keeps each entry's path relative to outputDir.
            List<FileHeader> fileHeaders = zipArchive.getFileHeaders();
            for (FileHeader fileHeader : fileHeaders) {
                zipArchive.extractFile(fileHeader, outputDir);
            }
        } catch (ZipException error) {
            Log.e("kjhevbrjhybejrve", "Error while unzipping file: " + error.getMessage());
            setResourcesState(context, 0);
            if (zipFile.exists()) {
                zipFile.delete();
            }

            // first failure retries once, the next one resets the counter
            if (getErrorCount(context) == 0) {
                Log.e("kjhevbrjhybejrve", "ErrorCount = 0");
                incrementErrorCount(context);
                StatsLauncher.getInstance(context, true).launch();
            } else {
                resetErrorCount(context);
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (AppUtils.isMoldovaIncluded(context)) Toast.makeText(context, "Error while unzipping file: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

        }
    }

    /**
     * Restarts extraction when state 2 lacks its marker icon and the archive is still at
     * files/Achievements/Achievements.zip. State 1 without an archive falls back to 0, while state
     * 2 without an archive is left unchanged.
     */
    public void checkAchievementsResources(Context context) {
        Log.d("kjhevbrjhybejrvev", "checkAchievementsResources, state:" + getResourcesState(context));

        if (getResourcesState(context) == 2 && !new File(context.getFilesDir() + File.separator + "Achievements" + File.separator + "se_1.png").exists()) {
            File zipFile = new File(context.getFilesDir() + File.separator +  "Achievements" + File.separator + "Achievements.zip");
            if (zipFile.exists()) {
                extractZipAsync(context, new File(context.getFilesDir().getAbsolutePath() + File.separator +  "Achievements" + File.separator + "Achievements.zip"));
            }
        } else if (getResourcesState(context) == 1) {
            File zipFile = new File(context.getFilesDir() + File.separator +  "Achievements" + File.separator + "Achievements.zip");
            if (zipFile.exists()) {
                extractZipAsync(context, new File(context.getFilesDir().getAbsolutePath() + File.separator +  "Achievements" + File.separator + "Achievements.zip"));
            } else {
                setResourcesState(context, 0);
            }
        }
    }

    /**
     * Runs the whole install on a background thread: extract to cache/Achievements, move each file
     * into files/Achievements, then mark state 2 and delete the archive. A null or missing archive
     * starts nothing.
     */
    public final void extractZipAsync(Context context, File zipFile) {
        if (zipFile != null && zipFile.exists()) {
            Thread decompressionThread = new Thread() {
                @Override
                public void run() {
                    String outputDir = context.getCacheDir() + File.separator + "Achievements";
                    File outputDirFile = new File(outputDir);
                    AchievementManager.unzipResources(AchievementManager.this, context, zipFile, outputDir);
                    // A failed extraction deletes the archive, so nothing is installed then.
                    if (!zipFile.exists()) return;
                    File dir = new File(outputDir);
                    File[] files = dir.listFiles();
                    // If the cache directory cannot be listed, the state stays unchanged and the
                    // archive is kept, so checkAchievementsResources can try again.
                    if (files != null) {
                        String fileOutputDir = context.getFilesDir() + File.separator + "Achievements" + File.separator;
                        File fileOutputDirFile = new File(fileOutputDir);

                        fileOutputDirFile.mkdirs();

                        // ARGB_8888 keeps an alpha channel in the decoded bitmaps before scaling.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        float scale = AchievementManager.getImageScale(context);

                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

                        for (File file : files) {
                            if (file.isFile()) {
                                // Filled icons and every file on a 1.0 scale are copied byte for
                                // byte; the others are scaled. Example: on an hdpi screen
                                // "se_1.png" at 200×200 is saved at 75×75, while "se_f_1.png"
                                // keeps its size.
                                if (file.getName().contains("_f_") || scale == 1.0f) {
                                    copyFile(file, fileOutputDir + file.getName());
                                } else {
                                    AchievementManager.resizeImage(AchievementManager.this, file, fileOutputDir, options, scale);
                                }
                                // Each cache file is removed once handled, so the directory is
                                // empty by the time it is deleted below.
                                file.delete();
                            }
                        }
                        outputDirFile.delete();
                        // The state is set before the archive is deleted, so hasExtractedResources
                        // can report true as soon as the marker file exists.
                        AchievementManager.setResourcesState(context, 2);
                        zipFile.delete();
                    }
                }
            };

            decompressionThread.start();
        }
    }

    /**
     * Overwrites any existing destination. The loop stops when read returns -1; failures are only
     * logged, and the caller then deletes the cache file anyway.
     */
    public void copyFile(File sourceFile, String destinationFile) {
        File outputFile = new File(destinationFile);
        if (!sourceFile.exists()) {
            Log.e("kjhevbrjhybejrve", "Cache file does not exist");
            return;
        }

        try (FileInputStream fis = new FileInputStream(sourceFile);
             FileOutputStream fos = new FileOutputStream(outputFile)) {

            byte[] buffer = new byte[1024];
            int length;

            while ((length = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, length);
            }

            Log.d("kjhevbrjhybejrve", "Image copied successfully from cache to files: " + destinationFile);
        } catch (IOException e) {
            Log.e("kjhevbrjhybejrve", "Failed to copy image from cache to files " + e.getMessage());
        }
    }

    /**
     * destPath must end with a separator, since the source file name is appended to it directly. A
     * file that cannot be decoded is skipped with a log entry.
     */
    public final void resizeAndSave(File sourceFile, String destPath, BitmapFactory.Options options, float scale) {
        Bitmap originalBitmap = BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), options);

        if (originalBitmap == null) {
            Log.e("kjhevbrjhybejrve", "Failed to decode the source image. ");
            return;
        }

        // Math.round gives the nearest pixel. Example: width 150 at scale 0.375 gives 56.25,
        // stored as 56.
        int newWidth = Math.round(originalBitmap.getWidth() * scale);
        int newHeight = Math.round(originalBitmap.getHeight() * scale);

        try {
            Bitmap scaledBitmap = scaleBitmap(originalBitmap, newWidth, newHeight);
            saveBitmap(scaledBitmap, destPath + sourceFile.getName());

            Log.d("kjhevbrjhybejrve", "Image resized and saved successfully. " + scale + " " + newWidth + " " + newHeight);
        } finally {
            // The original bitmap is recycled even if saving fails; the scaled one is recycled
            // inside saveBitmap.
            originalBitmap.recycle();
        }
    }

    public final Bitmap scaleBitmap(Bitmap bitmap, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    /**
     * The quality argument has no effect for PNG, which is lossless. The bitmap is recycled on
     * both paths, so callers must not use it afterwards, and an IOException is swallowed.
     */
    public final void saveBitmap(Bitmap bitmap, String destPath) {
        try (FileOutputStream fos = new FileOutputStream(destPath)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            bitmap.recycle();
        } catch (IOException e) {
            bitmap.recycle();
        }
    }
}
