/*
 * Runnable that turns a resolved screen id into a committed fragment. wpActivity.postGameLaunch
 * builds one from the activity, an argument bundle and a begun FragmentTransaction, then runs it
 * on the UI thread. run switches on the screen id. Most branches set the toolbar title, add a few
 * arguments and pass the fragment to the host's commitGameFragment, which replaces the base
 * container. The results screen (24) builds and commits its fragment itself. The list and
 * translate-choose games may start a WordsLoaderTask whose listener commits later with this
 * launcher's bundle and transaction. Shared state is read from and written to the host activity's
 * public fields.
 */
package com.norvotix.activities.baseGames;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.challenge.ChallengeFragment;
import challenge.ChallengeStartFragment;

import app.dashboard4.WordsLoaderTask;

import app.dialogs.LoadingDialog;

import endgame.AppFeedbackFragment;
import endgame.AppInfoFragment;
import endgame.FavoritesEndFragment;
import app.endgame.GameEndGoalFragment;
import app.endgame.LevelsEndFragment;
import app.endgame.RateEndFragment;
import endgame.ScoreEndFragment;
import app.endgame.ShareEarnFragment;
import app.endgame.SubtopicFragment;

import org.greenrobot.eventbus.EventBus;
import events.DashboardEvent;

import game.GameFragment;
import game.GameStartFragment;

import models.AllWordsParcel;
import app.events.GameEvent;
import models.GameWord;
import models.ResultItem;
import models.ResultListHolder;
import models.ResultListSerializable;
import models.WordListParcel;

import phrases.PhraseDragList;

import quiz.ChoiceGameFragment;
import app.game.quiz.FindImageFragment;
import quiz.MatchGameFragment;
import app.game.quiz.TrueOrFalseArticleFragment;
import app.game.quiz.WriteArticleFragment;
import app.game.quiz.WriteWordFragment;

import com.norvotix.R;

import translate.TranslateChooseFragment;
import games.translatelisten.TranslateListenFragment;
import translate.TranslateMatchFragment;
import translate.TranslateOrderFragment;
import translate.TranslateQuizFragment;
import translate.TranslateSpeakFragment;
import translate.TranslateTypeFragment;

import app.wordgame.ChooseWordGameFragment;
import wordgames.ClassicGameFragment;
import app.wordgame.EndGameFragment;
import wordgames.ListGameFragment;
import wordgames.PhraseGameFragment;
import wordgames.VocabularyGameFragment;

import java.util.ArrayList;
import java.util.Collections;

/**
 * One instance is made per navigation and carries everything a branch needs. The fields are public
 * because AllWordsLoadListener and WordDataLoadListener read host, appId, args and transaction
 * after an asynchronous load.
 */
public class GameLauncher implements Runnable {

    public final wpActivity host;
    public final int screenId;
    public final int appId;
    public final Bundle args;
    public final int direction;
    /**
     * Begun but not yet committed by the caller, which may already have set custom animations on
     * it. Branches that delegate to loadGameList or openGameList leave it uncommitted, because
     * navigation there starts a new transaction.
     */
    public final FragmentTransaction transaction;
    /**
     * Index into host.gameItems of the game being opened, or -1 when no list entry applies. The
     * list game branches do nothing at all when it is -1.
     */
    public final int itemIndex;

    public GameLauncher(wpActivity activity, int screenId, int appId, Bundle args, int direction, FragmentTransaction transaction, int itemIndex) {
        this.host = activity;
        this.screenId = screenId;
        this.appId = appId;
        this.args = args;
        this.direction = direction;
        this.transaction = transaction;
        this.itemIndex = itemIndex;
    }

    /**
     * Passes the fixed screen id 24 to showToolbar whatever the launcher's own screen is. The
     * results branch calls it once its transaction has committed.
     */
    public final void showStatusMessage(int appId, String title) {
        host.showToolbar(appId, 24, title, true);
    }

    @Override
    public void run() {
        switch (screenId) {
            // Start screen: the word index and counters are reset before it is shown. The topic,
            // colour and word arguments are only added when the launching intent carried extras.
            case 23:
                host.currentWpIndex = 0;
                host.resetCounters();
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.dashboard_subtop_menu_name), true);
                if (host.getIntent() != null && host.getIntent().getExtras() != null) {
                    args.putInt("AppID", appId);
                    args.putString("TopicTitleGame", host.topicTitle);
                    args.putString("SubtopicTitleGame", host.subtopicTitle);
                    args.putInt("direction", direction);
                    args.putInt("colorTheme", host.colorTheme);
                    args.putParcelable("ListWords", new WordListParcel(host.listWordsIds));
                }
                host.commitGameFragment(appId, transaction, new GameStartFragment(), args, screenId, Boolean.TRUE);
                break;
            // Results screen. Dashboard event 44 is posted first. A special circle whose circle
            // game is 201 or 301 is then redirected to the game list; every other case builds the
            // result fragment here.
            case 24:
                host.currentWpIndex = 0;
                EventBus.getDefault().post(new DashboardEvent(44));
                if (host.isSpecialCircle() && (host.circleGameId == 201 || host.circleGameId == 301)) {
                    // In this redirect the passed transaction is never committed, because
                    // openGameList starts its own navigation.
                    host.openGameList(23, 1);
                } else {
                    EventBus.getDefault().post(new GameEvent(3));
                    new StringBuilder()
                            .append(host.gameType).append(" ")
                            .append(host.circleGameId).append(" ")
                            .append(screenId)
                    ;
                    host.levelFrameOpened = false;

                    // Fragment choice: EndGameFragment for game type 10 with favorite type 11,
                    // ChallengeStartFragment for game type 13, otherwise ClassicGameFragment. For
                    // example, game type 9 gets ClassicGameFragment.
                    host.currentFragment2 = host.gameType == 10 && host.favoriteType == 11 ? new EndGameFragment() :
                            (host.gameType == 13 ? new ChallengeStartFragment() : new ClassicGameFragment());

                    // Hands-free mode is only passed on to the classic fragment.
                    if (host.currentFragment2 instanceof ClassicGameFragment && host.handsFreeMode) {
                        ((ClassicGameFragment) host.currentFragment2).setHandsFreeMode();
                    }

                    // Game type 13 skips result collection, so its fragment receives the bundle
                    // without word lists or counters.
                    if (host.gameType != 13) {
                        // Correct items come from records with answer 1 or 2, wrong items from
                        // records with answer 0 (see buildResultItems).
                        ArrayList<ResultItem> correctItems = host.buildResultItems(true);
                        ArrayList<ResultItem> wrongItems = host.buildResultItems(false);

                        // diffWordLists removes duplicate word ids. Outside game type 8 it also
                        // drops from the correct list every word that appears as wrong. Example:
                        // correct {5,7,7} and wrong {7} give correct {5} and wrong {7}, so
                        // correctAnswers is 1 and wrongAnswers is 1.
                        ArrayList<ResultItem> exclusiveCorrect = host.diffWordLists(correctItems, wrongItems, true);
                        ArrayList<ResultItem> exclusiveWrong = host.diffWordLists(correctItems, wrongItems, false);

                        args.putInt("CircleGameID", host.circleGameId);
                        args.putSerializable("listCorrectWords", new ResultListHolder(exclusiveCorrect));
                        args.putSerializable("listWrongWords", new ResultListHolder(exclusiveWrong));
                        args.putInt("correctAnswers", exclusiveCorrect.size());
                        args.putInt("wrongAnswers", exclusiveWrong.size());
                        args.putInt("localFlowers", host.getFlowers());
                        args.putInt("localBees", host.getBees());
                        // The session list is copied before wrapping because sessionResults is
                        // cleared a few steps below.
                        args.putSerializable("gameResultSessionList", new ResultListSerializable(new ArrayList<>(host.sessionResults)));

                        args.putFloat("currentSubtopicProgress", host.subtopicProgress);
                        args.putParcelable("ListWords", new WordListParcel(host.listWordsIds));

                        // gameId becomes 24, so the "game_" + gameId tag used below and the
                        // findFragmentByTag lookup in onCreate both point at this results
                        // fragment.
                        host.gameId = screenId;

                        new StringBuilder()
                                .append("localFlowers: ").append(host.getFlowers()).append(" ")
                                .append(host.getBees())
                        ;

                        // openNewFragment already queued a save of a copy of these results when it
                        // moved progressSaveState to 1. Clearing the list and resetting the state
                        // to 0 lets the next session start empty and be saved again.
                        if (host.sessionResults != null && !host.sessionResults.isEmpty()) {
                            host.sessionResults.clear();
                            host.progressSaveState = 0;
                            host.resetCounters();
                        }
                    }

                    // Arguments are set here because this branch commits directly instead of going
                    // through commitGameFragment, which would otherwise set them.
                    host.currentFragment2.setArguments(args);

                    // Title 3 is used only for game type 9 without hands-free mode; every other
                    // case uses title 2.
                    String statusText = host.getResources().getString(
                            host.gameType == 9 && !host.handsFreeMode ? R.string.results_screen_title_3 : R.string.results_screen_title_2
                    );

                    // The toolbar change is deferred until the transaction commits, so it follows
                    // the fragment replacement.
                    transaction.runOnCommit(() -> showStatusMessage(appId, statusText));
                    // This direct commit skips the circleGameId update, GameEvent post and bees
                    // counter update that commitGameFragment performs. The GameEvent(3) posted
                    // above covers the keyboard hide.
                    transaction.replace(R.id.baseContainer, host.currentFragment2, "game_" + host.gameId).commitAllowingStateLoss();
                }
                break;
            // Screens 27 to 37 are end and info screens. Each sets a toolbar title from resources
            // and commits a fixed fragment, some after adding AppID, CircleGameID or topic fields.
            case 27:
                host.showToolbar(appId, screenId, "", true);
                args.putInt("AppID", appId);
                args.putInt("CircleGameID", host.circleGameId);
                host.commitGameFragment(appId, transaction, new LevelsEndFragment(), args, screenId, Boolean.TRUE);
                break;
            case 28:
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.results_screen_title_2), true);
                host.commitGameFragment(appId, transaction, new ScoreEndFragment(), args, screenId, Boolean.TRUE);
                break;
            case 29:
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.results_screen_title_2), true);
                args.putInt("TopicID", host.topicId);
                args.putInt("SubtopicID", host.subtopicId);
                args.putInt("colorTheme", host.colorTheme);
                host.commitGameFragment(appId, transaction, new SubtopicFragment(), args, screenId, Boolean.TRUE);
                break;
            case 30:
                args.putInt("AppID", appId);
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.daily_title), true);
                host.commitGameFragment(appId, transaction, new app.endgame.EndGameFragment(), args, screenId, Boolean.TRUE);
                break;
            case 31:
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.goal_frame_title), true);
                host.commitGameFragment(appId, transaction, new GameEndGoalFragment(), args, screenId, Boolean.TRUE);
                break;
            case 32:
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.srepeat_end_header_1), true);
                host.commitGameFragment(appId, transaction, new ShareEarnFragment(), args, screenId, Boolean.TRUE);
                break;
            case 33:
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.rating_view_title_3), true);
                host.commitGameFragment(appId, transaction, new RateEndFragment(), args, screenId, Boolean.TRUE);
                break;
            case 34:
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.favlist_end_title), true);
                // The old curSesFavCount goes into the bundle before it is advanced to
                // favoriteCount. The fragment therefore sees the count from before this session's
                // additions, and the next comparison in selectEndScreen starts from the new total.
                args.putInt("curSesFavCount", host.curSesFavCount);
                host.commitGameFragment(appId, transaction, new FavoritesEndFragment(), args, screenId, Boolean.TRUE);
                host.curSesFavCount = host.favoriteCount;
                break;
            case 35:
                args.putInt("AppID", appId);
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.whats_new_toolbar_title), true);
                host.commitGameFragment(appId, transaction, new AppInfoFragment(), args, screenId, Boolean.TRUE);
                break;
            case 36:
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.challenges_toolbar_title), true);
                host.commitGameFragment(appId, transaction, new ChallengeFragment(), args, screenId, Boolean.TRUE);
                break;
            case 37:
                args.putInt("AppID", appId);
                host.showToolbar(appId, screenId, host.getResources().getString(R.string.user_feedback_title), true);
                host.commitGameFragment(appId, transaction, new AppFeedbackFragment(), args, screenId, Boolean.TRUE);
                break;
            case 201:
            case 301:
                GameFragment vocabularyFragment = new VocabularyGameFragment();
                // For review type 111 the media service is bound before the vocabulary fragment
                // starts in hands-free mode.
                if (host.reviewType == 111) {
                    host.bindMediaService();
                    vocabularyFragment.setHandsFree();
                }
                host.commitGameFragment(appId, transaction, vocabularyFragment, args, screenId, Boolean.TRUE);
                break;
            case 202:
                host.commitGameFragment(appId, transaction, new FindImageFragment(), args, screenId, Boolean.TRUE);
                break;
            case 208:
            case 302:
                host.commitGameFragment(appId, transaction, new ChooseWordGameFragment(), args, screenId, Boolean.TRUE);
                break;
            case 209:
            case 304:
                // Any earlier loader is cancelled before host.wordsTask is replaced, so the field
                // holds only the loader of this launch.
                if (host.wordsTask != null) {
                    host.wordsTask.cancel(true);
                }

                if (itemIndex != -1) {
                    ArrayList<GameWord> wordList = host.gameItems.get(itemIndex).getWords();

                    host.wordsTask = new WordsLoaderTask(
                            host,
                            appId,
                            host.gameType,
                            host.languageCode,
                            host.appLanguageId,
                            host.topicId,
                            host.subtopicId,
                            host.gameInfo,
                            wordList
                    );

                    // Under 100 words the task is used synchronously: getAllWords is read on the
                    // UI thread and the fragment is committed at once. From 100 words on, a
                    // loading dialog appears after a 500 ms delay, and a fresh task is built and
                    // executed whose listener commits later.
                    if (wordList.size() < 100) {
                        args.putParcelable("allListWords", new AllWordsParcel(host.wordsTask.getAllWords()));
                        host.commitGameFragment(appId, transaction, new ListGameFragment(), args, screenId, Boolean.TRUE);
                    } else {
                        LoadingDialog loader = new LoadingDialog();
                        loader.showDelayed(host, 500);

                        // The screen id is copied for the listener, which commits with it once
                        // loading ends.
                        int currentScreen = screenId;

                        host.wordsTask = new WordsLoaderTask(
                                host,
                                appId,
                                host.gameType,
                                host.languageCode,
                                host.appLanguageId,
                                host.topicId,
                                host.subtopicId,
                                host.gameInfo,
                                wordList
                        );

                        // The listener holds this launcher, so its args bundle and transaction are
                        // reused after the asynchronous load; the transaction is still uncommitted
                        // at that point.
                        host.wordsTask.setCallback(new AllWordsLoadListener(this, loader, currentScreen));
                        host.wordsTask.execute(screenId);
                    }
                }
                break;
            case 212:
                host.commitGameFragment(appId, transaction, new MatchGameFragment(), args, screenId, Boolean.TRUE);
                break;
            case 213:
                host.commitGameFragment(appId, transaction, new ChoiceGameFragment(), args, screenId, Boolean.TRUE);
                break;
            case 214:
            case 303:
                host.commitGameFragment(appId, transaction, new PhraseGameFragment(), args, screenId, Boolean.TRUE);
                break;
            case 216:
                // Screens 216 and 312 rebuild the game list through loadGameList instead of
                // committing a fragment here.
                host.loadGameList(216, 1);
                break;
            case 217:
                host.commitGameFragment(appId, transaction, new TrueOrFalseArticleFragment(), args, screenId, Boolean.TRUE);
                break;
            case 218:
                host.commitGameFragment(appId, transaction, new WriteArticleFragment(), args, screenId, Boolean.TRUE);
                break;
            case 219:
                host.commitGameFragment(appId, transaction, new WriteWordFragment(), args, screenId, Boolean.TRUE);
                break;
            case 305:
                host.commitGameFragment(appId, transaction, new TranslateListenFragment(), args, screenId, Boolean.TRUE);
                break;
            case 306:
                // Same flow as the list game branch, but the phrase data goes under "dataList" to
                // the translate-choose fragment.
                if (host.wordsTask != null) {
                    host.wordsTask.cancel(true);
                }

                if (itemIndex != -1) {
                    ArrayList<GameWord> wordList = host.gameItems.get(itemIndex).getWords();

                    host.wordsTask = new WordsLoaderTask(
                            host,
                            appId,
                            host.gameType,
                            host.languageCode,
                            host.appLanguageId,
                            host.topicId,
                            host.subtopicId,
                            host.gameInfo,
                            wordList
                    );

                    if (wordList.size() < 100) {
                        // The data is shuffled in place before wrapping. The asynchronous path in
                        // WordDataLoadListener passes it unshuffled.
                        Collections.shuffle(host.wordsTask.getPhraseData());
                        args.putParcelable("dataList", new PhraseDragList(host.wordsTask.getPhraseData()));
                        host.commitGameFragment(appId, transaction, new TranslateChooseFragment(), args, screenId, Boolean.TRUE);
                    } else {
                        LoadingDialog loader = new LoadingDialog();
                        loader.showDelayed(host, 500);
                        int currentScreen = screenId;
                        host.wordsTask = new WordsLoaderTask(
                                host,
                                appId,
                                host.gameType,
                                host.languageCode,
                                host.appLanguageId,
                                host.topicId,
                                host.subtopicId,
                                host.gameInfo,
                                wordList
                        );

                        host.wordsTask.setCallback(new WordDataLoadListener(this, loader, currentScreen));
                        host.wordsTask.execute(screenId);
                    }
                }
                break;
            case 307:
                host.commitGameFragment(appId, transaction, new TranslateMatchFragment(), args, screenId, Boolean.TRUE);
                break;
            case 308:
                host.commitGameFragment(appId, transaction, new TranslateQuizFragment(), args, screenId, Boolean.TRUE);
                break;
            case 309:
                host.commitGameFragment(appId, transaction, new TranslateOrderFragment(), args, screenId, Boolean.TRUE);
                break;
            case 310:
                host.commitGameFragment(appId, transaction, new TranslateTypeFragment(), args, screenId, Boolean.TRUE);
                break;
            case 311:
                host.commitGameFragment(appId, transaction, new TranslateSpeakFragment(), args, screenId, Boolean.TRUE);
                break;
            case 312:
                host.loadGameList(312, 1);
                break;
            // Unknown screen ids do nothing and leave the transaction uncommitted.
            default:
                break;
        }
    }
}
