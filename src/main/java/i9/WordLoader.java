/*
 * Builds the 12-card deck for the game on a worker thread and hands it to a ResultListener on the
 * UI thread. buildDeck first checks a cooldown read from stored preferences, unless force is set.
 * It then collects unique word ids from three ProgressTask sources, shuffles them and keeps only
 * ids listed in the asset find_pairs_words.json. Each kept id becomes a text card and an image
 * card. The listener must be set before buildDeck, which reads resultHolder when it delivers; a
 * null result means the cooldown has not passed or there were fewer than 12 cards.
 */
package i9;

import android.app.Activity;
import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;

import app.data.models.CategoryGroup;
import app.data.models.QuizResult;

import app.integrity.SoundPlayer;

import app.dashboard4.DurationManager;
import app.dashboard4.ProgressTask;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

public class WordLoader {

    /**
     * Sound player used only by recordProgress.
     */
    private final SoundPlayer store;
    private ResultHolder resultHolder;

    public interface ResultListener {
        void onResult(final ArrayList deckList);
    }

    /**
     * Reads the whole asset into one string and parses it as a JSON array of integers. On an IO or
     * JSON error it returns whatever ids were added before the error, which may be none.
     */
    private ArrayList readWordIds(Context ctx) {
        ArrayList ids = new ArrayList();
        if (ctx != null) {
            try {
                InputStream is = ctx.getAssets().open("find_pairs_words.json");
                BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                String line;
                StringBuilder jsonStr = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    jsonStr.append(line);
                }
                reader.close();
                is.close();

                try {
                    JSONArray jsonArray = new JSONArray(jsonStr.toString());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        int nr = (int) jsonArray.get(i);
                        ids.add(nr);
                    }
                } catch (JSONException e) {
                    new StringBuilder().append("JSONException. ").append(e.getMessage()).append(" ");
                }
            } catch (IOException e) {
                new StringBuilder().append("IOException. ").append(e.getMessage()).append(" ");
            }
        }

        new StringBuilder().append("size. ").append(ids.size()).append(" ");

        return ids;
    }

    public WordLoader(Context ctx) {
        store = new SoundPlayer(ctx);
    }

    /**
     * rest is the difference between the two stored values, and skipSec is skipValue × 60.
     * Example: skipValue 30 gives 1800; values 5000 and 4000 give a rest of 1000, which is below
     * 1800, so no deck is built unless force is true.
     */
    public void buildDeck(final Context context, final boolean force) {
        final int languageId = AppUtils.getLanguageId(context);

        long totalSec = new DurationManager().getTotalDays(context, languageId);
        long lastMillis = AppPreferences.getFindPairsSkipTimestamp(context, languageId);
        int skipValue = AppPreferences.getFindPairsSkipValue(context, languageId);
        long skipSec = skipValue * 60;
        long rest = totalSec - lastMillis;
        new StringBuilder().append("T:").append(totalSec).append(" sec, L:").append(lastMillis).append("sec, S:").append(skipSec).append("sec(").append(skipSec / 60).append("), R:").append(rest).append("sec");

        if (rest >= skipSec || force) {
            // Collecting and parsing run off the main thread; the result is delivered back through
            // runOnUiThread.
            new Thread() {
                public void run() {
                    ArrayList deckList = new ArrayList();
                    ArrayList availableList = readWordIds(context);
                    ArrayList listWordIds = new ArrayList();
                    String flashTopics = AppUtils.getScoreText(context, 2);
                    ProgressTask pt = new ProgressTask(context, languageId);
                    // Word ids come in as strings and are parsed to ints. contains checks keep
                    // each id once across all three sources.
                    ArrayList listForgotten = pt.buildGameLists(2, flashTopics);
                    ArrayList listDaysTime;
                    ArrayList listLearned;

                    if (!listForgotten.isEmpty()) {
                        new StringBuilder().append("forgottenList size: ").append(listForgotten.size());

                        for (int i1 = 0; i1 < listForgotten.size(); ++i1) {
                            if (((CategoryGroup) listForgotten.get(i1)).getWordIds() != null && !((CategoryGroup) listForgotten.get(i1)).getWordIds().isEmpty()) {
                                for (int i2 = 0; i2 < ((CategoryGroup) listForgotten.get(i1)).getWordIds().size(); ++i2) {
                                    if (!listWordIds.contains(Integer.parseInt((String) ((CategoryGroup) listForgotten.get(i1)).getWordIds().get(i2)))) {
                                        listWordIds.add(Integer.parseInt((String) ((CategoryGroup) listForgotten.get(i1)).getWordIds().get(i2)));
                                    }
                                }

                            }
                        }
                    }

                    // Learned words are gathered for each of these day offsets in turn and added
                    // to the same list.
                    ArrayList daysList = new ArrayList();
                    daysList.add(-180);
                    daysList.add(-90);
                    daysList.add(-30);
                    daysList.add(-14);
                    daysList.add(-7);

                    for (int i = 0; i < daysList.size(); ++i) {
                        listDaysTime = pt.collectLearnedWords(2, (Integer) daysList.get(i), flashTopics);
                        if (!listDaysTime.isEmpty()) {
                            new StringBuilder().append("listDaysTime size: ").append(listDaysTime.size());

                            for (int i1 = 0; i1 < listDaysTime.size(); ++i1) {
                                if (!listWordIds.contains(Integer.parseInt((String) listDaysTime.get(i1)))) {
                                    listWordIds.add(Integer.parseInt((String) listDaysTime.get(i1)));
                                }
                            }

                        }
                    }

                    // Walks the topic tree down to each answer's questions, whose strings are the
                    // word ids.
                    listLearned = pt.loadTopicTree(2, flashTopics, 6);
                    if (!listLearned.isEmpty()) {
                        new StringBuilder().append("listLearned size: ").append(listLearned.size());

                        for (int i1 = 0; i1 < listLearned.size(); ++i1) {
                            if (((QuizResult) listLearned.get(i1)).getAnswers() != null && !((QuizResult) listLearned.get(i1)).getAnswers().isEmpty()) {
                                for (int i2 = 0; i2 < ((QuizResult) listLearned.get(i1)).getAnswers().size(); ++i2) {
                                    if (((QuizResult) ((QuizResult) listLearned.get(i1)).getAnswers().get(i2)).getQuestions() != null && !((QuizResult) ((QuizResult) listLearned.get(i1)).getAnswers().get(i2)).getQuestions().isEmpty()) {
                                        for (int i3 = 0; i3 < ((QuizResult) ((QuizResult) listLearned.get(i1)).getAnswers().get(i2)).getQuestions().size(); ++i3) {
                                            if (!listWordIds.contains(Integer.parseInt((String) ((QuizResult) ((QuizResult) listLearned.get(i1)).getAnswers().get(i2)).getQuestions().get(i3)))) {
                                                listWordIds.add(Integer.parseInt((String) ((QuizResult) ((QuizResult) listLearned.get(i1)).getAnswers().get(i2)).getQuestions().get(i3)));
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }

                    new StringBuilder().append("listWordsId size: ").append(listWordIds.size());
                    // The shuffle discards source order, so each build draws a different set from
                    // the same pool.
                    Collections.shuffle(listWordIds);
                    // Positions start at 1 and rise by 2 per pair, giving positions 1 and 2 to the
                    // first kept id and 11 and 12 to the sixth. These positions become the
                    // fragment's view tags and pop-in delays.
                    int currentId = 1;

                    for (int i = 0; i < listWordIds.size(); ++i) {
                        int id = (int) listWordIds.get(i);
                        // Ids missing from the asset list are skipped, so a large pool can still
                        // give fewer than 6 pairs.
                        if (availableList.contains(id)) {
                            deckList.add(new Card(currentId, id, getWordText(context, id)));
                            deckList.add(new Card(currentId + 1, id));
                            currentId += 2;
                            // 12 cards is 6 pairs, enough for the 3 by 4 grid.
                            if (deckList.size() >= 12) {
                                break;
                            }
                        }
                    }

                    // Shuffling after numbering keeps each card's position but spreads the pairs
                    // across the grid, which is filled in list order.
                    Collections.shuffle(deckList);
                    ((Activity) context).runOnUiThread(new Runnable() {
                        // The context must be an Activity for this cast.
                        public void run() {
                            if (resultHolder != null && ResultHolder.getListener(resultHolder) != null) {
                                // null if not enough cards
                                ResultHolder.getListener(resultHolder).onResult(deckList.size() < 12 ? null : deckList);
                            }

                        }
                    });
                }
            }.start();
        } else {
            // Cooldown not passed: the listener gets null at once, on the calling thread.
            if (resultHolder != null && ResultHolder.getListener(resultHolder) != null) {
                ResultHolder.getListener(resultHolder).onResult(null);
            }
        }

    }

    /**
     * Text for the card is the word's translation in the app's current language.
     */
    public String getWordText(Context context, int id) {
        int lngId = AppUtils.getLanguageId(context);
        String text = AppUtils.getWordTranslation(context, lngId, id);
        return text;
    }

    /**
     * Plays the word through the sound player with its default settings at 1f.
     */
    public void recordProgress(int word) {
        this.store.playWithDefaults(2, word, 1f);
    }

    /**
     * Creates the holder lazily; it must be set before buildDeck delivers.
     */
    public void setResultListener(ResultListener l) {
        ResultHolder.setListener(getResultHolder(), l);
    }

    private ResultHolder getResultHolder() {
        if (resultHolder != null) {
            return resultHolder;
        } else {
            return resultHolder = new ResultHolder();
        }
    }

    /**
     * Holds the single ResultListener that both delivery paths in buildDeck read.
     */
    private static class ResultHolder {
        private ResultListener listener;

        public ResultHolder() {
        }

        public static ResultListener getListener(ResultHolder holder) {
            return holder.listener;
        }

        public static ResultListener setListener(ResultHolder holder, ResultListener listener) {
            holder.listener = listener;
            return listener;
        }
    }
}
