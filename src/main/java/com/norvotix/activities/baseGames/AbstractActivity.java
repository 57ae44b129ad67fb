/*
 * Hosts a game screen: it builds a toolbar inside contentLayout whose layout depends on gameId and
 * gameType, keeps the bee and flower counters and the progress bar shown in that toolbar, and
 * drives audio through one shared SoundPlayer. onCreate reads the launch extras, restores saved
 * state and, on recreation, calls showToolbar. showToolbar posts the rebuild, which may run after
 * a short slide-out animation. Toolbar buttons post EventBus events or open the in-game menu and
 * rules fragments in FragmentContainer. initPurchases queries in-app products through
 * BillingManager and shows GamePickerDialog, and hintsByDialogState lets that dialog be reopened
 * after recreation. onPause stops pending playback unless hands-free mode is on, and onDestroy
 * always stops it.
 */
package com.norvotix.activities.baseGames;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.a_2;
import com.android.billingclient.api.Purchase;
import com.norvotix.activities.Application;
import com.norvotix.activities.AuthActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import com.norvotix.utils.BillingManager;
import com.norvotix.utils.Plan;
import com.norvotix.widgets.StarProgressView;
import com.norvotix.widgets.textview.TextViewCustom;

import app.endgame.InAppNotifications;
import endgame.InGameMenuFragment;
import app.endgame.ReportFragment;

import app.resources.Animators;
import app.resources.Anims;
import app.resources.Colors;
import app.resources.Drawables;
import app.resources.Layouts;
import app.resources.Strings;
import app.resources.ViewIds;

import app.integrity.AlphaTouchListener;
import app.integrity.ConfigLoader;
import app.integrity.PlacementTest;
import app.integrity.SoundPlayer;
import app.integrity.ValueHolder;

import app.dialogs.ActionDialog;
import app.dialogs.GamePickerDialog;
import app.dialogs.LoadingDialog;
import app.dialogs.MessageDialog;

import app.sync.UserDataSync;
import app.challenge.ChallengeDialog;
import app.dashboard4.AccessChecker;
import app.dashboard4.CourseStats;

import interpolators.CountInterpolator;
import animation.FadeInAnimator;
import app.animation.ProgressAnimation;
import app.events.GameEvent;
import model.NameParts;
import model.PermissionResultEvent;
import models.WordListParcel;
import settings.AppSettings;
import events.DashboardEvent;
import org.greenrobot.eventbus.EventBus;
import actions.BackKeyEvent;
import actions.PermissionGrantEvent;
import lessons.LessonState;
import database.AlphabetDatabase;
import androidx.core.content.ContextCompat;
import app.model.RulesLearnObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Most state is held in public fields. The counters, progress, title, game id and playback flags
 * are written in onSaveInstanceState and read back under the same keys in onCreate.
 */
public class AbstractActivity extends AuthActivity {

    /**
     * True while the purchase picker is on screen. onCreate reads it back and reopens the picker,
     * but first sets it to false, because initPurchases does nothing while it is true.
     */
    public boolean hintsByDialogState = false;
    /**
     * Read back in onCreate from the bundle, where onSaveInstanceState stores the current true
     * time. onResume compares it with the clock using a 300 ms window.
     */
    public long onPauseTime;
    public GamePickerDialog hintsDialog;
    /**
     * The mode passed to GamePickerDialog.showMode. It is reset to 1 after a selection or a
     * cancel, and it carries the dialog's own mode across recreation.
     */
    public int hintsDialogStateInt = 1;
    /**
     * LoadingDialog created on first use by initHintsDialog and reused on later calls. hideHints
     * dismisses it.
     */
    public LoadingDialog rewardHelper;
    public LinearLayout contentLayout;
    public ProgressBar progressBar;
    public TextViewCustom titleView;
    /**
     * The bee and flower counters are clamped at zero by the add methods. updateBeesCounter shows
     * one of the two, depending on the game.
     */
    public int localBees = 0;
    public int localFlowers = 0;
    /**
     * Set from the "colorTheme" extra, which defaults to 1. getProgressDrawableId maps 2 to 6 to
     * themed drawables and maps any other value to the default drawable.
     */
    public int colorTheme = 1;
    public int circleGameId;
    /**
     * inflate is always called with attachToRoot true, so it returns the root. After a rebuild
     * this field therefore refers to contentLayout itself, and findViewById on it searches the
     * freshly inflated toolbar.
     */
    public LinearLayout toolbarLayout = null;

    public boolean isVocabularPlaying() {
        return vocabularPlaying;
    }

    public boolean isVocabularPaused() {
        return vocabularPaused;
    }

    /**
     * Chooses the toolbar layout, whether the counter is shown and how the back button behaves. It
     * is restored from "GameID" and saved again on every save.
     */
    public int gameId;
    public int gameType;
    public int languageCode;
    public int appLanguageId;
    public int topicId;
    public int subtopicId;
    /**
     * onCreate overwrites both titles with Bundle.getString, which returns null when an extra is
     * absent. The empty defaults therefore last only when no extras were passed.
     */
    public String topicTitle = "";
    public String subtopicTitle = "";
    public String sectionName;
    public int favoriteType;
    public String favoriteTable;

    public boolean unlocked;
    /**
     * Stays null until onCreate, and stays null if no settings exist for the course. The sound
     * methods read speech rates from it whenever withRate is false, and setSpeechRate and
     * restartSound read it too, so all of them need it to be non-null.
     */
    public AppSettings gameInfo = null;
    public ArrayList<models.GameWord> listWordsIds;
    /**
     * Set to true when a startSession or startSessionWithId playback starts. It is set to false on
     * error, on completion and in releaseSound.
     */
    public boolean adShowing = false;
    public AccessChecker gameHelper;
    /**
     * Starts at 0.5 and is replaced by the course's initial rate when gameInfo exists. It is used
     * only when a caller passes withRate true.
     */
    public float speechRate = 0.5f;
    public CourseStats tracker;


    /**
     * Both vocabulary flags are restored from the saved state. setVocabularPlaying also persists
     * the playing flag to preferences.
     */
    public boolean vocabularPaused;
    public boolean vocabularPlaying;

    /**
     * Created lazily by whichever play method runs first, then shared. Each method installs its
     * own PlaybackListener on it.
     */
    public SoundPlayer soundPlayer;
    public int favoriteParent;
    /**
     * Defaults to -1 when the extra is missing. It is passed as the appId when onCreate rebuilds
     * the toolbar after recreation.
     */
    public int reviewAppId = -1;

    public int reviewType;
    /**
     * Set in onPause and cleared in onResume. startSession and startSessionWithId skip playback
     * while it is set, unless hands-free mode is on.
     */
    public boolean paused = false;
    public boolean adIsShowing = false;
    public boolean handsFreeMode = false;
    public boolean isFirstRule;

    /**
     * Fraction from 0 to 1 of the progress bar as last drawn. animateProgress animates from this
     * value and then stores the new one, and updateStarProgress resets it to 0.
     */
    public float lastProgress = 0;
    /**
     * Star progress kept so that a toolbar rebuild for game 23 can apply it again.
     */
    public float progressTarget = 0;

    public float getLastProgress() {
        return lastProgress;
    }

    public Fragment currentFragment = null;
    /**
     * The showBees flag from the last updateBeesCounter call. refreshCounters reuses it, so a
     * forced bee display survives later refreshes.
     */
    public boolean showBeesForced = false;
    /**
     * Compared with each new title to decide whether the title cross-fades. It is saved and
     * restored so a recreated screen shows the same title.
     */
    public String lastTitle = "";

    /**
     * The same as showToolbarDelayed with wpID 0, so the menu opened from this toolbar receives 0.
     */
    public void showToolbar(final int appId, final int gameId, final String title, boolean animated) {
        showToolbarDelayed(appId, gameId, title, animated, 0);
    }

    /**
     * Rebuilds the toolbar in two phases. First it may slide the old bar up and cross-fade the
     * title. Then, after the delay, it inflates the layout chosen by gameId and gameType, wires
     * the buttons, and applies the progress again. appId, gameId and wpID are captured by the
     * button listeners, so they keep the values passed to this call.
     */
    public void showToolbarDelayed(final int appId, final int gameId, final String title, boolean animated, final int wpID) {
        // Animation needs both the user's animation preference and the caller's animated flag.
        boolean areAnimationsEnabled = AppPreferences.isAnimationsEnabled(this) && animated;
        // The 160 ms wait lets the 260 ms slide-out below run for a while before the views are
        // swapped.
        long delay = areAnimationsEnabled ? 160 : 0;

        // no delay when the toolbar container exists but is still empty
        if (contentLayout != null && contentLayout.getChildCount() == 0) {
            delay = 0;
        }

        // Game type 11 never slides, in either direction.
        if (areAnimationsEnabled && gameType != 11 && contentLayout != null) {
            // Type 0 for each delta is Animation.ABSOLUTE, so the bar moves from 0 to minus its
            // measured height, which is fully above its slot. fillAfter is false, so it does not
            // stay there once the animation ends.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0, 0, 0, 0, -contentLayout.getMeasuredHeight());
            translateAnimation.setDuration(260);
            translateAnimation.setFillAfter(false);
            contentLayout.startAnimation(translateAnimation);
        }

        // Cross-fade only for a real change of title, ignoring case. With lastTitle "Words" and
        // title "words", the text is set directly. A null title or a null lastTitle also means no
        // fade.
        final boolean withAnim = (title != null && lastTitle != null && !lastTitle.equalsIgnoreCase(title) && areAnimationsEnabled && gameType != 11);
        // This updates the title view of the old toolbar, if there is one, before it is replaced.
        setTitle(title, withAnim);
        // Set here even when titleView is null, because setTitle only records the title when it
        // has a view. As a result, the later setTitle call in the runnable finds the title
        // unchanged and sets the new view's text without a fade, unless another call changes
        // lastTitle during the delay.
        lastTitle = title;
        final Boolean finalAreAnimationsEnabled = areAnimationsEnabled;
        // new Handler() binds to the looper of the calling thread, so this method must be called
        // on a looper thread such as the UI thread. Even a delay of 0 queues the runnable, so it
        // runs only after the current call returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                if (inflater != null) {
                    // Drops the previous toolbar before inflating the next one, so only one
                    // toolbar sits in the container.
                    contentLayout.removeAllViewsInLayout();

                    // Game 100 and game type 11 get the empty toolbar whatever the gameId, and
                    // their progress is reset to 0.
                    if (gameId == 100
                            || gameType == 11) {
                        toolbarLayout = (LinearLayout) inflater.inflate(Layouts.toolbar_empty, contentLayout, true);
                        toolbarLayout.invalidate();
                        lastProgress = 0;
                    } else {
                        // The cases that reset lastProgress make the final animateProgress call
                        // draw an empty bar. Cases 10, 23, 27 and default keep the previous value,
                        // so their new bar shows where the old one was.
                        switch (gameId) {
                            case 10:
                                toolbarLayout = (LinearLayout) inflater.inflate(Layouts.toolbar_lesson, contentLayout, true);
                                toolbarLayout.invalidate();
                                break;
                            case 109:
                            case 117:
                                toolbarLayout = (LinearLayout) inflater.inflate(Layouts.toolbar_recording, contentLayout, true);
                                toolbarLayout.invalidate();
                                lastProgress = 0;
                                break;
                            case 23:
                                toolbarLayout = (LinearLayout) inflater.inflate(Layouts.toolbar_progress_stars, contentLayout, true);
                                toolbarLayout.invalidate();
                                break;
                            case 24:
                            case 28:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 35:
                            case 37:
                                // Game type 13 uses the challenge variant. Its challenge button
                                // starts INVISIBLE, which keeps its space in the layout while
                                // hiding it.
                                toolbarLayout = (LinearLayout) inflater.inflate(gameType == 13 ? Layouts.toolbar_star_challenge : Layouts.toolbar_star, contentLayout, true);
                                toolbarLayout.invalidate();
                                lastProgress = 0;
                                if (gameType == 13) {
                                    View chalengeBoltButton = toolbarLayout.findViewById(ViewIds.ChallengeQuestionButton);
                                    if (chalengeBoltButton != null) {
                                        chalengeBoltButton.setVisibility(View.INVISIBLE);

                                    }
                                }
                                break;
                            case 27:
                                toolbarLayout = (LinearLayout) inflater.inflate(Layouts.toolbar_with_action, contentLayout, true);
                                toolbarLayout.invalidate();
                                if (toolbarLayout != null) {
                                    RelativeLayout actionButton = toolbarLayout.findViewById(ViewIds.ActionButton);
                                    // AlphaTouchListener attaches to the view, and the filter's
                                    // accept method is the click action.
                                    new AlphaTouchListener(actionButton, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                                        @Override
                                        public boolean accept(View v) {
                                            // Uses the field AbstractActivity.this.gameId, read at
                                            // click time, rather than the gameId parameter
                                            // captured when the toolbar was built.
                                            EventBus.getDefault().post(new GameEvent(AbstractActivity.this.gameId, 4));
                                            return false;
                                        }
                                    });
                                }
                                // Only the action toolbar and the default toolbars refresh the
                                // counter, and they do so without animation.
                                refreshCounters(appId, gameId, false);
                                break;
                            case 34:
                                // Game 34 leaves the container empty. toolbarLayout keeps its
                                // previous reference, so the button lookups below find no
                                // children, and if no toolbar was ever built the block is skipped.
                                contentLayout.removeAllViewsInLayout();
                                break;
                            case 36:
                                toolbarLayout = (LinearLayout) inflater.inflate(Layouts.toolbar_plain, contentLayout, true);
                                toolbarLayout.invalidate();
                                lastProgress = 0;
                                break;
                            default:
                                // Hands-free mode takes its own toolbar in place of the one with
                                // hints.
                                toolbarLayout = (LinearLayout) inflater.inflate(handsFreeMode ? Layouts.toolbar_hands_free : Layouts.toolbar_with_hints, contentLayout, true);
                                toolbarLayout.invalidate();
                                refreshCounters(appId, gameId, false);
                                break;
                        }
                    }
                }

                // Everything below only wires views that the chosen layout actually contains. Each
                // lookup is null-checked because the layouts differ.
                if (toolbarLayout != null && contentLayout != null) {
                    // The title view is looked up again in the new layout. Until this runs,
                    // setTitle still points at the old view.
                    titleView = toolbarLayout.findViewById(ViewIds.TitleTextView);
                    if (titleView != null) {
                        setTitle(title, (title != null && lastTitle != null && !lastTitle.equalsIgnoreCase(title)));
                    }

                    // Type 11 screens other than game 100 show the assistant button and the
                    // placement-test progress.
                    if (gameType == 11 && gameId != 100) {
                        View application_assist = toolbarLayout.findViewById(ViewIds.AIAssistantButton);
                        if (application_assist != null) {
                            application_assist.setVisibility(View.VISIBLE);
                            new AlphaTouchListener(application_assist, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                                @Override
                                public boolean accept(View v) {
                                    EventBus.getDefault().post(new ValueHolder(1));
                                    return false;
                                }
                            });
                        }

                        ProgressBar placementTestProgress = toolbarLayout.findViewById(ViewIds.PlacementTestProgressBar);
                        if (placementTestProgress != null) {
                            placementTestProgress.setVisibility(View.VISIBLE);
                            int testProgress = PlacementTest.getInstance(AbstractActivity.this).getProgress();
                            // The bar only moves up here. With the bar at 40 and the test at 30,
                            // it stays at 40.
                            if (testProgress > placementTestProgress.getProgress()) {
                                placementTestProgress.setProgress(testProgress);
                            }
                        }
                    }

                    if (gameType != 11) {
                        // The slide-in needs the new bar's measured height, so it waits for the
                        // first global layout. The listener removes itself on that first callback,
                        // so it fires once per rebuild.
                        contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                                new ViewTreeObserver.OnGlobalLayoutListener() {
                                    @Override
                                    public void onGlobalLayout() {
                                        contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                        if (finalAreAnimationsEnabled && gameId != 34) {
                                            // Mirrors the slide-out: from minus the height back to
                                            // 0. Game 34 has no bar, so it has nothing to slide
                                            // in.
                                            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0, 0, -contentLayout.getMeasuredHeight(), 0, 0);
                                            translateAnimation.setDuration(260);
                                            translateAnimation.setFillAfter(false);
                                            contentLayout.startAnimation(translateAnimation);
                                        }
                                    }
                                });
                    }
                    /*BACK CLICK*/
                    View back = toolbarLayout.findViewById(ViewIds.BackButton);
                    if (back != null) {
                        // For these games the back button is hidden, but its listener below is
                        // still attached.
                        if ((gameId == 31)
                                || (gameId == 28)
                                || (gameId == 32)
                                || (gameId == 29)
                                || (gameId == 34)
                                || (gameId == 27)
                                || (gameId == 33)
                                || (gameId == 30)
                                || (gameId == 35)) {
                            back.setVisibility(View.INVISIBLE);
                        }
                        new AlphaTouchListener(back, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                            @Override
                            public boolean accept(View v) {
                                // Game type 13 always closes. For app 1, games 30, 31 and 35 close
                                // and the others post BackKeyEvent(1). Any other app posts a
                                // GameEvent with code 1 so the running game can handle back
                                // itself.
                                if (gameType == 13) {
                                    closeActivity();
                                } else if (appId == 1) {
                                    if (gameId == 30
                                            || gameId == 31
                                            || gameId == 35) {
                                        closeActivity();
                                    } else {
                                        EventBus.getDefault().post(new BackKeyEvent(1));
                                    }
                                } else {
                                    // The switch holds only a default branch, so every game type
                                    // takes this path.
                                    switch (gameType) {
                                        default: {
                                            if (gameInfo != null) {
                                                // The keyboard is hidden only when the course's
                                                // sound state is 1.
                                                if (gameInfo.getSoundState() == 1) {
                                                    AppUtils.hideKeyboard(AbstractActivity.this);
                                                }
                                            }
                                            EventBus.getDefault().post(new GameEvent(appId, AbstractActivity.this.gameId, 1));
                                            break;
                                        }
                                    }
                                }
                                return false;
                            }
                        });
                    }

                    /*START MENU*/
                    View menu = toolbarLayout.findViewById(ViewIds.MenuButton);
                    if (menu != null) {
                        // The menu is hidden in hands-free mode and on type 11 screens. Game 110
                        // forces it visible, and any other game keeps the visibility set in the
                        // layout.
                        if (!handsFreeMode && gameType != 11) {
                            if (gameId == 110) {
                                menu.setVisibility(View.VISIBLE);
                            }
                            new AlphaTouchListener(menu, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                                @Override
                                public boolean accept(View v) {
                                    // Opens the menu with the appId and wpID captured when this
                                    // toolbar was built.
                                    openGameMenu(appId ,wpID);
                                    return false;
                                }
                            });
                        } else {
                            menu.setVisibility(View.INVISIBLE);
                        }
                    }

                    View lightBolt=toolbarLayout.findViewById(ViewIds.ChallengeQuestionButton);
                    if(lightBolt!=null){
                        new AlphaTouchListener(lightBolt,true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                            @Override
                            public boolean accept(View view) {
                                // The challenge dialog opens only on game type 13. Its confirm and
                                // cancel callbacks are empty.
                                if(gameType==13){
                                    ChallengeDialog cdialog=new ChallengeDialog();
                                    cdialog.show(getSupportFragmentManager(),2);
                                    cdialog.setListener(new ChallengeDialog.Listener() {
                                        @Override
                                        public void onConfirm() {
                                        }

                                        @Override
                                        public void onCancel() {
                                        }
                                    });
                                }
                                return false;
                            }
                        });
                    }
                }
                // This runs even when no toolbar was wired. Game 23 applies the stored star target
                // again, which also resets lastProgress to 0. Other games redraw the bar at
                // lastProgress with no animation, because withDelay is false.
                if (gameId == 23) {
                    updateStarProgress(progressTarget);
                } else {
                    animateProgress(false, lastProgress);
                }
            }
        }, delay);
    }

    /**
     * Keeps whatever bee or flower choice the last updateBeesCounter call made.
     */
    public void refreshCounters(int appId, int gameId, boolean animate) {
        updateBeesCounter(appId, gameId, animate, showBeesForced);
    }

    /**
     * Records showBees for later refreshCounters calls, then updates the single counter in the
     * toolbar. The same text view shows either bees or flowers.
     */
    public void updateBeesCounter(final int appId, final int gameId, final boolean animate, final boolean showBees) {
        showBeesForced = showBees;


        if (contentLayout != null) {
            ConstraintLayout beesLayout = contentLayout.findViewById(ViewIds.BeesContainer);
            if (beesLayout != null) {
                final TextViewCustom beesCount = beesLayout.findViewById(ViewIds.BeesCountTextView);
                final ImageView beesImage = beesLayout.findViewById(ViewIds.BeesImageView);

                if (beesCount != null && beesImage != null) {
                    // These game ids hide the whole counter, with GONE, so it takes no space.
                    switch (gameId) {
                        case 110:
                        case 101:
                        case 201:
                        case 301:
                        case 32:
                        case 29:
                        case 28:
                        case 35:
                        case 30:
                        case 31:
                        case 33:
                        case 2:
                            beesLayout.setVisibility(View.GONE);
                            break;
                        default:
                            beesLayout.setVisibility(View.VISIBLE);
                            // Bees are shown when forced, on game types 3 and 10, or on games 3, 4
                            // and 5. Every other game shows flowers.
                            if (showBees || gameType == 3 || gameId == 3 || gameId == 4 || gameId == 5 || gameType == 10) {
                                beesImage.setImageResource(Drawables.bee_icon);
                                // Once the count has three digits, the text view is widened to the
                                // parent's width. Nothing here narrows it again.
                                if (localBees > 99) {
                                    fullWidthLayout(beesCount);
                                }
                                // The count shown now is parsed back from the view as the start
                                // value. Integer.parseInt throws NumberFormatException if that
                                // text is empty or is not a plain integer, so the layout must
                                // start with numeric text.
                                int showedBees = Integer.parseInt(beesCount.getText().toString());
                                // With the view showing 12 and localBees at 15, the text counts
                                // from 12 to 15 over 700 ms and the icon pulses. Without
                                // animation, or when the numbers already match, the text is simply
                                // set.
                                if (animate && showedBees != localBees) {
                                    animateCount(beesCount, showedBees, localBees);
                                    animateBeeIcon(beesImage);
                                } else {
                                    beesCount.setText(String.valueOf(localBees));
                                }
                            } else {
                                beesImage.setImageResource(Drawables.flower_icon);
                                if (localFlowers > 99) {
                                    fullWidthLayout(beesCount);
                                }
                                int showedFlowers = Integer.parseInt(beesCount.getText().toString());
                                if (animate && showedFlowers != localFlowers) {
                                    animateCount(beesCount, showedFlowers, localFlowers);
                                    animateBeeIcon(beesImage);
                                } else {
                                    beesCount.setText(String.valueOf(localFlowers));
                                }
                            }
                            break;
                    }
                }
            }
        }

    }

    /**
     * The values are boxed Integers, so the animator interpolates integers and getAnimatedValue
     * returns an Integer for each frame, which is written as text. The fps variable holds that
     * current count.
     */
    public void animateCount(final TextViewCustom textBees, int oldCount, int newCount) {
        ValueAnimator animator = new ValueAnimator();
        animator.setInterpolator(new CountInterpolator());

        animator.setObjectValues(oldCount, newCount);
        animator.setDuration(700);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int fps = (Integer) animation.getAnimatedValue();
                textBees.setText(String.valueOf(fps));
            }
        });
        animator.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the screen on for as long as this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (getIntent() != null && getIntent().getExtras() != null) {
            // gameType is read early because the screen mode must be applied before
            // setContentView. Type 13 uses mode 1, and every other type uses the default mode.
            gameType = getIntent().getExtras().getInt("gameTypeFlag");
        }
        if (gameType == 13) {
            AppUtils.applyScreenMode(this, 1);
        } else {
            AppUtils.applyDefaultScreenMode(this);
        }

        setContentView(Layouts.activity_subtopic);
        setRequestType(5);

        // Must be found before showToolbar runs on the restore path below.
        contentLayout = findViewById(ViewIds.ContentLayoutId);
        if (getIntent() != null && getIntent().getExtras() != null) {
            gameType = getIntent().getExtras().getInt("gameTypeFlag");
            // Defaults to -1 when no review app id is passed.
            reviewAppId = getIntent().getExtras().getInt("reviewAppID", -1);
            topicId = getIntent().getExtras().getInt("TopicID");
            subtopicId = getIntent().getExtras().getInt("SubtopicID");
            topicTitle = getIntent().getExtras().getString("TopicTitleGame");
            subtopicTitle = getIntent().getExtras().getString("SubtopicTitleGame");
            isFirstRule = getIntent().getExtras().getBoolean("firstRule");
            colorTheme = getIntent().getExtras().getInt("colorTheme", 1);
            // listWordsIds is assigned only when the parcel is present, and stays null otherwise.
            WordListParcel parcelable = getIntent().getExtras().getParcelable("listWordsID");
            if (parcelable != null) {
                listWordsIds = parcelable.getIds();
            }
            // Type 9 also reads reviewType, and type 10 reads the favourite parameters. When
            // "favoriteType" is absent, the field keeps its current value.
            switch (gameType) {
                case 9:
                    reviewType = getIntent().getExtras().getInt("reviewType");
                    break;
                case 10:
                    favoriteType = getIntent().getExtras().getInt("favoriteType", favoriteType);
                    favoriteParent = getIntent().getExtras().getInt("favoriteParent", 0);
                    favoriteTable = getIntent().getExtras().getString("favoriteTable");
                    break;
            }
        }
        if (gameType == 11) {
            // On type 11, orientation is released to the user's choice unless the course's sound
            // state is 1.
            if (AppPreferences.getSettings(this).getSoundState() != 1) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            }
        }
        languageCode = AppUtils.getLanguageId(this);
        sectionName = AppUtils.getScoreText(this, reviewAppId);
        // Read once at creation. A later unlock during this activity's life is not picked up here.
        unlocked = BillingManager.getInstance(this).isLanguageUnlocked(languageCode);
        appLanguageId = AppUtils.getSavedLanguageId(this);

        gameHelper = new AccessChecker(this);
        gameInfo = AppPreferences.getSettingsForCourse(AbstractActivity.this, languageCode);

        if (gameInfo != null) {
            // Without course settings the rate stays at the 0.5 default.
            speechRate = gameInfo.getInitialSpeechRate();
        }
        tracker = new CourseStats();
        // Counters, title and progress are restored before showToolbar, because the toolbar reads
        // them. The toolbar rebuild is queued, so handsFreeMode, which is restored a few lines
        // below, is already set when the layout is chosen.
        if (savedInstanceState != null) {
            gameId = savedInstanceState.getInt("GameID");
            localBees = savedInstanceState.getInt("localBees");
            localFlowers = savedInstanceState.getInt("localFlowers");
            lastTitle = savedInstanceState.getString("lastTitle");
            lastProgress = savedInstanceState.getFloat("lastProgress", 0);
            showToolbar(reviewAppId, gameId, lastTitle, false);

            hintsByDialogState = savedInstanceState.getBoolean("hintsByDialogState");
            // Cleared before calling initPurchases, which returns at once while the flag is true.
            // The dialog's saved mode is restored first so the picker reopens in the same mode.
            if (hintsByDialogState) {
                hintsByDialogState = false;
                hintsDialogStateInt = savedInstanceState.getInt("hintsByDialogStateInt");
                initPurchases(reviewAppId);
            }

            circleGameId = savedInstanceState.getInt("CircleGameID");
            // Holds the time stored at save, so onResume can tell that the resume follows a
            // recreation closely.
            onPauseTime = savedInstanceState.getLong("onPauseTime");

            adIsShowing = savedInstanceState.getBoolean("adIsShowing", false);
            vocabularPlaying = savedInstanceState.getBoolean("VocabularPlayngState");
            vocabularPaused = savedInstanceState.getBoolean("VocabularPause");
            handsFreeMode = savedInstanceState.getBoolean("HandsFreeMode", false);

        }
        if (hintsByDialogState) {
            initPurchases(reviewAppId);
        }
    }

    @Override
    public void onDestroy() {
        // Stops pending playback before the base class tears the activity down.
        releaseSound();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Hands-free playback keeps running while the screen is paused. Otherwise it is stopped.
        if (!handsFreeMode) {
            releaseSound();
        }

        // Blocks new sessions until onResume.
        paused = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // request codes from 1000 on carry an offset of 1000
        if (requestCode >= 1000) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant of request 1003 is posted as PermissionGrantEvent(1, 3). A denial of
                // these codes is ignored.
                EventBus.getDefault().post(new PermissionGrantEvent(1, requestCode - 1000));
            }
        } else if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // A grant of a code below 1000 is posted with the raw request code.
            EventBus.getDefault().post(new PermissionResultEvent(4, requestCode));
        } else if (!shouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO)) {
            if (AppPreferences.isAudioSpeechDenied(this)) {
                final ActionDialog actionDialog = new ActionDialog(this);
                actionDialog.showSimple(getResources().getString(Strings.noia_settings_title),
                        getResources().getString(Strings.noia_settings_message),
                        getResources().getString(Strings.Ok),
                        getResources().getString(Strings.noia_settings_cancel)
                        , false);

                // The confirm button does nothing more. The cancel button opens the app's system
                // details page so the permission can be granted there.
                actionDialog.setActionListeners(new ActionDialog.ActionListener() {
                    @Override
                    public boolean onConfirm() {
                        return false;
                    }

                    @Override
                    public boolean onCancel() {
                        // go to settings
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // ACTION_APPLICATION_DETAILS_SETTINGS expects a "package:" URI naming this
                        // app.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                        return false;
                    }
                });
            } else {
                AppPreferences.setAudioSpeechDenied(this);
            }
        }
    }

    @Override
    public void onResume() {
        // onPauseTime comes only from saved state, so this check matters right after a recreation.
        // If state was saved at T and the screen resumes at T+120 ms, 120 is below 300 and pending
        // playback is stopped. Hands-free mode is left playing.
        if (!handsFreeMode && AppUtils.getTrueTimeMillis() - onPauseTime < 300) {
            releaseSound();
        }
        paused = false;

        Application baseApplication = (Application) getApplication();
        if (baseApplication != null) {
            // Reports the concrete subclass, not AbstractActivity.
            baseApplication.trackActivity(this.getClass());
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // The keys written here must match those read in onCreate.
        outState.putString("lastTitle", lastTitle);

        outState.putInt("localBees", localBees);
        outState.putInt("localFlowers", localFlowers);
        outState.putFloat("lastProgress", lastProgress);

        outState.putBoolean("hintsByDialogState", hintsByDialogState);
        // The mode is written only while the picker is open and its object exists. If it is
        // missing, onCreate's getInt returns 0.
        if (hintsByDialogState) {
            if (hintsDialog != null) {
                outState.putInt("hintsByDialogStateInt", hintsDialog.getMode());
            }
        }

        outState.putInt("GameID", gameId);
        outState.putInt("CircleGameID", circleGameId);
        // The current time, not the time of a pause, is stored as onPauseTime for the resume
        // check.
        outState.putLong("onPauseTime", AppUtils.getTrueTimeMillis());
        outState.putBoolean("adIsShowing", adIsShowing);
        outState.putBoolean("VocabularPlayngState", vocabularPlaying);
        outState.putBoolean("VocabularPause", vocabularPaused);
        outState.putBoolean("HandsFreeMode", handsFreeMode);
    }

    public void initHintsDialog() {
        // Posting to the UI thread lets billing or other background callbacks call this. The same
        // dialog object is reused on later calls and shown with a 300 ms delay.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardHelper == null) {
                    rewardHelper = new LoadingDialog();
                }
                rewardHelper.showDelayed(AbstractActivity.this, 300);
            }
        });
    }

    public void hideHints() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (rewardHelper != null)
                    rewardHelper.dismiss();
            }
        });
    }


    public void finishWithTransition() {
        // finish comes first. overridePendingTransition then sets the animation used as this
        // activity closes.
        finish();

        // Type 11 screens leave with vertical slides, and other screens leave with horizontal
        // slides.
        int closeAnimId = gameType != 11 ? Anims.slide_in_left : Anims.slide_in_bottom;
        int openAnimId = gameType != 11 ? Anims.slide_out_right2 : Anims.slide_out_bottom;
        // Only from Android 14 on does the transition call accept a background color. The
        // paid-level zoom animations take priority over the slide pair in both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            overridePendingTransition(AppUtils.isCurrentLevelPaid(this) ? Anims.zoom_enter : closeAnimId, AppUtils.isCurrentLevelPaid(this) ? Anims.zoom_exit_reverse : openAnimId
                    , ContextCompat.getColor(this, Colors.fadeTransactionColak));
        } else {
            overridePendingTransition(AppUtils.isCurrentLevelPaid(this) ? Anims.zoom_enter : closeAnimId, AppUtils.isCurrentLevelPaid(this) ? Anims.zoom_exit_reverse : openAnimId);

        }
    }

    /**
     * Returns 0 or 2. A nonzero "ch" setting, or a lesson status of 0, 1 or 3, gives 0. Any other
     * status gives 2 only when the show-ad count is exactly 4 and the "premium_ad" config flag is
     * on. With status 2, a count of 4 and the flag on, the result is 2. With a count of 5, it is
     * 0.
     */
    public final int getHintsMode() {
        int checkMode = AppPreferences.getSettingValue(this, 0, "ch");
        if (checkMode != 0) {
            return 0;
        }
        LessonState lessonState = BillingManager.getInstance(this).getLessonState(AppUtils.getLanguageId(this));
        if (lessonState.getStatus() == 0
                || lessonState.getStatus() == 1
                || lessonState.getStatus() == 3) {
            return 0;
        } else {
            if (AppPreferences.getShowAdCount(this) == 4 && new ConfigLoader().isEnabled(this, "premium_ad")) {
                return 2;
            } else {
                return 0;
            }
        }
    }


    /**
     * Does nothing while the picker is already open. Otherwise it shows a loading dialog, asks
     * BillingManager for five in-app product ids, and registers callbacks. The product callback
     * replaces the loading dialog with GamePickerDialog, and the purchase callback reports the
     * outcome of a purchase.
     */
    public void initPurchases(final int appId) {
        if (!hintsByDialogState) {
            // A user language of 0 gets an explanatory message and no product query.
            if (AppUtils.getUserLanguage(AbstractActivity.this) == 0) {
                MessageDialog messageDialog = new MessageDialog();
                messageDialog.showDialog(AbstractActivity.this, getResources().getString(Strings.GooglePlayForbiddenInCountryTitle), getResources().getString(Strings.GooglePlayForbiddenInCountryMessage));
            } else {
                final LoadingDialog loadingDialog = new LoadingDialog();
                loadingDialog.show2(this);

                // The callbacks check this reference before they show any UI.
                final WeakReference<Context> activityRef = new WeakReference<>(this);
                final BillingManager billingManager = BillingManager.getInstance(this);
                List<String> list = new ArrayList<>();
                list.add("com.fel.all.gamepackage");
                list.add("com.fel.all.gamepackage1");
                list.add("com.fel.all.gamepackage2");
                list.add("com.fel.all.gamepackage3");
                list.add("com.fel.all.gamepackage4");
                billingManager.queryInAppProducts(list);

                billingManager.setInAppCallback(new BillingManager.InAppQueryListener() {
                    @Override
                    public void onLoaded(final ArrayList list) {
                        // With a null or empty list this callback does nothing. The loading dialog
                        // is dismissed on the non-empty path or in onError.
                        if (list != null && !list.isEmpty()) {
                            if (activityRef.get() != null) {
                                AbstractActivity.this.runOnUiThread(new Runnable() {
                                    public void run() {
                                        new StringBuilder().append("onQueryInAppEnd: ").append(list.size());
                                        loadingDialog.dismiss();
                                        // The dialog gets its own copy of the product list,
                                        // together with the current sign-in state.
                                        hintsDialog = new GamePickerDialog(activityRef.get(), new ArrayList<>(list), isSignedIn());
                                        hintsDialog.showMode(hintsDialogStateInt);
                                        hintsDialog.setSelectionListener(new GamePickerDialog.GamePickerListener() {
                                            @Override
                                            public boolean onGameSelected(Plan plan) {
                                                // Both the mode and the flag are reset before the
                                                // purchase starts, so a recreation during the
                                                // purchase does not reopen the picker.
                                                hintsDialogStateInt = 1;
                                                hintsByDialogState = false;
                                                startPurchase(billingManager, plan);
                                                return false;
                                            }

                                            @Override
                                            public boolean onCancelled() {
                                                new InAppNotifications().checkNotification35(AbstractActivity.this);
                                                hintsDialogStateInt = 1;
                                                hintsByDialogState = false;
                                                return false;
                                            }
                                        });
                                        // Set only after the dialog is shown and wired. A save
                                        // from this point on records the picker as open.
                                        hintsByDialogState = true;
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onError(String errors) {
                        if (activityRef.get() != null) {
                            loadingDialog.dismiss();
                            MessageDialog md = new MessageDialog();
                            md.showDialog(activityRef.get(), getResources().getString(Strings.Purchase_error_message), getResources().getString(Strings.Purchase_error_message_details, errors));
                        }
                    }
                });
                billingManager.setPurchaseCallback(new BillingManager.PurchaseCallback() {
                    @Override
                    public void onPurchase(Purchase purchase) {
                        // Two stored values. If either is positive, they are cleared and shown in
                        // the success message. With [3, 0], the message receives "3" and "0".
                        final int hintPrice[] = AppPreferences.getPurchaseHintInform(AbstractActivity.this);
                        if (hintPrice[0] > 0 || hintPrice[1] > 0) {
                            AppPreferences.resetPurchaseHintInform(AbstractActivity.this);
                            AbstractActivity.this.runOnUiThread(new Runnable() {
                                public void run() {
                                    MessageDialog md = new MessageDialog();
                                    md.showDialog(AbstractActivity.this, getString(Strings.HintPurchaseSuccessfulTitle), getString(Strings.HintPurchaseSuccessfulMessage, String.valueOf(hintPrice[0]), String.valueOf(hintPrice[1])));
                                }
                            });
                        }

                        new StringBuilder().append("onPurchaseSuccess: ").append(purchase.d().get(0));
                    }

                    @Override
                    public void onBillingError(a_2 errorRes) {
                        // A result code of 1 shows nothing. Any other code shows its message as
                        // the error details.
                        if (errorRes.b() != 1 && activityRef.get() != null) {
                            MessageDialog md = new MessageDialog();
                            md.showDialog(activityRef.get(), getResources().getString(Strings.Purchase_error_message), getResources().getString(Strings.Purchase_error_message_details, errorRes.a()));
                            new StringBuilder().append("onPurchaseError: ").append(errorRes.a());
                        }
                    }
                });
            }
        }
    }

    public final void startPurchase(BillingManager billingManager, Plan plan) {
        billingManager.signInForPurchase(this, plan);
    }

    public float getSpeechRate() {
        return speechRate;
    }

    /**
     * Speech use is recorded only when there is no rate timeout. The lesson sound plays as type 1
     * with the "l_" prefix and without the custom rate.
     */
    public SoundPlayer startLessonSession(int wpID, long rateTimeout) {
        if (rateTimeout == 0) {
            new InAppNotifications().recordSpeechUse(this);
        }
        return startSession(1,
                "l_",
                wpID,
                false,
                rateTimeout);
    }

    /**
     * Plays every id in wpList in order. Each completion advances the shared callbackIndex and
     * plays the next id, until the index reaches the list size. For [5, 9, 12] it plays 5, then 9,
     * then 12, and stops at index 3. The list must be non-empty and hold Integers, because get(0)
     * runs at once. The gameType parameter hides the field of the same name.
     */
    public void playSoundSequence(final int gameType, final ArrayList wpList, final boolean withRate) {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(this);
        }
        callbackIndex = 0;
        if (gameType == 1) {
            // Type 1 plays with the "l_" prefix at the custom rate or 1.0. Other types use
            // playWithDefaults with the custom rate, the words rate for type 2, or the default
            // rate.
            soundPlayer.play(AppUtils.getLanguageId(this), gameType, "l_", (Integer) wpList.get(callbackIndex), withRate ? getSpeechRate() : 1, 0);
        } else {
            soundPlayer.playWithDefaults(gameType, (Integer) wpList.get(callbackIndex), withRate ? getSpeechRate() : gameType == 2 ? gameInfo.getWordsSpeechRate() : gameInfo.getDefaultSpeechRate());
        }

        soundPlayer.setListeners(new SoundPlayer.PlaybackListener() {
            public boolean onStart(int wpID) {
                return false;
            }

            public boolean onError(int wpID) {
                return false;
            }

            public boolean onComplete(int wpID) {
                callbackIndex++;
                if (callbackIndex < wpList.size()) {
                    if (gameType == 1) {
                        soundPlayer.play(AppUtils.getLanguageId(AbstractActivity.this), gameType, "l_", (Integer) wpList.get(callbackIndex), withRate ? getSpeechRate() : 1, 0);
                    } else {
                        soundPlayer.playWithDefaults(gameType, (Integer) wpList.get(callbackIndex), withRate ? getSpeechRate() : gameType == 2 ? gameInfo.getWordsSpeechRate() : gameInfo.getDefaultSpeechRate());
                    }
                }
                return false;
            }
        });
    }

    /**
     * Plays a single sound, blocked while paused unless hands-free mode is on. The listener ties
     * adShowing to that playback. The player is returned even when nothing was played, so callers
     * can attach to it. The rate is the custom speech rate when withRate is true, the words rate
     * for type 2, and the default rate otherwise.
     */
    public SoundPlayer startSession(int gameType, String gamePrefix, int wpID, boolean withRate, long rateTimeout) {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(this);
        }

        soundPlayer.setListeners(new SoundPlayer.PlaybackListener() {
            public boolean onStart(int wpID) {
                setAdShowing(true);
                return false;
            }

            public boolean onError(int wpID) {
                setAdShowing(false);
                return false;
            }

            @Override
            public boolean onComplete(int wpID) {
                setAdShowing(false);
                return false;
            }
        });
        if (!paused || handsFreeMode) {
            soundPlayer.play(AppUtils.getLanguageId(this), gameType, gamePrefix, wpID,
                    withRate ? getSpeechRate() :
                            gameType == 2 ?
                                    gameInfo.getWordsSpeechRate() :
                                    gameInfo.getDefaultSpeechRate(),
                    rateTimeout
            );
        }
        return soundPlayer;
    }

    /**
     * Unlike startSession, the language comes from the caller and no prefix is passed. Hands-free
     * mode replaces rateDelay with the configured timeout plus 1 ms.
     */
    public void startSessionWithId(int gameID, int languageID, int wpID, boolean withRate, long rateDelay) {
        if (soundPlayer == null) {
            soundPlayer = new SoundPlayer(this);
        }

        soundPlayer.setListeners(new SoundPlayer.PlaybackListener() {
            public boolean onStart(int wpID) {
                setAdShowing(true);
                return false;
            }

            public boolean onError(int wpID) {
                setAdShowing(false);
                return false;
            }

            @Override
            public boolean onComplete(int wpID) {
                setAdShowing(false);
                return false;
            }
        });
        if (!paused || handsFreeMode) {
            long timeout = handsFreeMode ? AppUtils.getTimeoutMillis(AbstractActivity.this) + 1 : rateDelay;
            soundPlayer.play(languageID, gameID, null, wpID,
                    withRate ? getSpeechRate() :
                            gameID == 2 ?
                                    gameInfo.getWordsSpeechRate() :
                                    gameInfo.getDefaultSpeechRate(),
                    timeout
            );
        }
    }

    /**
     * Plays the result sound only when the course audio mode is 1.
     */
    public void restartSound(int gameID) {
        if (gameInfo.getAudioMode() == 1) {
            if (soundPlayer == null) {
                soundPlayer = new SoundPlayer(this);
            }
            soundPlayer.playResultSound(gameID);
        }
    }

    /**
     * Position within the current playSoundSequence list. Starting a new sequence resets it to 0
     * for every caller.
     */
    public int callbackIndex = 0;

    /**
     * Speech use is recorded only for plain playback, with no custom rate and no timeout.
     */
    public SoundPlayer startTimedSession(int gameId, int wpID, boolean withRate, long rateTimeout) {
        if (!withRate && rateTimeout == 0) {
            new InAppNotifications().recordSpeechUse(this);
        }
        return startSession(gameId, null, wpID, withRate, rateTimeout);
    }

    public SoundPlayer startWordSession(int wpID, long rateTimeout) {
        if (rateTimeout == 0) {
            new InAppNotifications().recordSpeechUse(this);
        }
        // Word sounds use the "w_" prefix and always play without the custom rate.
        return startSession(1, "w_", wpID, false, rateTimeout);
    }

    /**
     * Clears adShowing even when no player was created yet.
     */
    public void releaseSound() {
        if (soundPlayer != null) {
            soundPlayer.stopPendingPlayback();
        }

        setAdShowing(false);
    }

    public void resetCounters() {
        localFlowers = 0;
        localBees = 0;
    }

    public void setHandsFreeMode(boolean mode) {
        handsFreeMode = mode;
    }

    public boolean isAdShowing() {
        return adShowing;
    }

    public void setAdShowing(boolean adShowing) {
        this.adShowing = adShowing;
    }

    /**
     * Recording sounds use the "r_" prefix. As in startTimedSession, speech use is recorded only
     * for plain playback.
     */
    public SoundPlayer startRecordSession(int wpID, boolean withRate, long rateTimeout) {
        if (!withRate && rateTimeout == 0) {
            new InAppNotifications().recordSpeechUse(this);
        }
        return startSession(1, "r_", wpID, withRate, rateTimeout);
    }

    /**
     * Updates the rate in memory, saves it through gameInfo, and uploads it under "sr" after
     * passing it with 2 to AppUtils.roundFloat.
     */
    public void setSpeechRate(float rate) {
        speechRate = rate;
        gameInfo.saveSpeechRate(this, rate);
        new UserDataSync().uploadSetting(this, "sr", AppUtils.roundFloat(rate, 2));
    }

    public int getBees() {
        return localBees;
    }

    public int getFlowers() {
        return localFlowers;
    }

    /**
     * Shows the end-of-game bee animation and its result views. From the end-game screen with
     * animations on, it plays the animation and fades the views in one after another. Otherwise it
     * shows everything at once with the animation paused on a fixed frame. feedbackLayout must be
     * non-null in both branches. nextLevelLayout is null-checked only in the second branch.
     */
    public void showBeeAnimation(LottieAnimationView lottieAnimationView, float progress, boolean fromEndGame, StarProgressView starProgressView, View feedbackLayout, View lastProgressText, View nextLevelLayout) {
        if (lottieAnimationView != null) {
            String beeFileName = AppUtils.getBeeAnimationFile(progress);

            lottieAnimationView.setAnimation(beeFileName);
            if (fromEndGame && AppPreferences.isAnimationsEnabled(this)) {
                lottieAnimationView.setVisibility(View.VISIBLE);
                lottieAnimationView.playAnimation();
                if (starProgressView != null) {
                    starProgressView.setStarsAnimated(true);
                }
                feedbackLayout.setVisibility(View.VISIBLE);
                if (lastProgressText != null) {
                    lastProgressText.setVisibility(View.VISIBLE);
                }
                nextLevelLayout.setVisibility(View.VISIBLE);

                // Each fade lasts 350 ms, with start offsets of 0, 375 and 750 ms, so each view
                // begins just after the previous one finishes.
                new FadeInAnimator().start(feedbackLayout, 350, 0);
                if (lastProgressText != null) {
                    new FadeInAnimator().start(lastProgressText, 350, 375);
                }
                new FadeInAnimator().start(nextLevelLayout, 350, 750);
            } else {
                feedbackLayout.setVisibility(View.VISIBLE);
                if (lastProgressText != null) {
                    lastProgressText.setVisibility(View.VISIBLE);
                }
                if (nextLevelLayout != null) {
                    nextLevelLayout.setVisibility(View.VISIBLE);
                }
                lottieAnimationView.setVisibility(View.VISIBLE);
                lottieAnimationView.pauseAnimation();
                // The animation is paused on a fixed frame for each file. Any file not listed
                // keeps the frame it was on.
                switch (beeFileName) {
                    case "bee_1v2.json":
                        lottieAnimationView.setFrame(30);
                        break;
                    case "bee_2v2.json":
                        lottieAnimationView.setFrame(60);
                        break;
                    case "bee_3v2.json":
                        lottieAnimationView.setFrame(84);
                        break;
                    case "bee_4v2.json":
                    case "bee_5v2.json":
                        lottieAnimationView.setFrame(68);
                        break;
                }
            }
        }
    }


    public final void fullWidthLayout(TextView textView) {
        // The cast requires the view to sit in a ConstraintLayout, and throws ClassCastException
        // otherwise.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) textView.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        textView.setLayoutParams(lp);
    }

    public void setVocabularPlaying(boolean vocabularPlaying) {
        this.vocabularPlaying = vocabularPlaying;
        AppPreferences.setHandsFreePlayState(this, vocabularPlaying);
    }

    public void setVocabularPaused(boolean vocabularPaused) {
        this.vocabularPaused = vocabularPaused;
    }

    /**
     * The fraction is scaled to the 0 to 100 range of the bar, so 0.75 becomes 75. lastProgress is
     * reset to 0, so the next animateProgress starts from an empty bar.
     */
    public void updateStarProgress(float progress) {
        progressTarget = progress;
        lastProgress = 0f;
        ProgressBar gameProgress = findViewById(ViewIds.GameProgressBar);

        if (gameProgress != null) {
            gameProgress.setProgressDrawable(ContextCompat.getDrawable(this, getProgressDrawableId()));
            gameProgress.setProgress((int) (progress * 100));
        }

        // Only an exact 1f triggers the review request, and only when preferences say a review
        // should be shown.
        if (progress == 1f && AppPreferences.isNeedShowGoogleInAppReview(this)) {
            EventBus.getDefault().post(new DashboardEvent(24));
        }
    }

    public final int getProgressDrawableId() {
        switch (colorTheme) {
            case 2:
                return Drawables.progress_theme2;
            case 3:
                return Drawables.progress_theme3;
            case 4:
                return Drawables.progress_theme4;
            case 5:
                return Drawables.progress_theme5;
            case 6:
                return Drawables.progress_theme6;
            default:
                return Drawables.progress_default;
        }
    }

    /**
     * The bar is animated from lastProgress to progress. Both are scaled by 1000 for
     * ProgressAnimation, so 0.4 to 0.6 becomes 400 to 600. The animation lasts 500 ms only when
     * withDelay is true and the target lies within 0 to 1. Otherwise its duration is 0 and the bar
     * jumps. lastProgress is updated even when no bar is found.
     */
    public void animateProgress(boolean withDelay, float progress) {
        progressBar = findViewById(ViewIds.ProgressBar);

        if (progressBar != null) {
            int drawableId = getProgressDrawableId();
            progressBar.setProgressDrawable(ContextCompat.getDrawable(this, drawableId));
            Animation pa = new ProgressAnimation(progressBar, lastProgress * 1000, progress * 1000);
            if (progress >= 0 && progress <= 1 && withDelay) {
                pa.setDuration(500);
            } else {
                pa.setDuration(0);
            }
            pa.setInterpolator(new AccelerateDecelerateInterpolator());
            progressBar.startAnimation(pa);
        }
        lastProgress = progress;

        if (progress == 1f && AppPreferences.isNeedShowGoogleInAppReview(this)) {
            EventBus.getDefault().post(new DashboardEvent(24));
        }

    }

    public void exitToHome() {
        // Increments the count that getHintsMode compares with 4, then leaves.
        AppPreferences.incrementShowAdCount(AbstractActivity.this);
        finishWithTransition();
    }

    /**
     * lastTitle is updated only when a title view exists. Otherwise showToolbarDelayed keeps it up
     * to date. A change of title fades over 200 ms.
     */
    public void setTitle(String title, boolean needAnim) {
        if (titleView != null) {
            if (needAnim) {
                AppUtils.crossFadeText(titleView, title, 200);
            } else {
                titleView.setText(title);
            }
            lastTitle = title;
        }
    }

    public boolean shouldShowBees() {

        // Only these five games can show bees. They also need an active subscription and a nonzero
        // hints mode, which in practice means mode 2.
        switch (gameId) {
            case 24:
            case 117:
            case 109:
            case 34:
            case 23:
                return BillingManager.getInstance(this).isSubscribed()
                        && getHintsMode() != 0;
        }
        return false;
    }

    /**
     * Negative values remove bees, and the total stops at zero. With 3 bees, adding -5 leaves 0.
     */
    public void addBees(int bees) {
        localBees += bees;
        if (localBees < 0) {
            localBees = 0;
        }
    }

    public void addBeesIfAllowed(int bees) {
        // When AppUtils.isSimilarLanguage is true, bees are added only when reviewAppId is 1.
        if (!AppUtils.isSimilarLanguage(this) || reviewAppId == 1) {
            localBees += bees;
            if (localBees < 0) {
                localBees = 0;
            }
        }
    }

    public void addFlowers(int flowers) {
        localFlowers += flowers;
        if (localFlowers < 0) {
            localFlowers = 0;
        }
    }

    /**
     * Grows the icon to 120% around its centre over 250 ms. One reversed repeat brings it back, so
     * the pulse lasts 500 ms in all.
     */
    public final void animateBeeIcon(ImageView imageView) {
        Animation anim = new ScaleAnimation(
                1.0f, 1.2f, // Start and end values for the X axis scaling
                1.0f, 1.2f, // Start and end values for the Y axis scaling
                Animation.RELATIVE_TO_SELF, 0.5f, // Pivot point of X scaling
                Animation.RELATIVE_TO_SELF, 0.5f  // Pivot point of Y scaling
        );
        anim.setDuration(250); // Set the duration in milliseconds
        anim.setRepeatCount(1); // Set the number of times the animation should repeat
        anim.setRepeatMode(Animation.REVERSE);

        imageView.startAnimation(anim);
    }

    /**
     * Passes the game's state to InGameMenuFragment and shows it in FragmentContainer. The bee
     * count is put under both "bees" and "Bees", and flowers under "Flowers". A GameEvent with
     * code 3 is posted before the fragment is replaced.
     */
    public final void openGameMenu(int appId, int wpID) {
        Bundle bundle = new Bundle();
        bundle.putInt("AppID", appId);
        bundle.putBoolean("animated", true);

        bundle.putInt("gameTypeFlag", gameType);
        bundle.putInt("CircleGameID", circleGameId);
        bundle.putInt("GameID", gameId);
        bundle.putFloat("progress", lastProgress);
        bundle.putInt("bees", localBees);

        bundle.putString("TopicTitleGame", topicTitle);

        bundle.putInt("Flowers", getFlowers());
        bundle.putInt("Bees", getBees());

        bundle.putInt("wpID", wpID);
        if (gameType == 2) {
            // On game type 2 the subtopic title is read from the Media row with this id. If no row
            // matches, no title is put into the bundle.
            Cursor cursor = AlphabetDatabase.getInstance(this).rawQuery("Select InfoS1 from Media where MediaID = " + subtopicId);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    subtopicTitle = cursor.getString(0);
                    bundle.putString("SubtopicTitleGame", subtopicTitle);
                }
                cursor.close();
            }
        } else {
            bundle.putString("SubtopicTitleGame", subtopicTitle);
        }

        try {
            EventBus.getDefault().post(new GameEvent(appId, 3));
            Fragment gameMenu = new InGameMenuFragment();
            gameMenu.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(ViewIds.FragmentContainer,
                    gameMenu, "menuingame").commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rules for a word. The rules payload is passed as null.
     */
    public void showWordsRules(final int appId, NameParts wpDescription) {
        showRulesFragment(appId, null, wpDescription);
    }

    /**
     * Rules from a rules object. The word description is passed as null.
     */
    public void showRules(int appId, RulesLearnObject rulesData) {

        showRulesFragment(appId, rulesData, null);


    }

    public final void showRulesFragment(int appId, RulesLearnObject rulesData, NameParts wpDescription) {
        // When AppUtils.isActivityReady reports false, a dialog is shown in place of the fragment.
        // Its confirm button leaves the screen and posts DashboardEvent(18) one second later, and
        // its cancel button does nothing more.
        if (AppUtils.isActivityReady(AbstractActivity.this)) {
            try {
                Bundle bundle = new Bundle();
                bundle.putInt("AppID", appId);
                bundle.putSerializable("rulesData", rulesData);
                bundle.putParcelable("wpDescription", wpDescription);

                Fragment rulesFragment = new ReportFragment();
                rulesFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                // The animation pair depends on whether the current level is paid.
                // AppUtils.isCurrentLevelPaid is asked once for each animation.
                fragmentTransaction.setCustomAnimations(
                        AppUtils.isCurrentLevelPaid(AbstractActivity.this) ? Animators.fadein : Animators.slide_in_bottom,
                        AppUtils.isCurrentLevelPaid(AbstractActivity.this) ? Animators.zoom_exit_reverse : Animators.reversefadein
                );
                fragmentTransaction.replace(ViewIds.FragmentContainer, rulesFragment, "rapportFragment").commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final ActionDialog actionDialog = new ActionDialog(this);
            actionDialog.showSimple(
                    getResources().getString(Strings.NoInternetConnection),
                    getResources().getString(Strings.HintDownloadInternetConnectionMessage),
                    getResources().getString(Strings.PlayOffline),
                    getResources().getString(Strings.Cancel),
                    true);
            actionDialog.setActionListeners(new ActionDialog.ActionListener() {
                @Override
                public boolean onConfirm() {
                    // The screen is finished first. The Handler posts the dashboard event one
                    // second later, once the transition has had time to run.
                    finishWithTransition();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            EventBus.getDefault().post(new DashboardEvent(18));
                        }
                    }, 1000);
                    return false;
                }

                @Override
                public boolean onCancel() {
                    return false;
                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        new StringBuilder().append(newConfig.orientation).append(" ");
        // The saved language is applied again before the base class handles the new configuration,
        // so the resources loaded afterwards use the app's chosen locale and not the system one.
        int newLanguageId = AppUtils.getSavedLanguageId(this);
        AppUtils.applyLocale(this, newLanguageId);
        super.onConfigurationChanged(newConfig);
    }

    public void closeActivity() {
        // Leaves with the same transition as finishWithTransition.
        finishWithTransition();
    }

}
