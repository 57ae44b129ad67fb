/*
 * Base for game screens. In onViewCreated it copies the game's identity and settings from the
 * hosting wpActivity, which it holds through a weak reference, and restores its own progress
 * fields from saved state or arguments. It manages a low-volume hint overlay in the activity
 * window: the overlay is shown when the music stream is at or below 10 percent, and hidden when
 * volume rises, when its button is tapped or when the ready listener fires. onEndGame posts a
 * single delayed completion call to the activity. That call is cancelled on pause outside
 * hands-free mode and on view destruction, and reposted by onResume. The EventBus registration
 * from onStart is removed in onStop, and onDestroyView drops the observer and references.
 */
package game;

import android.content.Context;
import android.graphics.Rect;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;

import base.GameBaseFragment;
import settings.AppSettings;
import app.dashboard4.HintStore;
import app.integrity.AudioStateEvent;
import app.integrity.VolumeObserver;
import app.hand.PrefKeys;
import com.norvotix.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class GameFragment extends GameBaseFragment {


    public int gameLevel;
    public int wrongIndex = 0;
    public boolean isRightToLeft, handsFree = false;
    public boolean gameFinished, tutorialOffset, hintEnabled;
    public PrefKeys tracker;
    /**
     * Assigned only when the fragment has arguments, and cleared and nulled in onDestroyView.
     * Methods that call get() on it without a check need both conditions to hold.
     */
    public WeakReference<wpActivity> activityRef;
    /**
     * Found in the activity's decor view rather than this fragment's layout, so onDestroyView
     * hides it explicitly; otherwise it would remain visible after the game leaves.
     */
    public View overlayView;
    public ImageView hintButton;
    public VolumeObserver settingsObserver;
    public int difficulty = 1;
    public String packageName;
    public int screenSize;
    public int gameMode = 8;
    public boolean pendingResume;
    public int orientation = -1, gameSubtype;

    public int statusBarHeight;

    public int gameIndex = 0, nextGameId;
    public int circleGameId;
    public int progress = 0;
    public String gameName;

    public AppSettings prefs;
    /**
     * Set by onEndGame and reset to false once the posted completion runs. It is saved in instance
     * state, so a restored fragment re-triggers completion in onResume.
     */
    public Boolean openNextGame = false;
    public Handler handler;
    public Runnable pendingRunnable;

    public ArrayList gameList;

    @Override
    public void onStart() {
        super.onStart();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * State 1 shows the hint only when the music volume is at or below 10 percent of its maximum;
     * state 2 shows it unconditionally while attached. Example: volume 1 of 15 gives about 0.067,
     * which is not above 0.1, so the hint appears.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(AudioStateEvent stateEvent) {
        if (stateEvent != null && stateEvent.getState() == 1) {
            if (getActivity() != null) {
                AudioManager audioMgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                if (audioMgr != null) {
                    float percent = 0.0f;
                    int volume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (volume > 0) percent = (float) volume / (float) maxVolume;
                    boolean volumeLowEnoughForHint = percent > 0.1f;
                    if (!volumeLowEnoughForHint) {
                        showHintView();
                    }
                }
            }
        }
        if (stateEvent != null && stateEvent.getState() == 2) {
            if (getActivity() != null) {
                showHintView();
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the overlay only if it exists and the hint is still enabled. In hands-free mode the
     * top padding is the status bar padding when AppPreferences.isPauseRepeatLoop is true, and 0
     * otherwise.
     */
    public final void showHintView() {
        if (overlayView != null) {
            if (hintEnabled) {
                if(handsFree) {
                    int topMargin = 0;
                    if (AppPreferences.isPauseRepeatLoop(getActivity())) {
                        topMargin = getResources().getDimensionPixelSize(R.dimen.statusBarPadding);
                    }
                    overlayView.setPadding(0, topMargin, 0, 0);
                }
                overlayView.setVisibility(View.VISIBLE);
            }
        }
    }

    // Spends one hint of the first kind when any is left, otherwise offers purchases
    public boolean lowerVolume(int type) {
        // hints[0] is the first kind's remaining count. The finally block refreshes the activity
        // counters even if addHints throws, although the exception still propagates.
        int hints[] = new HintStore().getHintCounts(getActivity());
        if (hints[0] <= 0) {
            activityRef.get().initPurchases(language);
            return false;
        } else {
            try {
                new HintStore().addHints(getActivity(), -1, 0);
            } finally {
                activityRef.get().refreshCounters(language, type, true);
            }
        }
        return true;
    }

    // Spends one hint of the second kind when any is left, otherwise offers purchases
    public boolean raiseVolume(int type) {
        // Same flow as lowerVolume, but it reads hints[1] and subtracts from the second count.
        int hints[] = new HintStore().getHintCounts(getActivity());
        if (hints[1] <= 0) {
            activityRef.get().initPurchases(language);
            return false;
        } else {
            try {
                new HintStore().addHints(getActivity(), 0, -1);
            } finally {
                activityRef.get().refreshCounters(language, type, true);
            }
        }
        return true;
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A detached fragment skips the whole setup, leaving activityRef and the overlay unset.
        if (getContext() == null || getActivity() == null) return;
        tracker = new PrefKeys();
        packageName = getActivity().getPackageName();

        // The session flag is read through consumeShowNoSoundPerSession. If this game shows no
        // overlay, the else branch at the end writes it back to true.
        hintEnabled = AppPreferences.consumeShowNoSoundPerSession(getActivity());

        if (getArguments() != null) {
            // The host must be a wpActivity for this cast. handsFree is still false here unless
            // setHandsFree was called earlier, and it is sent to the activity again after a
            // restore.
            activityRef = new WeakReference<>((wpActivity) getActivity());
            activityRef.get().setHandsFreeMode(handsFree);
            gameId = activityRef.get().getGameId();
            // A CircleGameID argument overrides the activity's value.
            circleGameId = getArguments().getInt("CircleGameID", activityRef.get().getCircleGameId());
            gameSubtype = activityRef.get().getAppId();
            gameLevel = activityRef.get().getLevelId();
            gameName = activityRef.get().getLanguageTag();
            gameFinished = activityRef.get().isFinishRequested();
            language = activityRef.get().getLanguage();
            topicId = activityRef.get().getTopicId();
            subtopicId = activityRef.get().getSubtopicId();
            gameMode = activityRef.get().getGameType();
            gameList = activityRef.get().getAllResults();
            difficulty = activityRef.get().getColorTheme();
            statusBarHeight = getStatusBarHeight();
            orientation = getResources().getConfiguration().orientation;
            screenSize = getResources().getInteger(R.integer.layoutIdf);

            if (prefs == null)
                prefs = AppPreferences.getSettings(getActivity());

            progress = prefs.getProgress();
            isRightToLeft = prefs.getLayoutDirection() == 1;

            // Saved state takes priority over arguments. Without it, indexGame and nextGameID are
            // read only when present, so missing keys keep their defaults of 0.
            if (savedInstanceState != null) {
                gameIndex = savedInstanceState.getInt("indexGame");
                openNextGame = savedInstanceState.getBoolean("shouldOpenNextGame");
                wrongIndex = savedInstanceState.getInt("wrongIndex");
                tutorialOffset = savedInstanceState.getBoolean("tutorialOffset");
                handsFree = savedInstanceState.getBoolean("HandsFree");
                activityRef.get().setHandsFreeMode(handsFree);
            } else {
                Bundle args = getArguments();
                if (args != null) {
                    if (args.containsKey("indexGame")) {
                        gameIndex = getArguments().getInt("indexGame");
                    }
                    if (args.containsKey("nextGameID")) {
                        nextGameId = getArguments().getInt("nextGameID");
                    }
                }
            }
        }

        if (getActivity().getWindow() != null) {
            // These games never show the low-volume hint overlay
            if (gameId != 23 && gameId != 24 && gameId != 27
                    && gameId != 209 && gameId != 306 && gameId != 304
                    && activityRef != null && activityRef.get().getLastProgress() == 0) {
                // The overlay and its button live in the activity's window, which lets the hint
                // sit above the game layout.
                overlayView = getActivity().getWindow().getDecorView().findViewById(R.id.header_hint3_overlay);
                hintButton = getActivity().getWindow().getDecorView().findViewById(R.id.header_hint3_img);
                AppUtils.scheduleViewAnimation(getActivity(), hintButton, 2);
                hintButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the hint button turns the hint off for the rest of this view's
                        // life, so later volume drops or audio events do not bring it back.
                        hintEnabled = false;
                        overlayView.setVisibility(View.GONE);
                    }
                });

                AudioManager audioMgr = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                if (audioMgr != null) {
                    float percent = 0.0f;
                    int volume = audioMgr.getStreamVolume(AudioManager.STREAM_MUSIC);
                    int maxVolume = audioMgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                    if (volume > 0) percent = (float) volume / (float) maxVolume;
                    // percent stays 0 when the volume is 0, so a muted stream always counts as low
                    // and no division takes place.
                    boolean volumeLowEnoughForHint = percent > 0.1f;
                    if (!volumeLowEnoughForHint) {
                        showHintView();
                    }
                }

                // While the hint is enabled, the listener hides the overlay when it receives true
                // and shows it again when it receives false.
                settingsObserver = new VolumeObserver(getActivity(), new Handler(), new VolumeObserver.VolumeListener() {
                    @Override
                    public void onVolumeChanged(boolean newVolume) {
                        if (hintEnabled && overlayView != null) {
                            if (newVolume) {
                                overlayView.setVisibility(View.GONE);
                            } else {
                                showHintView();
                            }
                        }
                    }
                });

                setOnReadyListener(new OnReadyListener() {
                    @Override
                    public void onReady() {
                        // Once the game reports ready, the hint is switched off and hidden for
                        // good.
                        hintEnabled = false;
                        if (overlayView != null) {
                            overlayView.setVisibility(View.GONE);
                        }
                    }
                });

                if (getActivity() != null) {
                    // Watching every descendant of the system settings URI lets volume changes
                    // made outside the app reach the observer. The registration is removed in
                    // onDestroyView.
                    getActivity().getContentResolver().registerContentObserver(android.provider.Settings.System.CONTENT_URI,
                            true, settingsObserver);

                }
            } else {
                if (hintEnabled)
                    AppPreferences.setShowNoSoundPerSession(getActivity(), true);
            }
        }
    }

    public void onResume() {
        super.onResume();
        // If a completion was pending when the fragment paused or was recreated, onEndGame(0)
        // reposts it with no delay. Because openNextGame is already true, progress is not advanced
        // a second time.
        if (openNextGame) {
            onEndGame(0);
        } else {
            pendingResume = true;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // In hands-free mode the sound and any pending completion keep running through the pause.
        // Otherwise both stop, and openNextGame stays true so onResume can repost.
        if (!handsFree) {
            if (activityRef != null) {
                activityRef.get().releaseSound();
            }
            if (handler != null && pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }
        }
    }

    /**
     * Progress advances only on the first call, when gameMode is not 11 and the category type is
     * 1. Any earlier runnable is removed, so only one completion is pending. Test builds use 200
     * ms; otherwise the given delay. For example, onEndGame(1500) posts after 1.5 s and passes
     * true for a non-zero delay.
     */
    public void onEndGame(long delay) {
        if (activityRef != null && activityRef.get() != null) {
            if (!openNextGame && gameMode != 11 && AppUtils.getCategoryType(language, gameId) == 1) {
                activityRef.get().advanceProgress(true);
            }
            openNextGame = true;

            if (handler != null && pendingRunnable != null) {
                handler.removeCallbacks(pendingRunnable);
            }

            handler = new Handler();
            pendingRunnable = new Runnable() {
                @Override
                public void run() {
                    if (activityRef != null && activityRef.get() != null) {
                        activityRef.get().onPageCompleted(getLevelId(GameFragment.this), gameIndex, null, null, delay != 0);
                        setOpenNextGame(GameFragment.this, false);
                    }
                }
            };
            handler.postDelayed(pendingRunnable, (AppUtils.isTestBuild() ? 200 : delay));
        }
    }

    /**
     * Static accessors used by the anonymous runnable to read gameId and reset openNextGame on the
     * enclosing fragment.
     */
    public static int getLevelId(GameFragment gameFragment) {
        return gameFragment.gameId;
    }

    public static Boolean setOpenNextGame(GameFragment gameFragment, Boolean b) {
        return gameFragment.openNextGame = b;
    }

    /**
     * The keys written here are the ones onViewCreated reads back when savedInstanceState is
     * non-null.
     */
    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("indexGame", gameIndex);
        outState.putBoolean("shouldOpenNextGame", openNextGame);
        outState.putInt("wrongIndex", wrongIndex);
        outState.putBoolean("tutorialOffset", tutorialOffset);
        outState.putBoolean("HandsFree", handsFree);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The pending completion is cancelled before the references are cleared, so the runnable
        // cannot call the activity after the view is gone.
        if (handler != null && pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (overlayView != null) {
            overlayView.setVisibility(View.GONE);
        }
        if (getActivity() != null && settingsObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(settingsObserver);
        }
        pendingRunnable = null;
        handler = null;
        resetIndex(-1);
        // activityRef is left null when onViewCreated had no arguments to assign it from.
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = null;
        tracker = null;
        overlayView = null;
        settingsObserver = null;
        if (hintButton != null) {
            hintButton.setOnClickListener(null);
            hintButton = null;
        }
    }

    /**
     * Returns a height only when the layoutIdf integer is 1. It prefers the top of the window's
     * visible frame and falls back to the platform's status_bar_height dimension when that top is
     * 0; otherwise it returns 0.
     */
    public int getStatusBarHeight() {
        int screenSize = getResources().getInteger(R.integer.layoutIdf);
        int height = 0;
        if (screenSize == 1 && getActivity() != null && getActivity().getWindow() != null) {
            Rect rectangle = new Rect();
            Window window = getActivity().getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int statusBarHeight = rectangle.top;

            if (statusBarHeight > 0) {
                height = statusBarHeight;
            } else {
                int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
                if (resourceId > 0) {
                    height = getResources().getDimensionPixelSize(resourceId);
                }
            }
        }
        return height;
    }

    /**
     * Builds a drawable name from the language and circle number: language 2 with circle 3 gives
     * circle_words_3, any other language gives circle_phr_3. It returns 0 when detached.
     */
    public int getCircleResId(int circle) {
        if (getActivity() != null) {
            int resId = 0;
            if (language == 2) {
                resId = AppUtils.getDrawableId2(getActivity(), "circle_words_" + circle);
            } else {
                resId = AppUtils.getDrawableId2(getActivity(), "circle_phr_" + circle);
            }
            return resId;
        } else {
            return 0;
        }
    }

    public int getBackgroundResId(int backgroundIndex) {
        // Index 0 selects the default background; every other index selects the alternate one.
        return backgroundIndex == 0 ? R.drawable.game_background_default : R.drawable.game_background_alternate;
    }

    /**
     * Subtracts the screen size minus the target's size from scrollTarget's window position. On a
     * 1080x1920 screen with a 200x100 target and scrollTarget at (500, 800), this gives (500-880,
     * 800-1820) = (-380, -1020). A null view or detached fragment yields {0, 0}.
     */
    public int[] computeViewOffset(View target, View scrollTarget) {
        if (target != null && scrollTarget != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            if (getActivity() != null) {
                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                int width = metrics.widthPixels - target.getWidth();
                int height = metrics.heightPixels - target.getHeight();
                int[] pos2 = new int[2];
                scrollTarget.getLocationInWindow(pos2);
                pos2[0] -= width;
                pos2[1] -= height;
                return pos2;
            }
        }
        return new int[2];
    }

    public void reportResult() {
        // Passes the current language and gameId to the activity, so activityRef must still be
        // set.
        activityRef.get().handleResultCode(language, gameId);
    }

    /**
     * The integer argument is used directly as a drawable resource id. Nothing is set when the
     * fragment is detached or the layout is null.
     */
    public void setLayoutBackground(LinearLayout layout, int framesCompleted) {
        if (getActivity() != null) {
            if (layout != null)
                layout.setBackground(androidx.core.content.ContextCompat.getDrawable(getActivity(), framesCompleted));
        }
    }

    /**
     * Calling this before onViewCreated lets the activity receive hands-free mode there, unless
     * saved state restores a different value.
     */
    public void setHandsFree() {
        handsFree = true;
    }
}
