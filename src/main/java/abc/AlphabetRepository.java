/*
 * Reads the alphabet course's content tree from the content database, and reads and writes
 * per-learner progress in a second database. Every content lookup follows one pattern: a
 * parameterised raw query built with args, a cursor read once or iterated, null columns turned
 * into "" by text, and the cursor closed before returning, so callers get plain values or lists
 * and never a cursor. Letter lessons join a letter row to its media row, while rule pages combine
 * the rule's title and explanation with each example word. Progress writes go through
 * saveProgress, which keeps the best score. notifyProgress is a separate step: saving alone posts
 * no event and starts no upload.
 */
package abc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.norvotix.rules.ExceptionItem;
import com.norvotix.rules.ExceptionsLearnData;
import com.norvotix.utils.AppUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

import abc.lessons.LessonBaseFragment;
import app.letters.LetterLearnItem;
import app.model.RuleInfo;
import app.model.RulesLearnObject;
import app.model.StressInfo;
import app.sync.DownloadTask;
import database.AlphabetDatabase;
import database.DatabaseProvider2;
import database.SqlDatabase;
import progress.ProgressEvent;

/**
 * The alphabet course as AbcActivity and RulesActivity read and record it.
 * Content (Media table of AlphabetDatabase): the letters topic (TypeID 5, InfoN1 2) holds the
 * letters (TypeID 7; InfoN2 = the letter media, TypeID 1, with InfoS1 upper case, InfoS2 lower
 * case, InfoS3 "vowel" or "cons"), each with its example words (TypeID 8). The rules topic
 * (TypeID 5, InfoN1 1) holds rule groups (TypeID 7) of rules (TypeID 9: InfoS1 title, InfoS3 the
 * explanation), each with example words (TypeID 10: InfoS1 word, InfoS2 the rule's letters for
 * RuleParser, InfoS3 transcription, InfoN1 stress type, InfoN2 stressed start, InfoN3 stressed
 * length) and exceptions (TypeID 11: InfoS1 word, InfoS2 the sound of the letters there, InfoS3
 * transcription).
 * Progress (DatabaseProvider2 progressAbc): one row per (TopicID, SubtopicID) with a Progress of
 * 0..1 - a letter's rows have the letter as TopicID and its example words as SubtopicID (the
 * letter itself when it has none), a rule's row has its group as TopicID and the rule as
 * SubtopicID. That is what the course map (StatsCalculator, TopicLoaderTask) and the cloud upload
 * (DownloadTask, changed = 1) read.
 */
public class AlphabetRepository {

    /**
     * TYPE_GROUP (7) serves both letters and rule groups, which are told apart only by the topic
     * above them; the other values each mark one kind of Media row.
     */
    public static final int TYPE_TOPIC = 5;
    public static final int TYPE_GROUP = 7;
    public static final int TYPE_LETTER_MEDIA = 1;
    public static final int TYPE_LETTER_WORD = 8;
    public static final int TYPE_RULE = 9;
    public static final int TYPE_RULE_WORD = 10;
    public static final int TYPE_EXCEPTION = 11;

    /**
     * context feeds both databases and the upload task; languageId scopes the progress rows only,
     * and no content query uses it.
     */
    public final Context context;
    public final int languageId;

    public AlphabetRepository(Context context) {
        // The language is read from AppUtils once, at construction, so a later change of language
        // needs a new repository.
        this(context, AppUtils.getLanguageId(context));
    }

    public AlphabetRepository(Context context, int languageId) {
        this.context = context;
        this.languageId = languageId;
    }

    public final SqlDatabase content() {
        return AlphabetDatabase.getInstance(context);
    }

    /**
     * Turns any values into the String[] selection arguments rawQuery expects, through
     * String.valueOf: args(12, 7) gives {"12", "7"}, and a null value becomes the text "null".
     */
    public static String[] args(Object... values) {
        String[] result = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = String.valueOf(values[i]);
        }
        return result;
    }

    /**
     * Null columns read as "", so the model objects built below never receive null strings from
     * this database.
     */
    public static String text(Cursor cursor, int column) {
        return cursor.isNull(column) ? "" : cursor.getString(column);
    }

    /** TypeID of a Media row, -1 when there is none. */
    public int getTypeId(int mediaId) {
        // -1 stays when no row matches; every TYPE_ constant above is positive, so it cannot be
        // mistaken for one.
        int type = -1;
        Cursor cursor = content().rawQuery("Select TypeID from Media where MediaID = ?", args(mediaId));
        if (cursor != null) {
            if (cursor.moveToFirst()) type = cursor.getInt(0);
            cursor.close();
        }
        return type;
    }

    /** ParentMediaID of a Media row, 0 when there is none. */
    public int getParentId(int mediaId) {
        // With no matching row the result is 0, and passing it on to getChildIds would then list
        // rows whose ParentMediaID is 0.
        int parent = 0;
        Cursor cursor = content().rawQuery("Select ParentMediaID from Media where MediaID = ?", args(mediaId));
        if (cursor != null) {
            if (cursor.moveToFirst()) parent = cursor.getInt(0);
            cursor.close();
        }
        return parent;
    }

    /** The children of a Media row of one type, in OrderID order. */
    public ArrayList<Integer> getChildIds(int parentId, int typeId) {
        ArrayList<Integer> ids = new ArrayList<>();
        // The OrderID sort sets the order that lessons and lists follow.
        Cursor cursor = content().rawQuery("Select MediaID from Media where ParentMediaID = ? and TypeID = ? order by OrderID ASC", args(parentId, typeId));
        if (cursor != null) {
            while (cursor.moveToNext()) ids.add(cursor.getInt(0));
            cursor.close();
        }
        return ids;
    }

    /** The letters of the letters topic the given letter belongs to, in order. */
    public ArrayList<Integer> getLetterIds(int letterId) {
        // Siblings are found by going up to the letter's parent topic and listing its TYPE_GROUP
        // children, so the given letter is in the result and its index there is its place in the
        // lesson; letter 41 under topic 3 becomes getChildIds(3, 7).
        return getChildIds(getParentId(letterId), TYPE_GROUP);
    }

    /** A letter as a lesson item (upper and lower case, vowel or consonant, its example words). */
    public LessonBaseFragment.LessonItem loadLessonItem(int letterId) {
        LessonBaseFragment.LessonItem item = null;
        // The self-join reads the letter row t and then the media row l that its InfoN2 points to;
        // the case and type strings come from l. The t.TypeID filter means an id that is not a
        // TYPE_GROUP row yields no row, and so a null item.
        Cursor cursor = content().rawQuery("Select l.InfoS1, l.InfoS2, l.InfoS3 from Media as t Join Media as l on l.MediaID = t.InfoN2"
                + " where t.MediaID = ? and t.TypeID = ?", args(letterId, TYPE_GROUP));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The example words' ids go into the item, and saveLetterProgress later uses them
                // as progress SubtopicIDs.
                item = new LessonBaseFragment.LessonItem(letterId, text(cursor, 0), text(cursor, 1), text(cursor, 2), getChildIds(letterId, TYPE_LETTER_WORD));
            }
            cursor.close();
        }
        return item;
    }

    /** The example words of a letter, joined with ", ". */
    public String getLetterWords(int letterId) {
        StringBuilder words = new StringBuilder();
        Cursor cursor = content().rawQuery("Select InfoS1 from Media where ParentMediaID = ? and TypeID = ? order by OrderID ASC", args(letterId, TYPE_LETTER_WORD));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The separator goes before every word but the first, so "cat" and "car" give
                // "cat, car", and a letter with no words gives "".
                if (words.length() > 0) words.append(", ");
                words.append(text(cursor, 0));
            }
            cursor.close();
        }
        return words.toString();
    }

    /** A letter page of the rules screen; the labels name the vowel / consonant subtitle. */
    public LetterLearnItem loadLetterLearnItem(int letterId, String vowelLabel, String consonantLabel) {
        LessonBaseFragment.LessonItem item = loadLessonItem(letterId);
        // null when the letter does not load, so callers must check the result.
        if (item == null) return null;
        String note = "";
        // The note is the letter row's own InfoS3. The vowel / consonant type, by contrast, comes
        // from the linked media row that loadLessonItem reads.
        Cursor cursor = content().rawQuery("Select InfoS3 from Media where MediaID = ?", args(letterId));
        if (cursor != null) {
            if (cursor.moveToFirst()) note = text(cursor, 0);
            cursor.close();
        }
        // The title is upper plus lower case, so "A" and "a" give "Aa".
        return new LetterLearnItem(letterId, item.getTitle(), item.isVowel() ? vowelLabel : consonantLabel, getLetterWords(letterId), note);
    }

    /** {title, explanation} of a rule. */
    public String[] getRule(int ruleId) {
        // Both fields start as "", so a missing rule yields two empty strings, never null.
        String[] rule = {"", ""};
        Cursor cursor = content().rawQuery("Select InfoS1, InfoS3 from Media where MediaID = ?", args(ruleId));
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                rule[0] = text(cursor, 0);
                rule[1] = text(cursor, 1);
            }
            cursor.close();
        }
        return rule;
    }

    /** The word pages of a rule, one per example word. */
    public ArrayList<RulesLearnObject> loadRuleWords(int ruleId) {
        ArrayList<RulesLearnObject> pages = new ArrayList<>();
        // The rule is read once, and its title and explanation are repeated on every word page.
        String[] rule = getRule(ruleId);
        Cursor cursor = content().rawQuery("Select MediaID, InfoS1, InfoS3, InfoN1, InfoN2, InfoN3 from Media where ParentMediaID = ? and TypeID = ? order by OrderID ASC",
                args(ruleId, TYPE_RULE_WORD));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String word = text(cursor, 1);
                int stress = cursor.getInt(3);
                int start = cursor.getInt(4);
                int length = cursor.getInt(5);
                // The stress span is used only when it is set and fits inside the word. For
                // "water" (5 letters), start 1 and length 1 pass because 1 + 1 <= 5, while start 4
                // and length 2 fail because 6 > 5.
                boolean stressed = stress > 0 && length > 0 && start >= 0 && start + length <= word.length();
                RulesLearnObject page = new RulesLearnObject(cursor.getInt(0), ruleId);
                page.setHint(rule[0]);
                page.setMainText(rule[1]);
                page.setSecondaryText(word);
                page.setExpectedWord(word);
                page.setPhonetic(text(cursor, 2));
                page.setExample("");
                // StressInfo takes an end index (start + length) and -1 as the type when the span
                // was rejected; start 1 with length 1 becomes the range 1..2.
                page.setWordInfo(new StressInfo(word, stressed ? stress : -1, stressed ? start : 0, stressed ? start + length : 0));
                // RuleInfo takes the length instead. It marks stress type 2 as "u" and every other
                // value as "s", and its start is -1 when the span was rejected.
                page.setRuleInfo(new RuleInfo(word, stress == 2 ? "u" : "s", stressed ? start : -1, stressed ? length : 0));
                pages.add(page);
            }
            cursor.close();
        }
        return pages;
    }

    /** The exceptions of a rule (empty list when it has none). */
    public ExceptionsLearnData loadExceptions(int ruleId) {
        ArrayList<ExceptionItem> items = new ArrayList<>();
        Cursor cursor = content().rawQuery("Select MediaID, InfoS1, InfoS3 from Media where ParentMediaID = ? and TypeID = ? order by OrderID ASC",
                args(ruleId, TYPE_EXCEPTION));
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The MediaID is passed twice, as the first and as the last argument.
                items.add(new ExceptionItem(cursor.getInt(0), text(cursor, 1), text(cursor, 2), cursor.getInt(0)));
            }
            cursor.close();
        }
        // The result always carries the rule id, with an empty list when the rule has no
        // exceptions.
        return new ExceptionsLearnData(ruleId, items);
    }

    /** How the rule's letters sound in its exceptions (InfoS2 of the first exception), "" when none. */
    public String getExceptionsPronunciation(int ruleId) {
        String sound = "";
        // Only the first exception by OrderID counts; the InfoS2 of any later exception is not
        // read.
        Cursor cursor = content().rawQuery("Select InfoS2 from Media where ParentMediaID = ? and TypeID = ? order by OrderID ASC limit 1",
                args(ruleId, TYPE_EXCEPTION));
        if (cursor != null) {
            if (cursor.moveToFirst()) sound = text(cursor, 0);
            cursor.close();
        }
        return sound;
    }

    // ----- progress -----

    /** Saved progress of one (topic, subtopic), 0 when none. */
    public float getProgress(int topicId, int subtopicId) {
        float value = 0;
        // An aggregate without GROUP BY always returns one row, with a null column when nothing
        // matches, and the isNull check turns that into 0.
        Cursor cursor = DatabaseProvider2.getInstance(context).rawQuery("Select max(Progress) from progressAbc where languageID = ? and TopicID = ? and SubtopicID = ?",
                args(languageId, topicId, subtopicId));
        if (cursor != null) {
            if (cursor.moveToFirst() && !cursor.isNull(0)) value = cursor.getFloat(0);
            cursor.close();
        }
        return value;
    }

    /**
     * Records progress (0..1) of one (topic, subtopic): the better of the saved and the new value
     * is kept, the time is updated and the row is marked changed for the cloud upload.
     */
    public boolean saveProgress(int topicId, int subtopicId, float progress) {
        SqlDatabase db = DatabaseProvider2.getInstance(context);
        // The value is clamped to 0..1 first, so 1.4 is stored as 1 and -0.2 as 0.
        float value = Math.max(0f, Math.min(1f, progress));
        long now = System.currentTimeMillis();
        // count() decides between update and insert, and max(Progress) supplies the saved value to
        // compare against.
        Cursor cursor = db.rawQuery("Select count(), max(Progress) from progressAbc where languageID = ? and TopicID = ? and SubtopicID = ?",
                args(languageId, topicId, subtopicId));
        boolean exists = false;
        float old = 0;
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                exists = cursor.getInt(0) > 0;
                old = cursor.isNull(1) ? 0 : cursor.getFloat(1);
            }
            cursor.close();
        }
        ContentValues values = new ContentValues();
        // Progress never goes down: a saved 0.8 and a new 0.5 store 0.8. DataTime and changed are
        // set even when the value stays the same.
        values.put("Progress", Math.max(old, value));
        values.put("DataTime", now);
        values.put("changed", 1);
        if (exists) {
            // The update covers every row with this key, and the result is true when at least one
            // row changed.
            return db.update("progressAbc", values, "languageID = ? and TopicID = ? and SubtopicID = ?", args(languageId, topicId, subtopicId)) > 0;
        }
        // Only a new row gets the key columns, and its GameID and GameType are set to 0.
        values.put("languageID", languageId);
        values.put("TopicID", topicId);
        values.put("SubtopicID", subtopicId);
        values.put("GameID", 0);
        values.put("GameType", 0);
        return db.insert("progressAbc", null, values);
    }

    /** A letter's progress: one row per example word (the letter itself when it has none). */
    public void saveLetterProgress(LessonBaseFragment.LessonItem item, float progress) {
        // A letter with no example words is stored as (letter, letter), so it still gets a row the
        // course map can read.
        if (item.getChildIds().isEmpty()) {
            saveProgress(item.getId(), item.getId(), progress);
        } else {
            // Every word row gets the same value, so a letter's rows always move together.
            for (Integer child : item.getChildIds()) {
                saveProgress(item.getId(), child, progress);
            }
        }
    }

    /**
     * Tells the course map the topic row changed (it reloads it when shown again) and uploads
     * the changed rows.
     */
    public void notifyProgress(int topicId) {
        // Only topicId varies between calls. Each call starts a new DownloadTask, so calling this
        // once per saved row starts one upload per row.
        EventBus.getDefault().post(new ProgressEvent(1, 102, topicId));
        new DownloadTask(context).execute(languageId, 1, 3);
    }
}
