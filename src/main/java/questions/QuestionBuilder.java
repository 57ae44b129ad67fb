/*
 * Builds wrong-answer choices for a word or phrase by querying the course database.
 * selectWrongWords searches in three passes of growing width (subtopic, topic, whole course),
 * takes shuffled candidates from each and drops texts already used, starting with the right
 * answer's own text. fromWordIds looks up given ids one at a time instead, and getOtherArticle
 * picks a random different article. Every query goes through db(), which chooses the database by
 * type and calls attach on it before each use. Query errors are swallowed and yield fewer results
 * or none.
 */
package questions;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;
import words.WrongWord;

/**
 * Picks the wrong answers a game shows next to the right one: other words (type 2) or phrases
 * (type 3) of the learned language, taken first from the same subtopic, then from the same topic,
 * then from the whole course, never one with the same text as the right answer.
 */
public class QuestionBuilder {
    public final Context context;
    public final int type;
    public final int nativeLanguageId;
    public final int learnLanguageId;

    public QuestionBuilder(Context context, int type, int nativeLanguageId, int learnLanguageId) {
        this.context = context;
        this.type = type;
        this.nativeLanguageId = nativeLanguageId;
        this.learnLanguageId = learnLanguageId;
    }

    public final SqlDatabase db() {
        // Called for every query: type 2 chooses the words database and any other type the phrases
        // database. It then calls attach with the same name that translations() uses as its
        // prefix, for example Words_5 for type 2 and language 5.
        SqlDatabase db = type == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
        db.attach(context, (type == 2 ? "Words_" : "Phrases_") + learnLanguageId);
        return db;
    }

    public final String column() {
        return type == 2 ? "WordID" : "PhraseID";
    }

    public final String translations() {
        // Example: type 2 and language 5 give Words_5.WordTranslations, while type 3 gives
        // Phrases_5.PhraseTranslations.
        return (type == 2 ? "Words_" : "Phrases_") + learnLanguageId + (type == 2 ? ".WordTranslations" : ".PhraseTranslations");
    }

    /**
     * count wrong answers for wordId. The game, mode and level do not narrow the choice; the word's
     * subtopic and topic are preferred so the choices look alike.
     */
    public ArrayList<WrongWord> selectWrongWords(int gameId, int topicId, int subtopicId, int gameMode, int level, int wordId, int lessonId, int groupId, int count) {
        ArrayList<WrongWord> result = new ArrayList<>();
        // A null context or a count of 0 or less gives an empty list without touching the
        // database.
        if (context == null || count <= 0) return result;
        String rightText = textOf(wordId);
        ArrayList<String> used = new ArrayList<>();
        // The right answer's text is marked as used first, so no choice repeats it. Texts are
        // compared in lower case, so Cat and cat count as one.
        if (rightText != null) used.add(rightText.toLowerCase());
        // Scopes run from narrow to wide, and the whole-course pass uses no filter. Since a wider
        // scope contains the narrower ones, earlier candidates come back and are dropped by the
        // used check. Example: with count 3, one usable subtopic word and five topic words, the
        // first pass takes one word and the second takes two, and the size check skips the course
        // pass.
        String[] scopes = {" and g.TopicID = " + topicId + " and g.SubtopicID = " + subtopicId, " and g.TopicID = " + topicId, ""};
        for (String scope : scopes) {
            if (result.size() >= count) break;
            for (WrongWord candidate : candidates(wordId, scope)) {
                if (result.size() >= count) break;
                // A null text is keyed as empty text, so at most one candidate without a text is
                // taken.
                String key = candidate.getWord() == null ? "" : candidate.getWord().toLowerCase();
                if (!used.contains(key)) {
                    used.add(key);
                    result.add(candidate);
                }
            }
        }
        return result;
    }

    public ArrayList<WrongWord> buildQuestions(int gameId, int topicId, int subtopicId, int gameMode, int level, int wordId, int lessonId, int groupId, int count) {
        return selectWrongWords(gameId, topicId, subtopicId, gameMode, level, wordId, lessonId, groupId, count);
    }

    /** Shuffled words of the scope other than wordId that have a text in the learned language. */
    public final ArrayList<WrongWord> candidates(int wordId, String scope) {
        // Wraps the query so that any failure leaves the list as far as it was filled, and it is
        // still shuffled and returned.
        ArrayList<WrongWord> list = new ArrayList<>();
        try {
            String col = column();
            // The inner join on t keeps only rows with a translation in the learned language, and
            // distinct removes repeats caused by a word belonging to several groups.
            Cursor cursor = db().rawQuery("Select distinct p." + col + ", t.LanguageTranslation, t.Phoneme, p.ImageID from Presentations p"
                    + " join GroupRelations r on r.PresentationID = p.PresentationID join Groups g on g.GroupID = r.GroupID"
                    + " join " + translations() + " t on t." + col + " = p." + col + " and t.LanguageID = ?"
                    + " where p." + col + " != ?" + scope, new String[]{String.valueOf(learnLanguageId), String.valueOf(wordId)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    list.add(new WrongWord(cursor.getInt(0), cursor.getString(1), cursor.isNull(2) ? null : cursor.getString(2), cursor.getInt(3)));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        // Shuffling gives each call a new order and so different choices within a scope.
        Collections.shuffle(list);
        return list;
    }

    /** The given ids (the placement test's picks) as answers. */
    public ArrayList<WrongWord> fromWordIds(ArrayList ids) {
        ArrayList<WrongWord> list = new ArrayList<>();
        if (ids == null) return list;
        for (Object o : ids) {
            // Accepts numbers or their text form. Anything else throws a NumberFormatException out
            // of this method, because the parse sits outside the try.
            int id = o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o));
            try {
                String col = column();
                // The left join keeps ids that have a translation but no presentation row, and
                // limit 1 takes a single row when several match. Ids with no translation in the
                // learned language are left out, so the result can be shorter than ids.
                Cursor cursor = db().rawQuery("Select t.LanguageTranslation, t.Phoneme, p.ImageID from " + translations() + " t"
                        + " left join Presentations p on p." + col + " = t." + col + " where t." + col + " = ? and t.LanguageID = ? limit 1",
                        new String[]{String.valueOf(id), String.valueOf(learnLanguageId)});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        list.add(new WrongWord(id, cursor.getString(0), cursor.isNull(1) ? null : cursor.getString(1), cursor.getInt(2)));
                    }
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return list;
    }

    public ArrayList<WrongWord> buildFromItems(ArrayList ids) {
        return fromWordIds(ids);
    }

    /**
     * Returns null when the id has no translation or the query fails; selectWrongWords then marks
     * no text as used.
     */
    public final String textOf(int wordId) {
        String text = null;
        try {
            Cursor cursor = db().rawQuery("Select LanguageTranslation from " + translations() + " where " + column() + " = ? and LanguageID = ?",
                    new String[]{String.valueOf(wordId), String.valueOf(learnLanguageId)});
            if (cursor != null) {
                if (cursor.moveToFirst()) text = cursor.getString(0);
                cursor.close();
            }
        } catch (Exception e) {
        }
        return text;
    }

    /**
     * Another article of the learned language than the given one, followed by the "#" that the
     * game replaces with the word (for example "die#" for "der"), in the same form as the word's own
     * article + "#". With no other article the given
     * one is kept.
     */
    public String getOtherArticle(String article) {
        ArrayList<String> articles = new ArrayList<>();
        try {
            Cursor cursor = db().rawQuery("Select distinct Prefix from " + translations() + " where LanguageID = ? and Prefix is not null and Prefix != ''",
                    new String[]{String.valueOf(learnLanguageId)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String other = cursor.getString(0);
                    // Compares trimmed text and ignores case, so " Der" and "der" are the same
                    // article. With a null article, every stored prefix is a candidate.
                    if (article == null || !other.trim().equalsIgnoreCase(article.trim())) {
                        articles.add(other);
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        // Picks one of the other articles at random. With none, it falls back to the given
        // article, or empty text for null, so the result then equals the right answer's own form.
        String chosen = articles.isEmpty() ? (article == null ? "" : article) : articles.get(new Random().nextInt(articles.size()));
        // Same form as the true case (article + "#"), so the two cases cannot be told apart.
        return chosen + "#";
    }
}
