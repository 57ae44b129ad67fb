/*
 * Runs an adaptive placement test through one lazily built instance whose state lives in static
 * fields, so every instance shares it. loadItems reads word and sentence ids per section from a
 * JSON asset and looks up each word's PosID; reset clears progress and reloads the size limits.
 * Each of seven levels walks a three-entry id sequence: pickQuestion chooses an item at the
 * current difficulty and tags it with the level, selectRandomItems builds a random id list,
 * markAnswer records the outcome, and advance moves on, retuning difficulty from the level's
 * answers when a level ends.
 */
package app.integrity;

import android.content.Context;
import android.database.Cursor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.norvotix.utils.AppUtils;
import database.DatabaseProvider3;
import database.SqlDatabase;

public class PlacementTest {

    /**
     * Set by getInstance and cleared by release; the item lists are static too, so they outlive
     * any dropped reference until release runs.
     */
    public static PlacementTest instance;
    public static ArrayList<PlacementItem> sentenceItems;
    public static ArrayList<PlacementItem> wordItems;
    /**
     * Level 1 to 7 while the test runs; advance moves it to 8 after the last level, which makes
     * advance return false.
     */
    public static int currentLevel = 1;
    /**
     * Index into the current level's three-entry sequence, so it stays between 0 and 2.
     */
    public static int questionIndex = 0;
    /**
     * Section number that pickQuestion matches; advance keeps it between 1 and 6.
     */
    public static int difficulty = 1;
    /**
     * minSize and sizeThreshold are overwritten by loadLimits and only compared in
     * isSizeBelowThreshold.
     */
    public static int minSize = 1;
    public static int sizeThreshold = 10;

    /**
     * One three-id sequence per level, chosen by getCurrentSequence; getCurrentAppId treats ids of
     * 300 or more as course 3 and the rest as course 2.
     */
    public static ArrayList sequenceOne = new ArrayList<>(Arrays.asList(208, 214, 309));
    public static ArrayList sequenceTwo = new ArrayList<>(Arrays.asList(202, 208, 303));
    public static ArrayList sequenceThree = new ArrayList<>(Arrays.asList(212, 214, 302));
    public static ArrayList sequenceFour = new ArrayList<>(Arrays.asList(208, 202, 305));
    public static ArrayList sequenceFive = new ArrayList<>(Arrays.asList(214, 212, 309));
    public static ArrayList sequenceSix = new ArrayList<>(Arrays.asList(202, 208, 302));
    public static ArrayList sequenceSeven = new ArrayList<>(Arrays.asList(214, 212, 303));
    /**
     * Building an instance reloads the static lists, replacing any earlier ones.
     */
    public PlacementTest(Context context) {
        loadItems(context);
    }

    /**
     * Does nothing unless an instance exists; otherwise empties and drops both lists so the next
     * getInstance reloads them.
     */
    public static void release() {
        if (instance != null) {
            if (wordItems != null) {
                wordItems.clear();
                wordItems = null;
            }
            if (sentenceItems != null) {
                sentenceItems.clear();
                sentenceItems = null;
            }
            instance = null;
        }
    }

    /**
     * loadLimits runs here only when the instance is first built; later calls return the cached
     * instance, and reset reruns loadLimits.
     */
    public static PlacementTest getInstance(Context context) {
        if (instance == null) {
            instance = new PlacementTest(context);
            loadLimits(context);
        }
        return instance;
    }

    public static void loadLimits(Context cntx) {
        // Each limit is the lower of the audio and translation levels for course 3; the first asks
        // with getLanguageId and getSavedLanguageId, the second with the fixed id 16.
        int audioLimit = Math.min(AppUtils.getAudioLevelAvailable(cntx, 3, AppUtils.getLanguageId(cntx)), AppUtils.getTranslationLevel(cntx, 3, AppUtils.getSavedLanguageId(cntx)));
        int fixedLimit = Math.min(AppUtils.getAudioLevelAvailable(cntx, 3, 16), AppUtils.getTranslationLevel(cntx, 3, 16));
        minSize = audioLimit;
        sizeThreshold = fixedLimit;
    }

    /**
     * Matches on the level an item was tagged with by pickQuestion, not its JSON section, so it
     * returns the items already asked in that level, words before sentences.
     */
    public ArrayList<PlacementItem> getItemsForSection(int level) {
        ArrayList<PlacementItem> items = new ArrayList<>();
        for (PlacementItem word : wordItems) {
            if (word.getLevel() == level) items.add(word);
        }
        for (PlacementItem sentence : sentenceItems) {
            if (sentence.getLevel() == level) items.add(sentence);
        }
        return items;
    }

    public int getSectionCount() {
        // Gives 3 on the last question of a level and 2 before it.
        return questionIndex == 2 ? 3 : 2;
    }

    public final ArrayList getCurrentSequence() {
        switch (currentLevel) {
            case 1:
                return sequenceOne;
            case 2:
                return sequenceTwo;
            case 3:
                return sequenceThree;
            case 4:
                return sequenceFour;
            case 5:
                return sequenceFive;
            case 6:
                return sequenceSix;
            case 7:
                return sequenceSeven;
            // Any level outside 1 to 7 falls back to the first sequence.
            default:
                return sequenceOne;
        }
    }

    public int getCurrentItemId() {
        // The raw list holds boxed Integers; questionIndex must stay below the sequence size of 3
        // or get throws.
        return (int) getCurrentSequence().get(questionIndex);
    }

    public int getDifficulty() {
        return difficulty;
    }

    /**
     * Attaches the database Words_<saved language id> and returns the PosID of the first
     * WordTranslations row for the word, or 0 when the cursor is null or empty.
     */
    public final int queryPositionId(Context cntx, int wordId) {
        SqlDatabase db = DatabaseProvider3.getDatabase(cntx);
        int posId = 0;
        String table = "Words_" + AppUtils.getSavedLanguageId(cntx);
        db.attachDatabase(cntx, table);
        String sql = "Select PosID from " + table + ".WordTranslations where WordID = " + wordId;
        Cursor cur = db.rawQuery(sql);
        if (cur != null) {
            if (cur.getCount() > 0) {
                cur.moveToFirst();
                posId = cur.getInt(0);
            }
            cur.close();
        }
        return posId;
    }

    public int getProgress() {
        // Progress in thousandths over 21 questions: level 3 at index 1 gives (2*3+1)/21 = 0.333,
        // so 333; after the last level, level 8 at index 0 gives 1000.
        return Math.round((((currentLevel - 1) * 3 + questionIndex) / 21f) * 1000);
    }

    public ArrayList pickQuestion(int type) {
        ArrayList<PlacementItem> source = type == 2 ? wordItems : sentenceItems;
        PlacementItem result = null;
        // Shuffles the shared static list in place, so the first match below is random and later
        // calls see the new order.
        Collections.shuffle(source);
        if (type == 2) {
            // PosIDs of words already asked in this level, so a new word avoids repeating one.
            ArrayList<Integer> posIds = new ArrayList<>();
            for (PlacementItem word : wordItems) {
                if (word.getLevel() == currentLevel) posIds.add(word.getPosId());
            }
            for (PlacementItem word : source) {
                // First choice: a word from the difficulty's section never asked before (level 0)
                // with an unused PosID; tagging it with the current level lets getItemsForSection
                // and advance count it.
                if (PlacementItem.getSection(word) == difficulty && word.getLevel() == 0 && !posIds.contains(word.getPosId())) {
                    word.setLevel(currentLevel);
                    result = word;
                    break;
                }
            }
            // Fallback reuses any word of that section and leaves its level unchanged.
            if (result == null) {
                for (PlacementItem word : source) {
                    if (PlacementItem.getSection(word) == difficulty) {
                        result = word;
                        break;
                    }
                }
            }
        } else {
            for (PlacementItem sentence : source) {
                // While isSizeBelowThreshold holds, sentences from any section up to the
                // difficulty qualify, otherwise only the exact section; unasked ones are tagged
                // with the level.
                if ((isSizeBelowThreshold() ? PlacementItem.getSection(sentence) <= difficulty : PlacementItem.getSection(sentence) == difficulty) && sentence.getLevel() == 0) {
                    sentence.setLevel(currentLevel);
                    result = sentence;
                    break;
                }
            }
            if (result == null) {
                for (PlacementItem sentence : source) {
                    if (isSizeBelowThreshold() ? PlacementItem.getSection(sentence) <= difficulty : PlacementItem.getSection(sentence) == difficulty) {
                        result = sentence;
                        break;
                    }
                }
            }
        }
        // result must be non-null here, which needs at least one item whose section fits; the
        // chosen id goes to toCourseEntries as a one-element string array.
        return AppUtils.toCourseEntries(type, new String[]{String.valueOf(result.getWordId())});
    }

    /**
     * Returns up to limit shuffled ids, from words with the given PosID (any PosID when posId is
     * -1) or from sentences, leaving out ids of items in this level still at status 999, such as
     * the question just picked and not yet marked.
     */
    public ArrayList selectRandomItems(int type, int limit, int posId) {
        ArrayList<Integer> pool = new ArrayList<>();
        ArrayList<PlacementItem> source = type == 2 ? wordItems : sentenceItems;
        ArrayList<PlacementItem> levelItems = getItemsForSection(currentLevel);
        ArrayList<Integer> exclude = new ArrayList<>();

        for (PlacementItem item : levelItems) {
            if (item.getStatus() == 999) exclude.add(item.getWordId());
        }

        for (PlacementItem item : source) {
            if (type == 2) {
                if ((item.getPosId() == posId || posId == -1) && !exclude.contains(item.getWordId())) {
                    pool.add(item.getWordId());
                }
            } else {
                if (isSizeBelowThreshold()) {
                    // Below the threshold, sentences from sections above the difficulty are left
                    // out, matching pickQuestion.
                    if (!exclude.contains(item.getWordId()) && PlacementItem.getSection(item) <= difficulty) {
                        pool.add(item.getWordId());
                    }
                } else {
                    if (!exclude.contains(item.getWordId())) {
                        pool.add(item.getWordId());
                    }
                }
            }
        }

        // Caps at the pool size: 2 candidates with a limit of 4 give 2 ids, and an empty pool
        // gives an empty list.
        int quantity = pool.size() < limit ? pool.size() : limit;
        Collections.shuffle(pool);
        return new ArrayList<>(pool.subList(0, quantity));
    }

    public boolean advance() {
        // Steps within the level up to the sequence's last index; past it the level's results set
        // the difficulty for the next level.
        if (questionIndex < getCurrentSequence().size() - 1) {
            questionIndex++;
        } else {
            ArrayList<PlacementItem> sectionItems = getItemsForSection(currentLevel);
            if (!sectionItems.isEmpty()) {
                // Raise the difficulty when no item of the section sits at status 0 or below
                boolean hasZeroStatus = false;
                for (PlacementItem item : getItemsForSection(currentLevel)) {
                    if (item.getStatus() <= 0) {
                        hasZeroStatus = true;
                        break;
                    }
                }
                if (!hasZeroStatus) {
                    // Example: statuses 1 and 1, or items still at 999, hold nothing at or below
                    // 0, so difficulty rises, capped at 6.
                    difficulty = difficulty < 6 && currentLevel <= 7 ? difficulty + 1 : difficulty;
                } else {
                    // Lower it on a negative status, or when nothing was answered correctly
                    boolean noneCorrect = true;
                    boolean hasNegative = false;
                    for (PlacementItem item : getItemsForSection(currentLevel)) {
                        if (item.getStatus() == 1) {
                            noneCorrect = false;
                        }
                        if (item.getStatus() < 0) {
                            hasNegative = true;
                            break;
                        }
                    }

                    // Example: statuses 1 and 0 leave difficulty unchanged, 0 and 0 lower it since
                    // nothing is correct, and any -1 lowers it; it never drops below 1.
                    if (hasNegative || noneCorrect) {
                        difficulty = difficulty > 1 ? difficulty - 1 : difficulty;
                    }

                }
            }
            // The level moves on even when no item was tagged with it, and then difficulty stays
            // as it was.
            questionIndex = 0;
            currentLevel++;
        }
        // False once the seventh level is done, which ends the test.
        return currentLevel <= 7;
    }

    public boolean isSizeBelowThreshold() {
        // True when the first limit from loadLimits is lower than the second; this widens sentence
        // selection to every section up to the difficulty.
        return minSize < sizeThreshold;
    }

    /**
     * Sizes the buffer from available() and reads once, decoding as UTF-8; an IOException is
     * printed and yields null.
     */
    public final String readAsset(Context cntx, String path) {
        String content;
        try {
            InputStream is = cntx.getAssets().open(path);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            content = new String(buffer, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return content;
    }

    /**
     * Expects a JSON object keyed by section numbers, each holding arrays under "w" for words and
     * "s" for sentences; other keys are skipped. The lists are created first, so they exist even
     * if parsing fails, and any exception is swallowed, keeping whatever was read so far.
     */
    public final void loadItems(Context cntx) {
        try {
            wordItems = new ArrayList<>();
            sentenceItems = new ArrayList<>();
            JSONObject root = new JSONObject(readAsset(cntx, "placement_test.json"));
            Iterator<String> levels = root.keys();
            while (levels.hasNext()) {
                String level = levels.next();
                JSONObject section = root.getJSONObject(level);
                Iterator<String> types = section.keys();
                while (types.hasNext()) {
                    String type = types.next();
                    JSONArray array = section.getJSONArray(type);
                    for (int i = 0; i < array.length(); i++) {
                        // The section comes from the top-level key; a non-numeric key throws in
                        // Integer.valueOf and ends loading through the catch.
                        if (type.equals("w"))
                            wordItems.add(new PlacementItem(array.getInt(i), Integer.valueOf(level)));
                        if (type.equals("s"))
                            sentenceItems.add(new PlacementItem(array.getInt(i), Integer.valueOf(level)));
                    }
                }
            }
            for (PlacementItem word : wordItems) {
                // One database query per word, run after parsing, so PosIDs stay 0 if loading
                // stops early.
                word.setPosId(queryPositionId(cntx, word.getWordId()));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Needed before a new run: pickQuestion tags only items at level 0, and status 999 marks them
     * unanswered.
     */
    public void reset(Context cntx) {
        currentLevel = 1;
        questionIndex = 0;
        difficulty = 1;

        if (wordItems != null && wordItems.size() > 0) {
            for (PlacementItem item : wordItems) {
                item.setStatus(999);
                item.setLevel(0);
            }
        }

        if (sentenceItems != null && sentenceItems.size() > 0) {
            for (PlacementItem item : sentenceItems) {
                item.setStatus(999);
                item.setLevel(0);
            }
        }
        loadLimits(cntx);
    }

    /**
     * result 1 marks correct and any other value wrong; every item with a matching id is updated.
     */
    public void markAnswer(int type, int id, int result) {
        ArrayList<PlacementItem> items = type == 2 ? wordItems : sentenceItems;
        for (PlacementItem item : items) {
            if (item.getWordId() == id) {
                if (result == 1) item.markCorrect();
                else item.markWrong();
            }
        }
    }

    /** Game screen of the current question (the current item of the level's sequence). */
    public int getCurrentGameId() {
        return getCurrentItemId();
    }

    /** Course of the current question's game: phrases games have ids from 300, words games below. */
    public int getCurrentAppId() {
        return getCurrentGameId() >= 300 ? 3 : 2;
    }

    /** Word (type 2) or sentence of the current question. */
    public ArrayList getWordIds(int type) {
        return pickQuestion(type);
    }

    /** Moves on to the next question; false once the last level is done. */
    public boolean hasNextGame() {
        return advance();
    }

    /**
     * One test item: section is fixed from the JSON key, level 0 means not yet asked, status 999
     * means unanswered, 1 correct, and 0 or below counts wrong answers.
     */
    public static class PlacementItem {

        public final int wordId;
        public final int section;
        public int status;
        public int posId;
        public int level;

        public PlacementItem(int wordId, int section) {
            this.wordId = wordId;
            this.section = section;
            status = 999;
            posId = 0;
            level = 0;
        }

        public static int getSection(PlacementItem item) {
            return item.section;
        }

        public void markCorrect() {
            status = 1;
        }

        // An unanswered (999) or correct (1) item drops to 0, any other keeps counting down
        public void markWrong() {
            if (status == 999 || status == 1) {
                status = 0;
            } else {
                status -= 1;
            }
        }

        public int getStatus() {
            return status;
        }

        public int getLevel() {
            return level;
        }

        public int getWordId() {
            return wordId;
        }

        public int getPosId() {
            return posId;
        }

        public void setStatus(int status) {
            this.status = status;
        }

        public void setLevel(int level) {
            this.level = level;
        }

        public void setPosId(int posId) {
            this.posId = posId;
        }

        @Override
        public String toString() {
            // Prints id, section, status, level and PosID, e.g. " [12_3_1_2_40] ".
            return " [" + wordId + "_" + section + "_" + status + "_" + level + "_" + posId + "] ";
        }
    }
}
