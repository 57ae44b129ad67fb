/*
 * Builds a GameListBuilder from the course and topic settings, copies the given words, and
 * resolves each word to its NameParts only when first asked. getAllWords caches its result and
 * getPhraseData copies that cache, so each list is filled at most once per task. execute runs both
 * on a new thread and posts the event through a main-looper Handler. The cancelled flag is checked
 * between words and again on the main thread just before the callback would run.
 */
package app.dashboard4;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

import events.WordsLoadEvent;
import model.NameParts;
import models.GameWord;
import settings.AppSettings;

/**
 * Reads the details (NameParts) of the words of a list game: at once (getAllWords, getPhraseData)
 * for short lists, or in the background (execute) for long ones, reporting a WordsLoadEvent to the
 * callback on the main thread unless cancelled.
 */
public class WordsLoaderTask {
    public final Context context;
    public final int appId;
    public final GameListBuilder builder;
    public final ArrayList<GameWord> words;
    public LoadCallback callback;
    /**
     * Written by cancel and read by the thread that execute starts; volatile makes the change
     * visible to that thread.
     */
    public volatile boolean cancelled;
    public ArrayList allWords;
    public ArrayList phraseData;

    public interface LoadCallback {
        void onLoaded(WordsLoadEvent event);
    }

    public WordsLoaderTask(Context context, int appId, int gameType, int languageId, int nativeLanguageId, int topicId, int subtopicId, AppSettings settings, ArrayList words) {
        this.context = context;
        this.appId = appId;
        this.builder = new GameListBuilder(context, gameType, languageId, nativeLanguageId, (String) null, topicId, subtopicId, settings);
        this.words = new ArrayList<>();
        if (words != null) {
            // Every element is cast to GameWord, so a list holding anything else throws here in
            // the constructor; a null list leaves words empty.
            for (Object o : words) {
                this.words.add((GameWord) o);
            }
        }
    }

    public void setCallback(LoadCallback callback) {
        this.callback = callback;
    }

    /** Details of every word of the list, in list order; words missing from the content are left out. */
    public ArrayList getAllWords() {
        if (allWords == null) {
            allWords = new ArrayList<NameParts>();
            for (GameWord word : words) {
                // Stopping early still caches the partial list, and later calls return that same
                // partial list.
                if (cancelled) break;
                // A word type of 0 or below falls back to the task's appId; e.g. type 0 with appId
                // 3 looks the item up as type 3.
                NameParts parts = builder.getItem(word.getId(), word.getType() > 0 ? word.getType() : appId);
                if (parts != null) allWords.add(parts);
            }
        }
        return allWords;
    }

    /** Phrase data of the choose game: the same details, in a list of its own that the game may shuffle. */
    public ArrayList getPhraseData() {
        if (phraseData == null) {
            // A shallow copy: shuffling phraseData leaves allWords in order, but both lists hold
            // the same NameParts objects.
            phraseData = new ArrayList(getAllWords());
        }
        return phraseData;
    }

    public void cancel(boolean interrupt) {
        cancelled = true;
    }

    public void execute(int screenId) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            final WordsLoadEvent event = new WordsLoadEvent(getAllWords(), getPhraseData());
            main.post(() -> {
                // The callback is read at delivery time, so one set after execute still receives
                // the event, and a cancel that comes after loading still drops it.
                if (!cancelled && callback != null) {
                    callback.onLoaded(event);
                }
            });
        }).start();
    }
}
