/*
 * Activity that runs a game session. It picks the sequence of games for the current word list,
 * moves between game fragments, records each answer, and chooses end screens. Startup runs
 * onCreate, then prepareGame, then loadGameList, which fills gameItems and calls openGameAt.
 * openNewFragment checks downloads and access, saves progress on the results screen and picks an
 * end screen through selectEndScreen. It then posts a GameLauncher, which commits through
 * commitGameFragment. Games report back through recordAnswer and onPageCompleted, and EventBus
 * GameEvents drive result handling and the keyboard. Answers collect in sessionResults for one
 * session and allResults across sessions; lists, positions and timers survive recreation through
 * the saved state.
 */
package com.norvotix.activities.baseGames;

import android.content.ComponentName;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.integrity.AnalyticsTracker;
import app.integrity.LocaleUtils;
import app.integrity.PlacementTest;

import events.ActionEvent;

import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.MediaPlayerService;
import com.norvotix.widgets.SmartEditText;
import com.google.firebase.perf.metrics.Trace;

import app.dashboard4.AccessChecker;
import com.norvotix.utils.BillingManager;
import app.dashboard4.DashboardController;
import app.dashboard4.DurationManager;
import app.dashboard4.GameListBuilder;
import app.dashboard4.ProgressTask;
import app.dashboard4.WordsLoaderTask;

import app.dialogs.ActionDialog;

import app.download.DownloadProgressFragment;

import app.endgame.InAppNotifications;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import events.DashboardEvent;

import app.favorites.FavoriteRepository;

import game.GameCallback;

import models.CycleRecord;
import app.events.GameEvent;
import models.GameItem;
import models.GameListParcel;
import models.GameWord;
import models.ResultItem;
import models.ResultListSerializable;
import models.WordListParcel;

import org.greenrobot.eventbus.ThreadMode;

import parsing.IdListParser;

import app.fragment.PlacementChoiceFragment;

import quiz.ChoiceGameFragment;
import app.game.quiz.FindImageFragment;
import quiz.MatchGameFragment;

import crash.CrashReporter;

import com.norvotix.R;

import model.SubtopicItem;
import model.TopicItem;
import dashdata.DashboardListData;

import tracing.PerformanceTracer;

import translate.TranslateChooseFragment;
import games.translatelisten.TranslateListenFragment;
import translate.TranslateMatchFragment;
import translate.TranslateOrderFragment;
import translate.TranslateQuizFragment;
import translate.TranslateSpeakFragment;
import translate.TranslateTypeFragment;

import app.wordgame.ChooseWordGameFragment;
import wordgames.ListGameFragment;
import wordgames.PhraseGameFragment;
import wordgames.VocabularyGameFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class wpActivity extends AbstractActivity implements GameCallback {

    /**
     * Set to true on restore and two seconds after each resume; nothing in this class sets it back
     * to false.
     */
    public boolean readyForInput;
    /**
     * Sum of the second and third ratios from computeRatioTriple. It is computed for game type 8
     * in onCreate and after a subtopic switch, and passed to the results screen.
     */
    public float subtopicProgress;
    public MediaBrowserCompat mediaBrowser;
    /**
     * Loader started by GameLauncher. It is cancelled before being replaced and in onDestroy.
     */
    public WordsLoaderTask wordsTask;
    public SmartEditText inputEditText;
    /**
     * Fragment last committed by commitGameFragment or the results branch, under the tag "game_" +
     * gameId, which onCreate uses to find it again.
     */
    public Fragment currentFragment2;
    public ProgressTask gameDataHelper;
    /**
     * Positions of the current topic and subtopic in topicListData. findNextUnfinished starts its
     * search here and moves them to the subtopic it picks.
     */
    public int topicPosition;
    public int subtopicPosition;
    public int subtopicRowPosition;
    /**
     * Topics come from the intent for game type 8 or from saved state. While this is null,
     * findNextUnfinished returns false and showCompletionDialog does nothing.
     */
    public ArrayList<TopicItem> topicListData;
    /**
     * Last retry or result dialog; onResume reshows it while the pause flag is set.
     */
    public ActionDialog resultDialog;
    public GameListBuilder gameListBuilder;
    /**
     * Games of the current session in play order. loadGameList replaces the list wholesale, and
     * openGameAt and openNewFragment index into it.
     */
    public ArrayList<GameItem> gameItems = new ArrayList<>();
    /**
     * Answers of the current session, at most one per circle, game and word. For circle games 216
     * and 312 the rule is one per circle and word. The list is cleared when a session ends.
     */
    public ArrayList<CycleRecord> sessionResults = new ArrayList<>();
    /**
     * Answers kept across sessions, one per circle, game and word. clearSessionResults removes the
     * current session's entries from it.
     */
    public ArrayList<CycleRecord> allResults = new ArrayList<>();
    /**
     * True while the retry dialog is open. It is saved and restored, so the dialog is shown again
     * after recreation or resume.
     */
    public boolean dialogPauseOpened = false;
    /**
     * Set once selectEndScreen picks the levels end screen 27, so that screen is offered at most
     * once; it is kept across recreation.
     */
    public boolean levelFrameOpened = false;
    /**
     * Accumulated foreground time in milliseconds. sessionStartTime marks the start of the current
     * foreground stretch and is 0 when none is open, so each stretch is added only once.
     */
    public long inAppDuration = 0L;
    public long sessionStartTime = 0L;
    /**
     * openNewFragment sets these when it detects the day's first play time or a goal crossing.
     * selectEndScreen consumes them and turns them off when it picks screen 30 or 31.
     */
    public boolean showStreak = false;
    public boolean showGoal = false;
    /**
     * Favorites counted at session start or at the last favorites end screen, against favorites
     * counted at the results screen. A positive difference leads to end screen 34.
     */
    public int curSesFavCount = 0;
    public int favoriteCount = 0;
    /**
     * Index of the word in play across all games, used for the progress bar; reset on the start
     * and results screens.
     */
    public int currentWpIndex = 0;
    /**
     * Save state: 0 not saved, 1 save queued, 2 save started. A save is only queued from 0, so
     * each results visit saves at most once.
     */
    public int progressSaveState = 0;

    public wpActivity() {
        LocaleUtils.applyConfiguration(new WeakReference<>(this));
        CrashReporter.getInstance().log("LocaleUtils", "LocaleUtils");
    }

    private void accumulateSessionTime() {
        // Adds the time since sessionStartTime and then zeroes the start, so a second call without
        // a new start adds nothing. Example: start 10,000 and now 70,000 add 60,000 ms.
        if (sessionStartTime > 0) {
            inAppDuration += AppUtils.getTrueTimeMillis() - sessionStartTime;
            sessionStartTime = 0;
        }
    }

    /**
     * A null or empty list gives 0, which prepareGame and handleGameEnd treat the same as a fully
     * finished list.
     */
    private int countUnfinishedWords() {
        int count = 0;
        if (listWordsIds != null && !listWordsIds.isEmpty()) {
            for (GameWord word : listWordsIds) {
                count += word.isCompleted() ? 0 : 1;
            }
        }
        return count;
    }

    public void updateProgress(int size, int index, boolean animate) {
        // Float division: index 3 of size 12 gives 0.25. A size of 0 gives NaN or infinity rather
        // than an exception.
        float progressPercent = (float) index / (float) size;

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append("size: ").append(size)
                .append(" index: ").append(index)
                .append(" progress: ").append(progressPercent);

        animateProgress(animate, progressPercent);

    }

    /**
     * Progress is measured against the word total of all games, so the bar spans the whole session
     * rather than one game.
     */
    public void advanceProgress(boolean animate) {
        currentWpIndex = currentWpIndex + 1;
        updateProgress(countGameWords(), currentWpIndex, animate);
    }

    /**
     * Scores one answer. The word's unlock costs give flower and bee amounts, with flowers forced
     * to 0 for game type 10. Game type 11 answers are also sent to PlacementTest, and the answer
     * is stored through addResult while the counters are refreshed.
     */
    public void recordAnswer(int appId, int indexGame, int circleId, int gameId, int wordId, String currentWord, int rightAnswer) {
        int[] costs = AppUtils.getUnlockCosts(wpActivity.this, appId, circleId, gameId, wordId, currentWord, rightAnswer);
        int flowerCost = (this.gameType == 10) ? 0 : costs[0];
        int beeCost = costs[1];

        if (this.gameType == 11) {
            PlacementTest.getInstance(this).markAnswer(appId, wordId, rightAnswer);
        }

        // A negative flower cost outside game type 11 refreshes notification 13.
        if (this.gameType != 11 && flowerCost < 0) {
            new InAppNotifications().refreshNotification13(wpActivity.this);
        }

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append(flowerCost).append(" ")
                .append(beeCost).append(" ")
                .append("indexGame:").append(indexGame)
                .append(" rAnswer: ").append(rightAnswer).append(" ")
                .append(circleId).append(" ")
                .append(gameId).append(" ")
                .append(wordId);

        // Both lists are recreated when null, because addResult reads them.
        if (sessionResults == null) {
            sessionResults = new ArrayList<>();
        }

        if (allResults == null) {
            allResults = new ArrayList<>();
        }

        // Games other than 201 and 301 always store a counted record and award both costs.
        if (gameId != 201 && gameId != 301) {
            CycleRecord record = new CycleRecord(
                    appId,
                    topicId,
                    subtopicId,
                    circleId,
                    gameId,
                    wordId,
                    currentWord,
                    rightAnswer,
                    true
            );

            addResult(record);
            addFlowers(flowerCost);
            addBeesIfAllowed(beeCost);
            refreshCounters(appId, gameId, true);

        } else if (indexGame == -2 && !hasCompletedGame(wordId)) {

            // Games 201 and 301 only award costs when indexGame is -2 and the word has no counted
            // record yet, so one word pays out once per session.
            addFlowers(flowerCost);
            addBeesIfAllowed(beeCost);

            refreshCounters(appId, gameId, true);

            CycleRecord record = new CycleRecord(
                    appId, topicId, subtopicId,
                    circleId, gameId, wordId,
                    currentWord, rightAnswer, true
            );
            addResult(record);

        } else if (hasAnswerWithResult(wordId, rightAnswer)) {
            // Otherwise an uncounted record is stored, unless hasAnswerWithResult is false. That
            // happens when rightAnswer is 1 or 2 and the word is already in the session.
            CycleRecord record = new CycleRecord(
                    appId, topicId, subtopicId,
                    circleId, gameId, wordId,
                    currentWord, rightAnswer, false
            );
            addResult(record);
        }
    }

    @Override
    public void reportResult(int appId, int gameId, int wordId, String currentWord, int rightAnswer) {

        // Only the bee cost is applied, through addBees rather than addBeesIfAllowed, and nothing
        // goes into the result lists. The circle id is the activity's own circleGameId.
        int[] costs = AppUtils.getUnlockCosts(
                wpActivity.this,
                appId,
                this.circleGameId,
                gameId,
                wordId,
                currentWord,
                rightAnswer
        );

        addBees(costs[1]);
        refreshCounters(appId, gameId, true);

    }

    @Override
    public void refresh() {
        releaseSound();
    }

    /**
     * Sums word counts over gameItems, so a word used in two games counts twice.
     */
    public final int countGameWords() {
        int total = 0;
        for (GameItem item : gameItems) {
            total += item.getWords().size();
        }

        return total;
    }

    /**
     * Maps an index to the next screen. A valid index opens that game. Index -1 with review type
     * 111, or game type 10, opens results screen 24 with app id -1. Any other out-of-range index
     * opens results for reviewAppId. Example: with three games, index 3 falls through to results.
     */
    public final void openGameAt(int index, boolean withAnimation) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append(index).append(" ")
                .append(withAnimation).append(" ")
                .append(gameItems.size());

        if (index == -1 && reviewType == 111) {
            openGame(-1, 24, -1, 1, true);
        } else if (gameItems != null && !gameItems.isEmpty() &&
                index >= 0 && index < gameItems.size()) {
            openGame(
                    gameItems.get(index).getAppId(),
                    gameItems.get(index).getGameId(),
                    index,
                    1,
                    withAnimation
            );
        } else if (gameType == 10) {
            openGame(-1, 24, -1, 1, true);
        } else {
            openGame(reviewAppId, 24, -1, 1, true);
        }
    }

    public final void hideKeyboardIfNeeded() {
        // Only acts in keyboard mode 1. HIDE_IMPLICIT_ONLY leaves open a keyboard the user opened
        // explicitly.
        if (gameInfo.getKeyboardMode() == 1) {
            View rootView = findViewById(android.R.id.content);
            if (rootView != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(rootView.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        }
    }

    /**
     * Chooses the first screen for the session by game type. Game type 8 loads words if none are
     * given. It then goes to the vocabulary list (201 for app 2, otherwise 301) when the first
     * ratio is not positive or no word is unfinished, and to start screen 23 otherwise. Game type
     * 9 shows 23 for special circles, 13 opens screen 36, and other types build the game list.
     */
    public final void prepareGame() {
        if ((listWordsIds == null || listWordsIds.isEmpty()) && gameType == 8) {
            listWordsIds = gameListBuilder.loadWords(reviewAppId);
        }
        setVocabularPlaying(false);
        setVocabularPaused(false);

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append(gameType).append(" ")
                .append(favoriteType).append(" ")
                .append(reviewAppId).append(" ")
                .append(reviewType);

        if (gameType == 8) {
            float[] stats = gameDataHelper.new SyncWorker().computeRatioTriple(reviewAppId, getTopicId(), getSubtopicId(), sectionName);

            stringBuilder = new StringBuilder();
            stringBuilder
                    .append(stats[0]).append(" ")
                    .append(stats[1]).append(" ")
                    .append(stats[2]).append(" ")
                    .append(getTopicId()).append(" ")
                    .append(getSubtopicId());

            if (stats[0] <= 0 || countUnfinishedWords() == 0) {
                gameId = reviewAppId == 2 ? 201 : 301;
                circleGameId = gameId;
                loadGameList(gameId, 0);
            } else {
                gameId = 23;
                showToolbar(reviewAppId, 23, getResources().getString(R.string.dashboard_subtop_menu_name), false);
                openGame(reviewAppId, gameId, -1, 1, true);
            }

        } else if (gameType == 9) {
            if (isSpecialCircle()) {
                gameId = 23;
                showToolbar(reviewAppId, 23, getResources().getString(R.string.dashboard_subtop_menu_name), false);
                openGame(reviewAppId, gameId, -1, 1, true);
            } else {
                loadGameList(gameId, 0);
            }
        } else if (gameType == 13) {
            openGame(reviewAppId, 36, -1, 1, true);
        } else {
            if (favoriteType == 11) {
                // Reads the first word, so favorite type 11 needs a non-empty listWordsIds; app 2
                // gives 201, any other app gives 301.
                gameId = listWordsIds.get(0).getAppId() == 2 ? 201 : 301;
                circleGameId = gameId;
            }
            loadGameList(gameId, 0);
        }
    }

    public final void bindMediaService() {
        // On connection, a MediaControllerCompat built from the service's session token is
        // installed for this activity. Suspension and failure are ignored, and onDestroy
        // disconnects the browser.
        mediaBrowser = new MediaBrowserCompat(
                this,
                new ComponentName(this, MediaPlayerService.class),
                new MediaBrowserCompat.ConnectionCallback() {
                    @Override
                    public void onConnected() {
                        try {
                            MediaControllerCompat mediaController =
                                    new MediaControllerCompat(wpActivity.this, mediaBrowser.getSessionToken());
                            MediaControllerCompat.setMediaController(wpActivity.this, mediaController);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onConnectionSuspended() {
                    }

                    @Override
                    public void onConnectionFailed() {
                    }
                },
                null
        );

        mediaBrowser.connect();
    }

    /**
     * True only when the list is non-empty and every word is completed; a null or empty list
     * counts as not done.
     */
    public final boolean isAllWordsDone() {
        if (listWordsIds != null && !listWordsIds.isEmpty()) {
            for (GameWord word : listWordsIds) {
                new StringBuilder()
                        .append(word.isCompleted())
                        .append(" ")
                ;
                if (!word.isCompleted()) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public final void showSoftKeyboard(SmartEditText editText) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append("showSoftKeyboard ")
                .append(editText == null).append(" ")
                .append(gameId);

        // Only acts for game ids accepted by AppUtils.isAlternateAlphabetId. A null argument
        // reuses the last stored field, as the retry dialog does, and the keyboard opens only if
        // the field takes focus.
        if (AppUtils.isAlternateAlphabetId(gameId)) {
            if (editText != null)
                inputEditText = editText;
            if (inputEditText != null)
                if (inputEditText.requestFocus()) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(inputEditText, InputMethodManager.SHOW_IMPLICIT);
                    }
                }
        }
    }

    public final void showPlacementResult() {
        logPlacementTestEnd(PlacementTest.getInstance(this).getDifficulty());

        // Topic 666 closes the activity with result 999. Otherwise the placement choice fragment
        // replaces the base container, and its splash argument is false in that branch.
        if (topicId == 666) {
            setResult(999);
            finishWithTransition();
        } else {
            Bundle args = new Bundle();
            args.putBoolean("splash", topicId == 666);

            Fragment placementFragment = new PlacementChoiceFragment();
            placementFragment.setArguments(args);

            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.baseContainer, placementFragment, "placement_result_fragment_tag")
                    .commit();
        }
    }

    public final boolean checkAccess(int gameId) {
        // Without a helper there is no access. Game types 8 and 9 check only reviewAppId, screen
        // 36 needs app 2, and every other screen needs both apps 2 and 3.
        if (gameHelper == null) {
            return false;
        } else {
            if (gameType == 8 || gameType == 9) {
                return gameHelper.hasAccess(reviewAppId, languageCode);
            }

            if (gameId == 36) {
                return gameHelper.hasAccess(2, languageCode);
            }

            return gameHelper.hasAccess(2, languageCode) && gameHelper.hasAccess(3, languageCode);
        }
    }

    /**
     * Shows an exit dialog whose positive button returns result 888 and closes the activity.
     */
    public void showExitDialog() {
        // Uses the no-connection strings. openNewFragment shows this dialog when the download
        // status for game type 10 is 2.
        ActionDialog dialog = new ActionDialog(wpActivity.this);
        dialog.setDismissable(true);
        dialog.setListener(new ActionDialog.ActionListener() {
            @Override
            public boolean onPositive() {
                setResult(888);
                finishWithTransition();
                return false;
            }

            @Override
            public boolean onNegative() {
                return false;
            }
        });
        dialog.showSimple(getString(R.string.no_internet_connection_title), getString(R.string.no_internet_connection_message),
                getString(R.string.cancel), getString(R.string.exit), false);
    }

    /**
     * Returns false when result is 1 or 2 and sessionResults already holds the word; in every
     * other case, result 0 included, it returns true. Example: with word 5 recorded, result 2
     * gives false and result 0 gives true.
     */
    public final boolean hasAnswerWithResult(int wordId, int result) {
        for (CycleRecord record : sessionResults) {
            boolean matchesResult = (result == 1 || result == 2);
            if (record.getWordId() == wordId && matchesResult) {
                return false;
            }
        }
        return true;
    }

    public final void clearSessionResults() {
        // Removes from allResults each record that matches a session record by circle, game and
        // word. It then empties the session and resets progressSaveState to 0, so a later results
        // screen saves again.
        if (sessionResults != null && !sessionResults.isEmpty()) {
            if (allResults != null && !allResults.isEmpty()) {
                // The loop runs backwards so remove(i) only shifts entries already visited.
                for (int i = allResults.size() - 1; i >= 0; i--) {
                    CycleRecord resultA = allResults.get(i);

                    for (CycleRecord resultB : sessionResults) {
                        boolean isCircleMatch = resultA.getCircleGameId() == resultB.getCircleGameId();
                        boolean isGameMatch = resultA.getGameId() == resultB.getGameId();
                        boolean isWordMatch = resultA.getWordId() == resultB.getWordId();

                        if (isCircleMatch && isGameMatch && isWordMatch) {
                            allResults.remove(i);
                            break;
                        }
                    }
                }
            }
        }

        if (sessionResults != null && !sessionResults.isEmpty()) {
            sessionResults.clear();
        }

        progressSaveState = 0;
    }

    /**
     * Both lists are first deduplicated by word id. Game type 8 returns them as they are.
     * Otherwise true returns the correct words that never appear among the wrong ones, and false
     * returns the deduplicated wrong list. Example: correct {1,2,2} and wrong {2,3} give {1} for
     * true and {2,3} for false.
     */
    public final ArrayList<ResultItem> diffWordLists(ArrayList<ResultItem> correct, ArrayList<ResultItem> wrong, boolean returnCommon) {
        ArrayList<ResultItem> result = new ArrayList<>();

        ArrayList<ResultItem> localCorrect = new ArrayList<>(uniqueResults(correct));
        ArrayList<ResultItem> localWrong = new ArrayList<>(uniqueResults(wrong));

        if (gameType == 8) {
            return returnCommon ? localCorrect : localWrong;
        }

        if (returnCommon) {
            for (int i = 0; i < localCorrect.size(); i++) {
                boolean isCommon = true;
                for (int j = 0; j < localWrong.size(); j++) {
                    if (localCorrect.get(i).getWordId() == localWrong.get(j).getWordId()) {
                        isCommon = false;
                        break;
                    }
                }
                if (isCommon) {
                    result.add(localCorrect.get(i));
                }
            }
        } else {
            result = localWrong;
        }

        return result;
    }

    /**
     * True when AppUtils does not exclude the screen and any bees or flowers remain.
     * handleResultCode then shows the retry dialog instead of ending the game.
     */
    public boolean hasRewardsFor(int screenId) {
        return AppUtils.isNotExcludedId(screenId) && (getBees() > 0 || getFlowers() > 0);
    }

    /**
     * Searches from topicPosition onward for a subtopic whose learned plus reviewed ratio is below
     * 1.0, loading subtopics through DashboardController on the way. Subtopic id -146 is always
     * skipped. On a hit, the topic and subtopic ids, titles and positions move to it and true is
     * returned.
     */
    public final boolean findNextUnfinished(int appId) {
        if (topicListData == null || topicListData.isEmpty()) {
            return false;
        }

        DashboardController controller = new DashboardController(wpActivity.this, languageCode);
        boolean nextFound = false;

        for (int i = topicPosition; i < topicListData.size(); i++) {
            TopicItem currentTopic = topicListData.get(i);

            ArrayList<SubtopicItem> subtopics = controller.loadSubtopics(
                    wpActivity.this,
                    currentTopic,
                    currentTopic.getId(),
                    appId,
                    sectionName,
                    false
            );
            currentTopic.setSubtopics(subtopics);

            if (currentTopic.getSubtopics() != null) {
                // Later topics are searched from their first subtopic; the current topic starts at
                // subtopicPosition.
                int startIndex = (i == topicPosition) ? subtopicPosition : 0;
                boolean markAsNext = false;

                for (int j = startIndex; j < currentTopic.getSubtopics().size(); j++) {
                    SubtopicItem currentSubtopic = currentTopic.getSubtopics().get(j);

                    if (currentSubtopic.getId() == -146) {
                        continue;
                    }

                    // In the current topic, candidates begin only after the entry whose id equals
                    // subtopicId. Example: the current id 40 at position 2 is skipped, and
                    // position 3 is the first candidate.
                    if (i == topicPosition) {
                        if (currentSubtopic.getId() == subtopicId) {
                            markAsNext = true;
                            continue;
                        }

                        if (!markAsNext) {
                            continue;
                        }

                        // The two ratios are added, so 0.6 learned plus 0.4 reviewed reaches 1.0
                        // and counts as finished.
                        float progress = currentSubtopic.getProgress().getLearnedRatio() + currentSubtopic.getProgress().getReviewedRatio();

                        new StringBuilder()
                                .append("1. ")
                                .append(currentTopic.getTitle())
                                .append(" ")
                                .append(currentSubtopic.getTitle())
                                .append(" ")
                                .append(progress)
                                .append(" ")
                                .append(currentSubtopic.getProgress().getReviewedRatio());

                        if (progress < 1.0f) {
                            topicId = currentTopic.getId();
                            subtopicId = currentSubtopic.getId();
                            topicTitle = currentTopic.getTitle();
                            subtopicTitle = currentSubtopic.getTitle();

                            topicPosition = i;
                            subtopicPosition = j;
                            subtopicRowPosition = j;
                            nextFound = true;
                            break;
                        }

                    } else {
                        float progress = currentSubtopic.getProgress().getLearnedRatio() + currentSubtopic.getProgress().getReviewedRatio();

                        new StringBuilder()
                                .append("2. ")
                                .append(currentTopic.getTitle())
                                .append(" ")
                                .append(currentSubtopic.getTitle())
                                .append(" ")
                                .append(progress)
                                .append(" ")
                                .append(currentSubtopic.getProgress().getReviewedRatio());

                        if (progress < 1.0f) {
                            topicId = currentTopic.getId();
                            subtopicId = currentSubtopic.getId();
                            topicTitle = currentTopic.getTitle();
                            subtopicTitle = currentSubtopic.getTitle();

                            topicPosition = i;
                            subtopicPosition = j;
                            subtopicRowPosition = j;
                            nextFound = true;
                            break;
                        }
                    }
                }
            }

            if (nextFound) {
                break;
            }
        }

        // With nothing left, the search wraps to the first subtopic of the first topic, loading
        // its subtopics if needed, and false is returned.
        if (!nextFound) {
            topicPosition = 0;
            subtopicPosition = 0;
            subtopicRowPosition = 0;

            if (topicListData.get(0).getSubtopics() == null || topicListData.get(0).getSubtopics().isEmpty()) {
                ArrayList<SubtopicItem> subtopics = controller.loadSubtopics(
                        wpActivity.this,
                        topicListData.get(0),
                        topicListData.get(0).getId(),
                        appId,
                        sectionName,
                        false
                );
                topicListData.get(0).setSubtopics(subtopics);
            }

            topicId = topicListData.get(0).getId();
            // get(0) requires the first topic to have at least one subtopic.
            subtopicId = topicListData.get(0).getSubtopics().get(0).getId();
            topicTitle = topicListData.get(0).getTitle();
            subtopicTitle = topicListData.get(0).getSubtopics().get(0).getTitle();
        }

        // colorTheme is recomputed from the chosen topic whether or not a next subtopic was found.
        colorTheme = AppUtils.getLevelPosition(wpActivity.this, appLanguageId, reviewAppId, topicId);

        new AnalyticsTracker().logEvent(
                this,
                (appId == 2) ? "words_vocabulary_game" : "phrases_vocabulary_game"
        );

        return nextFound;
    }

    /**
     * Rebuilds gameItems for a screen, then opens the first game or a fallback screen.
     */
    public void loadGameList(int screenId, int sourceType) {

        gameItems = new ArrayList<>();

        // Game type 8 and special circles use the special builder for screens 216 and 312 and the
        // normal builder otherwise.
        if (gameType == 8 || isSpecialCircle()) {
            if (screenId == 216 || screenId == 312) {
                gameItems = gameListBuilder.buildSpecialGames(reviewAppId, listWordsIds, true);
            } else {
                gameItems = gameListBuilder.buildGames(reviewAppId, listWordsIds, circleGameId, screenId, true);
                new StringBuilder().append(listWordsIds == null || listWordsIds.isEmpty()).append(" ").append(gameItems.size());
            }
        } else if (gameType == 9) {
            // Circle games set circleGameId from the first game's id; an empty list opens start
            // screen 23.
            gameItems = gameListBuilder.buildCircleGames(reviewAppId, listWordsIds, reviewType);
            if (!gameItems.isEmpty()) {
                new StringBuilder()
                        .append("CircleGameID: ").append(circleGameId).append(" ")
                        .append(gameItems.get(0).getGameId());
                circleGameId = gameItems.get(0).getGameId();
            } else {
                openGame(reviewAppId, 23, -1, 1, true);
            }
        } else {
            // Favorite type 11 builds vocabulary games under circle 201 for app 2 or 301
            // otherwise; other types rebuild from the saved progress ids.
            if (favoriteType == 11) {

                int circleId;
                if (reviewAppId == 2) {
                    circleId = 201;
                } else {
                    circleId = 301;
                }

                circleGameId = circleId;

                gameItems = gameListBuilder.buildGames(reviewAppId, listWordsIds, circleId, screenId, true);
            } else {
                gameItems = gameListBuilder.buildSavedGames(listWordsIds, circleGameId, getSavedProgressIds());
            }
        }

        // An empty list with every word done reloads with vocabulary screen 201 or 301, chosen by
        // reviewAppId. Screen 23 never takes that path and opens the passed screen without a game
        // index.
        if (gameItems != null && !gameItems.isEmpty()) {
            openGameAt(0, true);
        } else if (isAllWordsDone() && screenId != 23) {
            int circleId = reviewAppId == 2 ? 201 : 301;
            loadGameList(circleId, sourceType);
        } else {
            openGame(reviewAppId, screenId, -1, sourceType, true);
        }
    }

    public int getLanguage() {
        return reviewAppId;
    }

    public int getCircleGameId() {
        return circleGameId;
    }

    public int getColorTheme() {
        return colorTheme;
    }

    /**
     * Parses the id list saved in preferences for favoriteTable.
     */
    public final int[] getSavedProgressIds() {
        return IdListParser.parseIds(
                AppPreferences.getSavedProgress(this, favoriteTable)
        );
    }

    public int getGameId() {
        return gameId;
    }

    public int getGameType() {
        return gameType;
    }

    public ArrayList<CycleRecord> getAllResults() {
        return allResults;
    }

    public long getInAppDuration() {
        return inAppDuration;
    }

    public int getAppId() {
        return languageCode;
    }

    public int getLevelId() {
        return appLanguageId;
    }

    /**
     * Picks the screen shown after a finished game in place of the plain result screen.
     */
    public final int selectEndScreen(int appId, int screenId) {
        // Levels screen 27 is only considered for results screen 24. The conditions are: not game
        // type 13, not unlocked, preference "ch" at 0, and the levels frame not yet shown.
        if (gameType != 13 && !unlocked && AppPreferences.getInt(wpActivity.this, 0, "ch") == 0
                && screenId == 24 && !levelFrameOpened) {
            if ((circleGameId == 201 || circleGameId == 301) && AppPreferences.isPremiumOfferEnabled(this)) {
                // The first eligible vocabulary end only increments the counter. From the second
                // one on, 27 is chosen when level progress is positive.
                if (AppPreferences.getCounter(wpActivity.this, "vocabulary_end_game_premium") > 0) {
                    if (AppUtils.getLevelProgress(wpActivity.this, appId, languageCode, sectionName) > 0) {
                        levelFrameOpened = true;
                        screenId = 27;
                    }
                } else {
                    AppPreferences.incrementCounter(wpActivity.this, "vocabulary_end_game_premium");
                }
            }
        }

        // Each later rule needs screenId still at 24, so the first match wins in this order: 27,
        // goal 31, streak 30, spaced repetition 32, favorites 34, then score 28.
        if (screenId == 24 && showGoal) {
            showGoal = false;
            screenId = 31;
        }

        if (screenId == 24 && showStreak && !handsFreeMode) {
            showStreak = false;
            screenId = 30;
        }

        if (screenId == 24 && !handsFreeMode && AppPreferences.isSpacedRepeatEnabled(this)
                && AppPreferences.isSpacedRepeatOfferEnabled(this) && AppUtils.getSpacedRepeatCount(this) != 0
                && AppUtils.isAccountActive(this)) {
            screenId = 32;
        }

        new StringBuilder()
                .append(circleGameId).append(" ")
                .append(screenId).append(" ")
                .append(AppPreferences.isFavoritesOfferEnabled(wpActivity.this));

        if (screenId == 24) {
            if ((circleGameId == 201 || circleGameId == 301)
                    && AppPreferences.isFavoritesOfferEnabled(wpActivity.this) && AppUtils.isAccountActive(wpActivity.this)
                    && BillingManager.getInstance(wpActivity.this).isPurchased(AppUtils.getCurrentLanguageId(wpActivity.this))) {
                // Favorites among listWordsIds are counted afresh each time. Example: 3 at session
                // start and 5 now give screen 34, unless hands-free mode is on.
                favoriteCount = 0;
                FavoriteRepository repo = new FavoriteRepository(
                        wpActivity.this,
                        AppUtils.getCurrentLanguageId(wpActivity.this)
                );
                for (GameWord word : listWordsIds) {
                    if (repo.isFavorite(wpActivity.this, appId, word.getWordId())) {
                        favoriteCount++;
                    }
                }

                new StringBuilder()
                        .append(curSesFavCount).append(" ")
                        .append(favoriteCount);

                if (!handsFreeMode && (favoriteCount - curSesFavCount) > 0) {
                    screenId = 34;
                }
            }
        }

        // Score screen 28 needs game type 8, flowers left and AppUtils.shouldShowScore agreeing
        // for the first tracked score.
        return screenId == 24 && localFlowers > 0 && gameType == 8
                && AppUtils.shouldShowScore(wpActivity.this, unlocked, tracker.getScores(wpActivity.this)[0]) ? 28 : screenId;
    }

    public boolean isFinishRequested() {
        return unlocked;
    }

    /**
     * True when the session was opened over another screen of the app (the dashboard), so closing
     * it returns there; false when it is the task's root (opened from a notification).
     */
    public boolean canReturnToHome() {
        return !isTaskRoot();
    }

    public int getSubtopicId() {
        return subtopicId;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getLanguageTag() {
        return sectionName;
    }

    @Override
    public Integer getAccessLevel(int appCode) {
        // State 5 becomes 4 with premium or a purchase, otherwise 3. State 3 becomes 0 with
        // premium or a purchase, and other states pass through. Example: 3 with purchase state 1
        // gives 0.
        int level = AppUtils.getGameAccessState(this, appCode, languageCode);

        if (level == 5) {
            if (gameInfo.getPremiumState() == 1 || gameInfo.getPurchaseState(wpActivity.this) == 1) {
                level = 4;
            } else {
                level = 3;
            }
        } else if (level == 3) {
            if (gameInfo.getPremiumState() == 1 || gameInfo.getPurchaseState(wpActivity.this) == 1) {
                level = 0;
            }
        }

        return level;
    }

    /**
     * Turns session records into display items with translation and transliteration. Outside game
     * type 9, only records of the current topic and subtopic are used. correct selects answers 1
     * or 2, otherwise answer 0; other answers appear in neither list.
     */
    public final ArrayList<ResultItem> buildResultItems(boolean correct) {
        ArrayList<ResultItem> results = new ArrayList<>();

        if (sessionResults != null && !sessionResults.isEmpty()) {
            for (CycleRecord record : sessionResults) {
                boolean isReviewGame = gameType == 9;
                boolean isMatchingPair = topicId == record.getTopicId() && subtopicId == record.getSubtopicId();

                if (!isReviewGame && !isMatchingPair) {
                    continue;
                }

                if (correct) {
                    boolean hasPositiveResponse = record.getAnswer() == 1 || record.getAnswer() == 2;

                    if (!hasPositiveResponse) {
                        continue;
                    }
                } else {
                    boolean hasNoResponse = record.getAnswer() == 0;
                    if (!hasNoResponse) {
                        continue;
                    }
                }

                String translation = AppUtils.getLocalizedText(
                        this,
                        record.getAppId(),
                        appLanguageId,
                        record.getWordId()
                );

                String transliteration = AppUtils.getTransliteration(
                        this,
                        languageCode,
                        record.getAppId(),
                        record.getWordId()
                );

                ResultItem resultItem = new ResultItem(
                        record.getWordId(),
                        record.getWord(),
                        translation,
                        transliteration
                );

                results.add(resultItem);
            }
        }

        return results;
    }

    /**
     * True if any session record for the word is counted. recordAnswer uses this to pay games 201
     * and 301 once per word.
     */
    public final boolean hasCompletedGame(int wordId) {
        for (CycleRecord record : sessionResults) {
            new StringBuilder()
                    .append(record.getWord())
                    .append(" ")
                    .append(record.isCounted())
            ;
            if (record.getWordId() == wordId) {
                if (record.isCounted()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Adds the record to allResults unless one with the same circle, game and word already exists.
     */
    public final void addResult(CycleRecord newRecord) {
        if (allResults.isEmpty()) {
            allResults.add(newRecord);
        } else {
            boolean found = false;
            for (int i = 0; i < allResults.size(); i++) {
                boolean sameCircle = allResults.get(i).getCircleGameId() == newRecord.getCircleGameId();
                boolean sameGame = allResults.get(i).getGameId() == newRecord.getGameId();
                boolean sameWordId = allResults.get(i).getWordId() == newRecord.getWordId();
                if (sameCircle && sameGame && sameWordId) {
                    found = true;
                }
            }
            if (!found) {
                allResults.add(newRecord);
            }
        }

        // Session entries follow the same rule, except that circle games 216 and 312 ignore the
        // game id. Example: in circle 216, word 9 answered in game 202 and then in 212 is stored
        // once, from 202.
        if (!sessionResults.isEmpty()) {
            boolean found = false;
            for (int i = 0; i < sessionResults.size(); i++) {
                if (circleGameId == 216 || circleGameId == 312) {
                    boolean sameCircle = sessionResults.get(i).getCircleGameId() == newRecord.getCircleGameId();
                    boolean sameWordId = sessionResults.get(i).getWordId() == newRecord.getWordId();
                    if (sameCircle && sameWordId) {
                        found = true;
                    }
                } else {
                    boolean sameCircle = sessionResults.get(i).getCircleGameId() == newRecord.getCircleGameId();
                    boolean sameGame = sessionResults.get(i).getGameId() == newRecord.getGameId();
                    boolean sameWordId = sessionResults.get(i).getWordId() == newRecord.getWordId();
                    if (sameCircle && sameGame && sameWordId) {
                        found = true;
                    }
                }
            }
            new StringBuilder()
                    .append(found)
                    .append(" ")
                    .append(newRecord.getWord());
            if (!found) {
                sessionResults.add(newRecord);
            }
        } else {
            newRecord.getWord();
            sessionResults.add(newRecord);
        }
    }

    /**
     * Game type 9 with review type 3 or 6. These sessions follow the non-circle paths in
     * loadGameList and commitGameFragment and return to the start screen in handleGameEnd.
     */
    public boolean isSpecialCircle() {
        return gameType == 9 && (reviewType == 3 || reviewType == 6);
    }

    public void selectCircleGame(int circleGameId, int index) {
        this.circleGameId = circleGameId;

        new StringBuilder().append("onCircleGameSelected: ").append(this.circleGameId);

        loadGameList(circleGameId, index);
    }

    /**
     * Game type 11 asks PlacementTest for the next game or shows the result. Other types move to
     * the next index, and a past-the-end index becomes -1 so openGameAt shows results. Example:
     * with 4 games, index 3 gives -1.
     */
    public void onPageCompleted(int appId, int index, ArrayList wrongList, ArrayList correctList, boolean withAnimation) {
        if (gameType == 11) {
            if (PlacementTest.getInstance(wpActivity.this).hasNextGame()) {
                openGameByType();
            } else {
                AppPreferences.setPlacementLanguage(wpActivity.this, AppUtils.getCurrentLanguageId(wpActivity.this));
                showPlacementResult();
            }
        } else {
            int nextIndex = index >= gameItems.size() - 1 ? -1 : index + 1;
            openGameAt(nextIndex, withAnimation);
        }
    }

    public void openGameList(int screenId, int sourceType) {
        loadGameList(screenId, sourceType);
    }

    /**
     * Only screen 37 uses the given bundle; any other id reloads the game list for start screen
     * 23.
     */
    public void openFragmentWithBundle(int screenId, int sourceType, Bundle args) {

        if (screenId == 37) {
            openNewFragment(-1, screenId, -1, 1, true, args);
        } else {
            loadGameList(23, sourceType);
        }
    }

    public void openGame(int appId, int screenId, int gameIndex, int direction, boolean animate) {
        openNewFragment(appId, screenId, gameIndex, direction, animate, new Bundle());
    }

    /**
     * Central navigation step. It sets slide animations and may divert to a download screen. It
     * fills game arguments and diverts again when access is missing. On the results screen it
     * saves progress and updates play time, then picks an end screen and posts a GameLauncher with
     * the uncommitted transaction.
     */
    public void openNewFragment(int appId, int screenId, int gameIndex, int direction, boolean animate, Bundle extras) {
        // Nothing starts once the activity is finishing.
        if (isFinishing()) return;

        StringBuilder logBuilder = new StringBuilder();
        logBuilder
                .append(appId).append(" ")
                .append(circleGameId).append(" ")
                .append("openNewFragment: ").append(screenId);

        StringBuilder detailBuilder = new StringBuilder();
        detailBuilder
                .append(gameType).append(" ")
                .append(screenId).append(" ")
                .append(gameIndex).append(" ")
                .append(direction).append(" ")
                .append(showStreak).append(" ")
                .append(showGoal);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

        // Direction 1 slides forward and any other direction slides backward, both mirrored for
        // right-to-left layouts. Moving forward to start screen 23 has no animation.
        if (animate) {
            if (direction == 1) {
                if (screenId != 23) {
                    fragmentTransaction.setCustomAnimations(AppUtils.isRtl(this) ? R.anim.enter_backward : R.anim.enter_forward,
                            AppUtils.isRtl(this) ? R.anim.exit_backward : R.anim.exit_forward);
                }
            } else {
                fragmentTransaction.setCustomAnimations(AppUtils.isRtl(this) ? R.anim.enter_forward : R.anim.enter_backward,
                        AppUtils.isRtl(this) ? R.anim.exit_forward : R.anim.exit_backward);
            }
        }

        if (gameType == 10) {
            int langId = AppUtils.getCurrentLanguageId(wpActivity.this);
            ArrayList wordIdList = AppUtils.toWordIdList(listWordsIds);
            int status = AppUtils.getDownloadStatus(wpActivity.this, langId, wordIdList);

            StringBuilder statusBuilder = new StringBuilder();
            statusBuilder.append(status).append(" ");

            // Status 1 or 3 shows the download screen with fourth argument 1 and stops. Status 2
            // shows the exit dialog and stops. Any other status continues.
            switch (status) {
                case 1:
                case 3:
                    if (AppPreferences.isDownloadPending(wpActivity.this)) {
                        AppPreferences.setDownloadPending(wpActivity.this, false);
                    }
                    showToolbar(appId, 100, getResources().getString(R.string.download_toolbar_title), true);
                    extras.putInt("resource_arg_1", appId);
                    extras.putInt("resource_arg_2", screenId);
                    extras.putInt("resource_arg_3", direction);
                    extras.putInt("resource_arg_4", 1);
                    extras.putInt("resource_arg_5", langId);

                    DownloadProgressFragment downloadFragment = new DownloadProgressFragment();
                    downloadFragment.setItemList(wordIdList);
                    commitGameFragment(appId, fragmentTransaction, downloadFragment, extras, screenId, Boolean.FALSE);
                    return;

                case 2:
                    if (AppPreferences.isDownloadPending(wpActivity.this)) {
                        AppPreferences.setDownloadPending(wpActivity.this, false);
                    }
                    showExitDialog();
                    return;
            }
        }

        // Review type 111 checks resources in the placement language, game type 9 in the current
        // language; status 1 or 3 diverts with fourth argument 3.
        if (reviewType == 111 || gameType == 9) {
            int langKey = reviewType == 111 ? AppUtils.getPlacementLanguageId(wpActivity.this) : AppUtils.getCurrentLanguageId(wpActivity.this);
            ArrayList missingData = AppUtils.toWordIdList(listWordsIds);
            int downloadStatus = AppUtils.getResourceStatus(wpActivity.this, appId, langKey, missingData);

            if (downloadStatus == 1 || downloadStatus == 3) {
                showToolbar(appId, 100, getResources().getString(R.string.download_toolbar_title), true);
                extras.putInt("resource_arg_1", appId);
                extras.putInt("resource_arg_2", screenId);
                extras.putInt("resource_arg_3", direction);
                extras.putInt("resource_arg_4", 3);
                extras.putInt("resource_arg_5", langKey);

                DownloadProgressFragment downloadFragment = new DownloadProgressFragment();
                downloadFragment.setItemList(missingData);
                commitGameFragment(appId, fragmentTransaction, downloadFragment, extras, screenId, Boolean.FALSE);
                return;
            }
        }

        // With a game index the arguments describe that game, and nextGameID is 0 after the last
        // one. Example: index 2 of 3 games gives 0.
        if (gameIndex > -1) {
            int nextIndex = gameIndex + 1;

            extras.putInt("nextGameID", nextIndex < gameItems.size() ? gameItems.get(nextIndex).getGameId() : 0);
            extras.putInt("indexGame", gameIndex);
            extras.putString("TitleGame", gameItems.get(gameIndex).getTitle());
            extras.putInt("CircleGameID", gameItems.get(gameIndex).getCircleGameId());
            extras.putParcelable("ListWords", new WordListParcel(gameItems.get(gameIndex).getWords()));

            // The toolbar animates only when the screen differs from the current gameId; the call
            // reads the first word of listWordsIds.
            boolean withAnimation = this.gameId != screenId;

            showToolbarDelayed(
                    appId,
                    screenId,
                    gameItems.get(gameIndex).getTitle(),
                    withAnimation,
                    listWordsIds.get(0).getWordId()
            );
        } else {
            // Without an index the whole word list is passed at index 0 with the current circle
            // id.
            extras.putInt("indexGame", 0);
            extras.putInt("CircleGameID", circleGameId);
            extras.putParcelable("ListWords", new WordListParcel(listWordsIds));
        }

        // Start screen 23 never needs access. Review types 111 and 36 continue even without
        // access.
        boolean blockAccess = (screenId != 23 && !checkAccess(screenId));

        if (blockAccess && reviewType != 111 && reviewType != 36) {
            showToolbar(appId, 100, getResources().getString(R.string.download_toolbar_title), true);
            extras.putInt("resource_arg_1", appId);
            extras.putInt("resource_arg_2", screenId);
            extras.putInt("resource_arg_3", direction);

            commitGameFragment(appId, fragmentTransaction, new DownloadProgressFragment(), extras, screenId, Boolean.FALSE);
            return;
        }

        if (!AppUtils.isDemoMode()) {
            if (screenId == 24) {
                // A save starts only when none is queued, results exist and review type is not 8.
                // The task gets a copy of sessionResults because GameLauncher clears the list
                // right after.
                if (progressSaveState == 0 && sessionResults != null && !sessionResults.isEmpty()
                        && reviewType != 8 && !AppUtils.isDemoMode()) {
                    progressSaveState = 1;

                    ProgressTask saveTask = new ProgressTask(
                            wpActivity.this,
                            languageCode,
                            new ArrayList<>(sessionResults),
                            gameType,
                            favoriteParent,
                            favoriteTable
                    );
                    saveTask.setListener(new ProgressTask.ProgressListener() {
                        @Override
                        public void onStart() {
                            if (AppUtils.isDebugEnabled(wpActivity.this)) {
                                Toast.makeText(wpActivity.this, "Progress saved!", Toast.LENGTH_SHORT).show();
                            }
                            // Moves 1 to 2 only if no reset happened in between; a reset to 0 is
                            // kept.
                            if (progressSaveState == 1) {
                                progressSaveState = 2;
                            }
                        }

                        @Override
                        public void onProgress(int progress) {}
                    });

                    saveTask.execute();
                }

                // Play time is folded into the day's stored duration only when neither flag is
                // pending. Streak shows when today's stored duration was 0. Goal shows when the
                // total crosses the daily target in this step.
                if (!showStreak && !showGoal) {
                    accumulateSessionTime();
                    long today = AppUtils.getCurrentDay();
                    DurationManager durationManager = new DurationManager();
                    long storedDuration = durationManager.getDuration(wpActivity.this, languageCode, today);

                    if (storedDuration == 0 && AppPreferences.isStreakEnabled(this)) {
                        showStreak = true;
                    }

                    long total = storedDuration + getInAppDuration();
                    // Example: a 10 minute goal is 600,000 ms; a stored 500,000 plus 200,000
                    // in-app crosses it, so showGoal turns on.
                    long targetTime = gameInfo.getDailyGoalMinutes(wpActivity.this) * 60000L;

                    if (!showGoal && AppPreferences.isGoalEnabled(this) && storedDuration < targetTime && total >= targetTime) {
                        showGoal = true;
                    }

                    // After storing, the timer restarts from now so the same time is not added
                    // twice.
                    if (getInAppDuration() > 0) {
                        durationManager.addDuration(wpActivity.this, languageCode, getInAppDuration());
                        resetInAppTimer();
                    }
                }
            }

            extras.putInt("gameType", gameType);
            extras.putBoolean("showStreak", showStreak);
            extras.putBoolean("showGoal", showGoal);

            // Game type 13 keeps its screen id; other types may be redirected by selectEndScreen.
            if (gameType != 13) {
                screenId = selectEndScreen(appId, screenId);
            }
        }

        // A screen id of -1 posts nothing and leaves the transaction uncommitted.
        if (screenId != -1) {
            postGameLaunch(appId, screenId, fragmentTransaction, extras, direction, gameIndex);
        }
    }

    /**
     * runOnUiThread runs the launcher at once when already on the UI thread and posts it
     * otherwise.
     */
    public final void postGameLaunch(int appId, int screenId, FragmentTransaction fragmentTransaction, Bundle extras, int direction, int gameIndex) {
        this.runOnUiThread(new GameLauncher(
                this,
                screenId,
                appId,
                extras,
                direction,
                fragmentTransaction,
                gameIndex
        ));
    }

    /**
     * Commits only when the activity is not finishing, the fragment is not added and a transaction
     * is given. It records the fragment and gameId, and sets circleGameId always for plain game
     * type 9 and only for game type 10 otherwise. It posts GameEvent(3) for games outside the
     * alternate alphabet check, and with openList it updates the bees counter.
     */
    public final void commitGameFragment(int appId, FragmentTransaction fragmentTransaction, Fragment fragment, Bundle args, int gameId, Boolean openList) {

        if (!isFinishing()) {
            if (!fragment.isAdded()) {
                if (fragmentTransaction != null) {
                    currentFragment2 = fragment;
                    currentFragment2.setArguments(args);

                    this.gameId = gameId;

                    if (gameType != 9 || isSpecialCircle()) {
                        if (gameType == 10) {
                            circleGameId = gameId;
                        }
                    } else {
                        circleGameId = gameId;
                    }

                    // commitAllowingStateLoss lets the commit run after state is saved; the change
                    // is then lost if the activity is recreated.
                    fragmentTransaction.replace(R.id.baseContainer, currentFragment2, "game_" + this.gameId).commitAllowingStateLoss();

                    if (!AppUtils.isAlternateAlphabetId(gameId)) {
                        EventBus.getDefault().post(new GameEvent(3));
                    }

                    if (openList) {
                        int wordId = 0;
                        if (listWordsIds != null && !listWordsIds.isEmpty()) {
                            wordId = listWordsIds.get(0).getWordId();
                        }
                        String word = "";
                        if (listWordsIds != null && !listWordsIds.isEmpty()) {
                            word = AppUtils.getTranslation2(wpActivity.this, appId, listWordsIds.get(0).getWordId());
                        }
                        // The word counts as unlocked when its flower cost for a right answer is
                        // zero or less. With no words, wordId stays 0 and the result is false.
                        boolean unlockedWord = wordId != 0 && AppUtils.getUnlockCosts(wpActivity.this, appId, this.circleGameId, gameId, wordId, word, 1)[0] <= 0;

                        // Circle games 216 and 312 report under the circle id instead of the game
                        // id.
                        int effectiveGameId = this.circleGameId != 216 && this.circleGameId != 312 ? this.gameId : this.circleGameId;

                        updateBeesCounter(appId, effectiveGameId, false, unlockedWord);
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        Trace trace = PerformanceTracer.startTrace("wpActivity");
        super.onCreate(savedInstanceState);

        // The builder and helper are created after super.onCreate and capture gameType,
        // languageCode, topic and subtopic as they are at that point.
        gameListBuilder = new GameListBuilder(this, gameType, languageCode, appLanguageId, sectionName, topicId, subtopicId, gameInfo);

        gameDataHelper = new ProgressTask(this, languageCode);
        if (gameType == 8) {
            float[] stats = gameDataHelper.new SyncWorker().computeRatioTriple(reviewAppId, topicId, subtopicId, sectionName);
            subtopicProgress = stats[1] + stats[2];
        }

        // The game counter for reviewAppId is reset on every create, restore included.
        AppPreferences.setGameCounter(this, reviewAppId, 0);

        if (savedInstanceState != null) {
            GameListParcel listParcel = savedInstanceState.getParcelable("listGames");
            if (listParcel != null) {
                gameItems = listParcel.getList();
            }
            ResultListSerializable sessionWrapper = (ResultListSerializable) savedInstanceState.getSerializable("gameResultSessionList");
            if (sessionWrapper != null) {
                sessionResults = sessionWrapper.getList();
            }
            ResultListSerializable allWrapper = (ResultListSerializable) savedInstanceState.getSerializable("gameResultAllList");
            if (allWrapper != null) {
                allResults = allWrapper.getList();
            }

            topicPosition = savedInstanceState.getInt("topicPosition");
            subtopicPosition = savedInstanceState.getInt("subtopicPosition");
            subtopicRowPosition = savedInstanceState.getInt("subtopicRowPosition");
            DashboardListData topicParcel = savedInstanceState.getParcelable("wpDashboardListData");
            if (topicParcel != null) {
                topicListData = topicParcel.getList();
            }

            levelFrameOpened = savedInstanceState.getBoolean("levFrOpened", false);
            gameId = savedInstanceState.getInt("GameID");
            dialogPauseOpened = savedInstanceState.getBoolean("dialogPauseOpened");
            inAppDuration = savedInstanceState.getLong("inAppDuration", 0);

            FragmentManager fragmentManager = getSupportFragmentManager();
            currentFragment2 = fragmentManager.findFragmentByTag("game_" + gameId);

            showStreak = savedInstanceState.getBoolean("showStreak", false);
            showGoal = savedInstanceState.getBoolean("showGoal", showGoal);
            curSesFavCount = savedInstanceState.getInt("curSesFavCount", 0);

            currentWpIndex = savedInstanceState.getInt("currentWpIndex", 0);
            progressSaveState = savedInstanceState.getInt("progressSaveState", 0);
            // After a restore, input is allowed at once rather than after onResume's delay.
            readyForInput = true;

            WordListParcel wordListParcel = savedInstanceState.getParcelable("listWordsID");
            if (wordListParcel != null) {
                listWordsIds = wordListParcel.getList();
            }

            // The fragment found under the saved tag is replaced back into the base container.
            if (currentFragment2 != null) {
                fragmentManager.beginTransaction().replace(R.id.baseContainer, currentFragment2, "game_" + gameId).commit();
            }

        } else {
            if (gameType == 11) {
                if (AppUtils.needsPlacementDownload(this)) {
                    showToolbar(2, 100, getResources().getString(R.string.download_toolbar_title), true);

                    // Download arguments for game type 11: app 2, screen 201, direction 1, fourth
                    // argument 2 and the placement language, with no item list.
                    Bundle downloadArgs = new Bundle();
                    downloadArgs.putInt("resource_arg_1", 2);
                    downloadArgs.putInt("resource_arg_2", 201);
                    downloadArgs.putInt("resource_arg_3", 1);
                    downloadArgs.putInt("resource_arg_4", 2);
                    downloadArgs.putInt("resource_arg_5", AppUtils.getPlacementLanguageId(this));

                    DownloadProgressFragment downloadFragment = new DownloadProgressFragment();
                    downloadFragment.setItemList(null);

                    commitGameFragment(
                            0,
                            getSupportFragmentManager().beginTransaction(),
                            downloadFragment,
                            downloadArgs,
                            0,
                            Boolean.FALSE
                    );
                } else {
                    openGameByType();
                }
            } else {
                // For game type 10, favorites among the starting words set the baseline that
                // selectEndScreen compares against.
                if (gameType == 10 && listWordsIds != null && !listWordsIds.isEmpty()) {
                    FavoriteRepository favoriteRepository = new FavoriteRepository(this, AppUtils.getCurrentLanguageId(this));
                    for (GameWord word : listWordsIds) {
                        if (favoriteRepository.isFavorite(this, reviewAppId, word.getWordId())) {
                            curSesFavCount++;
                        }
                    }
                }

                if (getIntent().getExtras() != null && gameType == 8) {
                    topicPosition = getIntent().getExtras().getInt("topicPosition");
                    subtopicPosition = getIntent().getExtras().getInt("subtopicPosition");
                    subtopicRowPosition = getIntent().getExtras().getInt("subtopicRowPosition");
                    DashboardListData topicParcel = getIntent().getExtras().getParcelable("wpDashboardListData");
                    if (topicParcel != null) {
                        topicListData = topicParcel.getList();
                    }
                }
                prepareGame();
                if (dialogPauseOpened) {
                    showRetryDialog(gameId);
                }
            }
        }

        trace.stop();
    }

    @Override
    public void onDestroy() {
        // A sticky ActionEvent(200) for game type 13 stays available to subscribers that register
        // later. The media browser disconnects after super.onDestroy.
        if (wordsTask != null) wordsTask.cancel(true);
        EventBus.getDefault().unregister(this);
        if (currentFragment2 != null) {
            getSupportFragmentManager().beginTransaction().remove(currentFragment2).commitAllowingStateLoss();
        }
        if (gameType == 13) {
            EventBus.getDefault().postSticky(new ActionEvent(200));
        }
        super.onDestroy();

        if (mediaBrowser != null) {
            mediaBrowser.disconnect();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(GameEvent event) {
        if (event != null) {

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder
                    .append(event.getType()).append("");
            // Type 1 handles a result code, 2 shows the keyboard for the event's field, 3 hides it
            // and 5 closes the activity; other types are ignored.
            switch (event.getType()) {
                case 1:
                    handleResultCode(reviewAppId, event.getValue());
                    break;
                case 2:
                    showSoftKeyboard(event.getEditText());
                    break;
                case 3:
                    hideKeyboardIfNeeded();
                    break;
                case 5:
                    finishWithTransition();
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;

        // Closes the foreground stretch so paused time is not counted.
        accumulateSessionTime();

    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        // A pending retry dialog is reshown, or rebuilt when no dialog object exists. Then the
        // foreground timer restarts and input is allowed two seconds later.
        if (dialogPauseOpened) {
            if (resultDialog != null) {
                resultDialog.reshow();
            } else {
                showRetryDialog(gameId);
            }
        }
        sessionStartTime = AppUtils.getTrueTimeMillis();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                readyForInput = true;
            }
        }, 2000);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes every key that onCreate restores; a key renamed in one place must be renamed in
        // the other.
        outState.putParcelable("listGames", new GameListParcel(gameItems));
        outState.putSerializable("gameResultSessionList", new ResultListSerializable(sessionResults));
        outState.putSerializable("gameResultAllList", new ResultListSerializable(allResults));
        outState.putBoolean("dialogPauseOpened", dialogPauseOpened);
        outState.putInt("GameID", gameId);
        outState.putInt("topicPosition", topicPosition);
        outState.putInt("subtopicPosition", subtopicPosition);
        outState.putInt("subtopicRowPosition", subtopicRowPosition);
        outState.putParcelable("wpDashboardListData", new DashboardListData(topicListData));
        outState.putBoolean("levFrOpened", levelFrameOpened);

        outState.putLong("inAppDuration", inAppDuration);

        outState.putBoolean("showStreak", showStreak);

        outState.putBoolean("showGoal", showGoal);
        outState.putInt("curSesFavCount", curSesFavCount);
        outState.putParcelable("listWordsID", new WordListParcel(listWordsIds));
        outState.putInt("currentWpIndex", currentWpIndex);
        outState.putInt("progressSaveState", progressSaveState);

    }

    @Override
    public void onStart() {
        super.onStart();
        // Checked first because EventBus throws when the same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void showCompletionDialog() {
        if (topicListData != null) {
            // When another unfinished subtopic exists, the session's results and counters are
            // reset and play restarts there.
            if (findNextUnfinished(reviewAppId)) {
                if (sessionResults != null) {
                    sessionResults.clear();
                }
                resetCounters();
                if (gameType == 8) {
                    if (gameDataHelper != null) {
                        float[] stats = gameDataHelper.new SyncWorker().computeRatioTriple(reviewAppId, topicId, subtopicId, sectionName);
                        subtopicProgress = stats[1] + stats[2];
                    }
                }

                // The builder is recreated because it captures topicId and subtopicId, which
                // findNextUnfinished has just changed.
                gameListBuilder = new GameListBuilder(wpActivity.this, gameType, languageCode, appLanguageId, sectionName, topicId, subtopicId, gameInfo);
                listWordsIds = gameListBuilder.loadWords(reviewAppId);

                prepareGame();
            } else {

                String langName = "";
                boolean allAvailable = true;
                int count = 0;

                AccessChecker checker = new AccessChecker(wpActivity.this);
                ArrayList<AccessChecker.AccessItem> accessList = checker.getItems(languageCode, reviewAppId);

                // Items with status 2 are counted. If every item has status 2 the first dialog is
                // shown; otherwise the second dialog names the item when exactly one has status 2.
                for (AccessChecker.AccessItem item : accessList) {
                    if (item.getStatus() != 2) {
                        allAvailable = false;
                    }
                    if (item.getStatus() == 2) {
                        count++;
                        langName = AppUtils.getItemTitle(wpActivity.this, reviewAppId, appLanguageId, item.getId());
                    }
                }

                ActionDialog dialog = new ActionDialog(wpActivity.this);

                if (allAvailable) {
                    dialog.show(
                            getResources().getString(R.string.dashboard_buy_all_dialog_lang_title),
                            getResources().getString(R.string.dashboard_buy_all_dialog_lang_text),
                            getResources().getString(R.string.dialog_btn_cancel),
                            getResources().getString(R.string.dialog_btn_ok),
                            true
                    );

                    dialog.setListener(new ActionDialog.ActionListener() {
                        @Override
                        public boolean onPositive() {
                            // Posts DashboardEvent 13 500 ms later, after finishWithTransition has
                            // started.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    EventBus.getDefault().post(new DashboardEvent(13));
                                }
                            }, 500);

                            wpActivity.this.finishWithTransition();
                            return false;
                        }

                        @Override
                        public boolean onNegative() {
                            return false;
                        }
                    });
                } else {
                    String title = getResources().getString(R.string.dashboard_buy_all_dialog_title);
                    String subtitle;
                    if (count == 1) {
                        subtitle = getResources().getString(R.string.dashboard_buy_all_dialog_text_2, langName);
                    } else {
                        subtitle = getResources().getString(R.string.dashboard_buy_all_dialog_text_3);
                    }

                    dialog.show(
                            title,
                            subtitle,
                            getResources().getString(R.string.dialog_btn_cancel),
                            getResources().getString(R.string.dialog_btn_ok),
                            true
                    );

                    dialog.setListener(new ActionDialog.ActionListener() {
                        @Override
                        public boolean onPositive() {
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Event 10 for app 2, 11 otherwise, also posted after 500 ms.
                                    EventBus.getDefault().post(new DashboardEvent(reviewAppId == 2 ? 10 : 11));
                                }
                            }, 500);

                            wpActivity.this.finishWithTransition();
                            return false;
                        }

                        @Override
                        public boolean onNegative() {
                            return false;
                        }
                    });
                }
            }
        }
    }

    public void showRetryDialog(int resultCode) {
        resultDialog = new ActionDialog(this);

        // Game types 8 and 10 get a three-button dialog whose text depends on whether flowers
        // remain; other types get a two-button dialog.
        if (gameType == 8 || gameType == 10) {
            resultDialog.showWithExtraButton(
                    getResources().getString(R.string.wp_dialog_time_up_title),
                    getResources().getString(localFlowers > 0 ? R.string.wp_dialog_time_up_lives_text
                            : R.string.wp_dialog_time_up_text),
                    getResources().getString(R.string.wp_dialog_time_up_btn),
                    getResources().getString(R.string.dialog_btn_ok),
                    getResources().getString(R.string.dialog_btn_cancel),
                    false,
                    R.drawable.dialog_icon
            );
        } else {
            resultDialog.showWithIcon(
                    getResources().getString(R.string.game_dialog_time_up_title),
                    getResources().getString(R.string.game_dialog_time_up_text),
                    getResources().getString(R.string.dialog_btn_ok),
                    getResources().getString(R.string.dialog_btn_cancel),
                    false,
                    R.drawable.dialog_icon
            );
        }

        // The flag is set before the listener so that onResume and a restore can reshow or rebuild
        // the dialog.
        setDialogPauseOpened(true);
        resultDialog.setListener(new ActionDialog.ActionListener() {
            @Override
            public boolean onPositive() {
                // The positive action clears the flag and reopens the last input field's keyboard
                // after 400 ms; the negative action ends the game with resultCode.
                setDialogPauseOpened(false);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showSoftKeyboard(null);
                    }
                }, 400);

                return false;
            }

            @Override
            public boolean onNegative() {
                setDialogPauseOpened(false);
                handleGameEnd(reviewAppId, resultCode);
                return false;
            }
        });
    }

    public void restartSession() {
        // Zeroes local bees and flowers, switches favorite type to 12 and reloads the list for the
        // current gameId. Results are cleared only when topicListData is set.
        localBees = 0;
        localFlowers = 0;
        favoriteType = 12;

        if (topicListData != null) {
            if (sessionResults != null) {
                sessionResults.clear();
            }
            if (allResults != null) {
                allResults.clear();
            }
        }

        loadGameList(gameId, 0);
    }

    public void handleResultCode(int appId, int resultCode) {

        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder
                .append(appId).append(" ")
                .append(resultCode);

        // For game type 11, topic 666 shows a dialog whose negative action closes with result 888;
        // any other topic just finishes.
        if (gameType == 11) {
            if (topicId == 666) {
                resultDialog = new ActionDialog(this);
                resultDialog.showWithExtraButton(
                        getResources().getString(R.string.placement_test_failed_text),
                        getResources().getString(R.string.placement_test_failed_text_2),
                        null,
                        getResources().getString(R.string.menu_home),
                        getResources().getString(R.string.menu_exit),
                        false,
                        R.drawable.dialog_icon
                );
                resultDialog.setListener(new ActionDialog.ActionListener() {
                    @Override
                    public boolean onPositive() {
                        return false;
                    }

                    @Override
                    public boolean onNegative() {
                        setResult(888);
                        finishWithTransition();
                        return false;
                    }
                });
            } else {
                finishWithTransition();
            }

        } else {

            // Code 23 exits to home or closes. End screen codes 27 to 35 go back to results screen
            // 24. Codes with rewards show the retry dialog unless one is open, and all other codes
            // end the game.
            if (resultCode == 23) {
                if (canReturnToHome()) {
                    exitToHome();
                } else {
                    AppPreferences.onGameClosed(wpActivity.this);
                    finishWithTransition();
                }
            } else if (resultCode == 31
                    || resultCode == 28
                    || resultCode == 32
                    || resultCode == 29
                    || resultCode == 34
                    || resultCode == 27
                    || resultCode == 33
                    || resultCode == 30
                    || resultCode == 35
            ) {
                openGame(appId, 24, -1, 1, true);
            } else if (hasRewardsFor(resultCode)) {
                if (!dialogPauseOpened) {
                    showRetryDialog(resultCode);
                }
            } else {
                handleGameEnd(appId, resultCode);
            }
        }
    }

    public final void handleGameEnd(int appId, int resultCode) {
        // This session's results are always cleared first.
        clearSessionResults();

        // Review type 111 finishes for codes 24 and 0 and otherwise asks the vocabulary fragment
        // to exit.
        if (reviewType == 111) {
            if (resultCode != 24 && resultCode != 0) {
                if (currentFragment2 != null && currentFragment2 instanceof VocabularyGameFragment) {
                    ((VocabularyGameFragment) currentFragment2).onExitRequested();
                }
            } else {
                finishWithTransition();
            }
        } else if (gameType == 8) {
            float[] stats = gameDataHelper.new SyncWorker().computeRatioTriple(appId, getTopicId(), getSubtopicId(), sectionName);
            boolean isWrongList = stats[0] <= 0;
            // For game type 8, vocabulary codes 201 and 301 return to start screen 23 only while
            // the first ratio is positive and words remain unfinished; otherwise the activity
            // finishes. Other codes always return to 23.
            if (resultCode == 201 || resultCode == 301) {
                if (!isWrongList && countUnfinishedWords() != 0) {
                    if (currentFragment2 != null) {
                        // The removal is skipped once state is saved, because commit would throw
                        // at that point.
                        if (!getSupportFragmentManager().isStateSaved()) {
                            getSupportFragmentManager().beginTransaction().remove(currentFragment2).commit();
                        }
                    }
                    openGameList(23, -1);
                } else {
                    finishWithTransition();
                }
            } else {
                if (currentFragment2 != null) {
                    if (!getSupportFragmentManager().isStateSaved()) {
                        getSupportFragmentManager().beginTransaction().remove(currentFragment2).commit();
                    }
                }
                openGameList(23, -1);
            }
        } else if (gameType == 10) {
            finishWithTransition();
        } else if (gameType == 9) {
            if (isSpecialCircle()) {
                openGameList(23, -1);
            } else {
                finishWithTransition();
            }
        }
    }

    /**
     * Keeps the first item for each word id, in input order, with quadratic cost. Example: ids
     * 4,7,4 give 4,7.
     */
    public final ArrayList<ResultItem> uniqueResults(ArrayList<ResultItem> input) {
        ArrayList<ResultItem> output = new ArrayList<>();

        for (int i = 0; i < input.size(); i++) {
            if (!output.isEmpty()) {
                int j = 0;
                while (true) {
                    if (j >= output.size()) {
                        output.add(input.get(i));
                        break;
                    }
                    if (input.get(i).getWordId() == output.get(j).getWordId()) {
                        break;
                    }
                    j++;
                }
            } else {
                output.add(input.get(i));
            }
        }
        return output;
    }

    public void resetInAppTimer() {
        // Clears the accumulated time and starts a new foreground stretch from now.
        inAppDuration = 0;
        sessionStartTime = AppUtils.getTrueTimeMillis();
    }

    /**
     * Opens PlacementTest's current game. It sets reviewAppId to that game's app, loads its word
     * ids and commits the matching fragment with a forward slide. List and translate-choose games
     * commit directly here without a loader, and unknown game ids commit nothing.
     */
    public void openGameByType() {

        int reviewId = PlacementTest.getInstance(wpActivity.this).getCurrentAppId();

        reviewAppId = reviewId;

        int resultReviewId = PlacementTest.getInstance(wpActivity.this).getCurrentGameId();

        listWordsIds = gameListBuilder.loadWordsByIds(reviewAppId, PlacementTest.getInstance(wpActivity.this).getWordIds(reviewAppId));

        Bundle args = new Bundle();
        args.putParcelable("ListWords", new WordListParcel(listWordsIds));

        showToolbar(reviewId, resultReviewId, AppUtils.getGameTitle(wpActivity.this, reviewId, resultReviewId), true);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setCustomAnimations(AppUtils.isRtl(wpActivity.this) ? R.anim.enter_backward : R.anim.enter_forward,
                AppUtils.isRtl(wpActivity.this) ? R.anim.exit_backward : R.anim.exit_forward);

        switch (resultReviewId) {
            case 201:
            case 301:
                commitGameFragment(reviewId, fragmentTransaction, new VocabularyGameFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 202:
                commitGameFragment(reviewId, fragmentTransaction, new FindImageFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 208:
            case 302:
                commitGameFragment(reviewId, fragmentTransaction, new ChooseWordGameFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 209:
            case 304:
                commitGameFragment(reviewId, fragmentTransaction, new ListGameFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 212:
                commitGameFragment(reviewId, fragmentTransaction, new MatchGameFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 213:
                commitGameFragment(reviewId, fragmentTransaction, new ChoiceGameFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 214:
            case 303:
                commitGameFragment(reviewId, fragmentTransaction, new PhraseGameFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 305:
                commitGameFragment(reviewId, fragmentTransaction, new TranslateListenFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 306:
                commitGameFragment(reviewId, fragmentTransaction, new TranslateChooseFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 307:
                commitGameFragment(reviewId, fragmentTransaction, new TranslateMatchFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 308:
                commitGameFragment(reviewId, fragmentTransaction, new TranslateQuizFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 309:
                commitGameFragment(reviewId, fragmentTransaction, new TranslateOrderFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 310:
                commitGameFragment(reviewId, fragmentTransaction, new TranslateTypeFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            case 311:
                commitGameFragment(reviewId, fragmentTransaction, new TranslateSpeakFragment(), args, resultReviewId, Boolean.TRUE);
                break;
            default:
                break;
        }

    }

    public void setDialogPauseOpened(boolean dialogPauseOpened) {
        this.dialogPauseOpened = dialogPauseOpened;
    }

}
