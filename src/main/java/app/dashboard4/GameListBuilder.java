/*
 * Builds the words and the game list of a learning session. It reads two sources: the content
 * databases (words from DatabaseProvider3, phrases from PhrasesDatabase, each with the language's
 * Words_ or Phrases_ database attached) and the user's progress in DatabaseProvider2. Callers fix
 * the language, topic, subtopic and levels through a constructor, then call loadWords or build to
 * get GameWords with completed flags. They turn those into GameItems through the build methods,
 * and pending decides which words enter. execute works on its own thread and posts the result to
 * the main looper, where the callback receives it unless cancel was called.
 */
package app.dashboard4;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import settings.AppSettings;
import database.DatabaseProvider2;
import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;
import models.GameWord;
import model.NameParts;
import models.GameItem;
import params.WordsTaskParams;

/**
 * Words and games of a learning session. It reads the words (type 2, Words db) or phrases (type 3,
 * Phrases db) of a topic and subtopic from the content databases, marks the ones already learned
 * (their progress row is known or in repetition), and builds the list of games the session plays:
 * one GameItem per game and word, or one per game for the games that show all words at once.
 * It also reads one word's details for the game screens (getItem) and builds favourite words in
 * the background (execute).
 */
public class GameListBuilder {

    /** Games that show every word of the round on one screen. */
    public static final int[] MULTI_WORD_GAMES = {201, 301, 209, 304, 212, 307};
    /** Single-word games of the words course, in the order a mixed round uses them. */
    public static final int[] WORD_GAMES = {202, 208, 213, 217, 218, 219, 214};
    /** Single-word games of the phrases course. */
    public static final int[] PHRASE_GAMES = {302, 305, 308, 309, 310, 303, 311};

    public final Context context;
    public int gameType;
    public int languageId;
    public int nativeLanguageId;
    public String levels;
    /**
     * Integer.MAX_VALUE means no limit; levelFilter adds a LevelID cap only when this has been
     * changed.
     */
    public int accessLevel = Integer.MAX_VALUE;
    public int topicId;
    public int subtopicId;
    public AppSettings settings;
    public BuildCallback buildCallback;
    /**
     * Set by cancel and checked on the main thread just before the result of execute is delivered.
     * It is never reset, so after one cancel this builder delivers nothing more.
     */
    public boolean cancelled;

    public interface BuildCallback {
        void onBuilt(ArrayList result);
    }

    public GameListBuilder(Context context) {
        this.context = context;
        // This constructor leaves gameType, topicId and subtopicId at 0 and levels at null, so
        // loadWords would look up topic 0, subtopic 0 over every level.
        this.languageId = AppUtils.getLanguageId(context);
        this.nativeLanguageId = AppUtils.getSavedLanguageId(context);
    }

    public GameListBuilder(Context context, int gameType, int languageId, int nativeLanguageId) {
        this.context = context;
        this.gameType = gameType;
        this.languageId = languageId;
        this.nativeLanguageId = nativeLanguageId;
    }

    public GameListBuilder(Context context, int gameType, int languageId, int nativeLanguageId, AppSettings settings) {
        this(context, gameType, languageId, nativeLanguageId);
        this.settings = settings;
    }

    public GameListBuilder(Context context, int gameType, int languageId, int nativeLanguageId, int accessLevel, int topicId, int subtopicId, AppSettings settings) {
        // Chains through the settings constructor, so gameType, languages and settings are set
        // before the access level and topic are.
        this(context, gameType, languageId, nativeLanguageId, settings);
        this.accessLevel = accessLevel;
        this.topicId = topicId;
        this.subtopicId = subtopicId;
    }

    public GameListBuilder(Context context, int gameType, int languageId, int nativeLanguageId, String levels, int topicId, int subtopicId, AppSettings settings) {
        this(context, gameType, languageId, nativeLanguageId, settings);
        this.levels = levels;
        this.topicId = topicId;
        this.subtopicId = subtopicId;
    }

    // ----- words -----

    public final SqlDatabase contentDb(int type) {
        SqlDatabase db = type == 2 ? DatabaseProvider3.getInstance(context) : PhrasesDatabase.getInstance(context);
        // The attached name carries the language id that translations() also puts in front of its
        // table, so both must see the same languageId. The attach happens on every call.
        db.attach(context, (type == 2 ? "Words_" : "Phrases_") + languageId);
        return db;
    }

    public final String column(int type) {
        return type == 2 ? "WordID" : "PhraseID";
    }

    public final String translations(int type) {
        // For example, type 2 with languageId 5 gives "Words_5.WordTranslations", and type 3 gives
        // "Phrases_5.PhraseTranslations".
        return (type == 2 ? "Words_" : "Phrases_") + languageId + (type == 2 ? ".WordTranslations" : ".PhraseTranslations");
    }

    /** A level list is used in SQL only when it is a plain list of numbers. */
    public final String levelFilter() {
        String filter = "";
        // The list must start with a digit: "1, 2,3" passes, while null, "" or any other text adds
        // no level clause, so every level is used.
        if (levels != null && levels.matches("[0-9][0-9, ]*")) {
            filter += " and g.LevelID in (" + levels + ")";
        }
        if (accessLevel != Integer.MAX_VALUE) {
            // Both clauses can apply together: levels "1,2,3" with accessLevel 2 give LevelID in
            // (1,2,3) and LevelID <= 2.
            filter += " and g.LevelID <= " + accessLevel;
        }
        return filter;
    }

    /** Words of the topic and subtopic, in presentation order, within the chosen levels. */
    public ArrayList<GameWord> loadWords(int type) {
        ArrayList<GameWord> words = new ArrayList<>();
        if (context == null) return words;
        try {
            SqlDatabase db = contentDb(type);
            String col = column(type);
            // distinct keeps a word that belongs to several groups to one entry. The inner join on
            // translations keeps only words that have a row for languageId, which is bound as the
            // first argument.
            Cursor cursor = db.rawQuery("Select distinct p." + col + " from Presentations p"
                    + " join GroupRelations r on r.PresentationID = p.PresentationID"
                    + " join Groups g on g.GroupID = r.GroupID"
                    + " join " + translations(type) + " t on t." + col + " = p." + col + " and t.LanguageID = ?"
                    + " where g.TopicID = ? and g.SubtopicID = ?" + levelFilter()
                    + " order by p.PresentationID", new String[]{String.valueOf(languageId), String.valueOf(topicId), String.valueOf(subtopicId)});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    words.add(new GameWord(cursor.getInt(0), type));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        // Runs even when the query failed; an empty list returns at once.
        markLearned(type, words);
        return words;
    }

    /** Dashboard entry: the words of the subtopic the user may open. */
    public ArrayList<GameWord> build(int type) {
        return loadWords(type);
    }

    /** Words of the given ids (the placement test), in that order. */
    public ArrayList<GameWord> loadWordsByIds(int type, ArrayList ids) {
        ArrayList<GameWord> words = new ArrayList<>();
        if (ids != null) {
            for (Object id : ids) {
                // Elements that are already GameWord are reused as they are, keeping their
                // completed flag. Other elements are parsed from their string form (42 or "42"),
                // and a non-numeric one throws NumberFormatException out of this method.
                if (id instanceof GameWord) {
                    words.add((GameWord) id);
                } else if (id != null) {
                    words.add(new GameWord(Integer.parseInt(String.valueOf(id)), type));
                }
            }
        }
        return words;
    }

    /** A word counts as done when its progress row says known or in spaced repetition. */
    public final void markLearned(int type, ArrayList<GameWord> words) {
        if (words.isEmpty()) return;
        try {
            SqlDatabase db = DatabaseProvider2.getInstance(context);
            String table = type == 2 ? "progressWords" : "progressPhrases";
            for (GameWord word : words) {
                // One query per word. A row with isKnow = 1 or a non-zero activityState marks the
                // word completed. A word without such a row keeps whatever flag it already had.
                Cursor cursor = db.rawQuery("Select count() from " + table + " where p_WP_ID = ? and languageID = ? and (isKnow = 1 or activityState != 0)",
                        new String[]{String.valueOf(word.getId()), String.valueOf(languageId)});
                if (cursor != null) {
                    if (cursor.moveToFirst() && cursor.getInt(0) > 0) {
                        word.setCompleted(true);
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
        }
    }

    // ----- one word -----

    /** Everything a game screen shows of one word or phrase; null when it is not in the content. */
    public NameParts getItem(int id, int type) {
        NameParts parts = null;
        if (context == null) return null;
        try {
            SqlDatabase db = contentDb(type);
            String col = column(type);
            // The left joins keep a word that has no group; its topic, subtopic, group and level
            // columns are NULL then. The translation join is inner, so a word with no translation
            // in the language yields null. limit 1 picks a single row when the word is in several
            // groups.
            Cursor cursor = db.rawQuery("Select t.LanguageTranslation, t.Prefix, t.Phoneme, p.ImageID, p.AudioID, g.TopicID, g.SubtopicID, g.GroupID, g.LevelID"
                    + " from Presentations p left join GroupRelations r on r.PresentationID = p.PresentationID"
                    + " left join Groups g on g.GroupID = r.GroupID"
                    + " join " + translations(type) + " t on t." + col + " = p." + col + " and t.LanguageID = ?"
                    + " where p." + col + " = ? limit 1", new String[]{String.valueOf(languageId), String.valueOf(id)});
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    parts = new NameParts(id, type);
                    parts.setWord(cursor.getString(0));
                    // A missing prefix becomes "" rather than null, so callers can concatenate it
                    // directly.
                    parts.setArticle(cursor.isNull(1) ? "" : cursor.getString(1));
                    parts.setAlternateText(cursor.isNull(2) || cursor.getString(2).isEmpty() ? null : cursor.getString(2));   // phrases store no phoneme as ''
                    parts.setImageId(cursor.getInt(3));
                    parts.setSoundId(cursor.getInt(4));
                    parts.setTopicId(cursor.getInt(5));
                    parts.setSubtopicId(cursor.getInt(6));
                    parts.setGroupId(cursor.getInt(7));
                    parts.setLevel(cursor.getInt(8));
                }
                cursor.close();
            }
        } catch (Exception e) {
        }
        return parts;
    }

    public NameParts build(int type, int id) {
        return getItem(id, type);
    }

    public NameParts buildParts(int type, int id) {
        return getItem(id, type);
    }

    // ----- games -----

    public static boolean isMultiWordGame(int gameId) {
        // Linear scan over the six ids.
        for (int id : MULTI_WORD_GAMES) {
            if (id == gameId) return true;
        }
        return false;
    }

    /** Words still to learn; all of them when every word is done or onlyPending is false. */
    public final ArrayList<GameWord> pending(ArrayList words, boolean onlyPending) {
        ArrayList<GameWord> result = new ArrayList<>();
        if (words == null) return result;
        for (Object o : words) {
            // Every element must be a GameWord, or this cast throws ClassCastException.
            GameWord word = (GameWord) o;
            if (!onlyPending || !word.isCompleted()) {
                result.add(word);
            }
        }
        // Falling back to every word lets a finished subtopic still be played: three completed
        // words with onlyPending true give all three words, not an empty list.
        if (result.isEmpty()) {
            for (Object o : words) {
                result.add((GameWord) o);
            }
        }
        return result;
    }

    public final GameItem item(int appId, int gameId, int circleGameId, ArrayList<GameWord> words) {
        return new GameItem(appId, gameId, circleGameId, AppUtils.getGameTitle(context, appId, gameId), words);
    }

    /**
     * The games of one circle: the game screenId over the words, as one item when the game shows
     * all words at once and as one item per word otherwise.
     */
    public ArrayList<GameItem> buildGames(int appId, ArrayList words, int circleGameId, int screenId, boolean onlyPending) {
        ArrayList<GameItem> items = new ArrayList<>();
        ArrayList<GameWord> list = pending(words, onlyPending);
        // Screen ids below 200 give no games, and an empty list is returned.
        if (list.isEmpty() || screenId < 200) return items;
        // With four words, game 201 gives one item that holds all four, while game 202 gives four
        // one-word items.
        if (isMultiWordGame(screenId)) {
            items.add(item(appId, screenId, circleGameId, list));
        } else {
            for (GameWord word : list) {
                ArrayList<GameWord> one = new ArrayList<>();
                one.add(word);
                items.add(item(appId, screenId, circleGameId, one));
            }
        }
        return items;
    }

    /** Mixed round (circles 216 and 312): each word gets the next single-word game of its course. */
    public ArrayList<GameItem> buildSpecialGames(int appId, ArrayList words, boolean onlyPending) {
        // appId 2 uses circle 216; any other appId uses 312 and the phrase games.
        return mixedGames(appId, words, appId == 2 ? 216 : 312, onlyPending);
    }

    /** Review round: a mixed round whose circle is its first game. */
    public ArrayList<GameItem> buildCircleGames(int appId, ArrayList words, int reviewType) {
        // Built with circle 0 and every word (onlyPending false); the loop below gives each item a
        // real circle.
        ArrayList<GameItem> mixed = mixedGames(appId, words, 0, false);
        ArrayList<GameItem> items = new ArrayList<>();
        for (GameItem game : mixed) {
            // Each item is rebuilt with the first item's game as its circle. An empty word list
            // never reaches mixed.get(0), because the loop body does not run.
            items.add(item(appId, game.getGameId(), mixed.get(0).getGameId(), game.getWords()));
        }
        return items;
    }

    public final ArrayList<GameItem> mixedGames(int appId, ArrayList words, int circleGameId, boolean onlyPending) {
        ArrayList<GameItem> items = new ArrayList<>();
        int[] games = appId == 2 ? WORD_GAMES : PHRASE_GAMES;
        int index = 0;
        for (GameWord word : pending(words, onlyPending)) {
            ArrayList<GameWord> one = new ArrayList<>();
            one.add(word);
            // Games rotate per word. With WORD_GAMES the eighth word gets 202 again, because 7 % 7
            // = 0.
            items.add(item(appId, games[index % games.length], circleGameId, one));
            index++;
        }
        return items;
    }

    /**
     * Favourites round over the games saved for the list: every saved game of a word's course, for
     * the words of that course (phrases games have ids from 300).
     */
    public ArrayList<GameItem> buildSavedGames(ArrayList words, int circleGameId, int[] savedGameIds) {
        ArrayList<GameItem> items = new ArrayList<>();
        if (words == null || savedGameIds == null) return items;
        for (int gameId : savedGameIds) {
            // A word is matched by its type, so words of type 2 get only games below 300 and words
            // of type 3 only games from 300 up.
            int appId = gameId >= 300 ? 3 : 2;
            ArrayList<GameWord> ofType = new ArrayList<>();
            for (Object o : words) {
                GameWord word = (GameWord) o;
                if (word.getType() == appId) ofType.add(word);
            }
            if (!ofType.isEmpty()) {
                // Saved rounds use every word of the type, whether completed or not. Items come
                // grouped by game, in the order of savedGameIds.
                items.addAll(buildGames(appId, ofType, circleGameId, gameId, false));
            }
        }
        return items;
    }

    // ----- favourites, built in the background -----

    public void setBuildCallback(BuildCallback callback) {
        this.buildCallback = callback;
    }

    public void cancel(boolean interrupt) {
        // The worker thread is not stopped; the flag only keeps the callback from being called.
        cancelled = true;
    }

    /** Turns favourite items {type, id, known} into session words off the main thread. */
    public void execute(final WordsTaskParams params) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<GameWord> result = new ArrayList<>();
                if (params != null && params.getItems() != null) {
                    for (Object o : params.getItems()) {
                        // Each item is an int array {type, id, known}. GameWord takes id first and
                        // type second, so data[1] comes before data[0]. A two-element array gives
                        // a word that is not completed.
                        int[] data = (int[]) o;
                        GameWord word = new GameWord(data[1], data[0]);
                        word.setCompleted(data.length > 2 && data[2] != 0);
                        result.add(word);
                    }
                }
                // Posted to the main looper so the callback runs on the UI thread. cancelled and
                // buildCallback are read only at delivery, so a callback set after execute but
                // before delivery is still called.
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!cancelled && buildCallback != null) {
                            buildCallback.onBuilt(result);
                        }
                    }
                });
            }
        }).start();
    }
}
