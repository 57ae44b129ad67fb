/*
 * Shows a list of ExceptionItem rows under a pronunciation header and plays their sounds one after
 * another, highlighting the row being played. onViewCreated restores the play flag and index,
 * reads the items and pronunciation from the arguments, then calls initViews, which wires row
 * taps, a play/stop button and a back area. Playback is a chain: playNext posts a step that
 * highlights and plays the item at playIndex, then posts a second step after the sound's duration
 * that clears the highlight, advances playIndex and calls playNext again. The playing, playIndex,
 * handler and playRunnable fields are shared by the tap handlers, the chain and the lifecycle
 * methods.
 */
package app.rules;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.rules.ExceptionItem;
import com.norvotix.rules.ExceptionsLearnData;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import app.adapter.ExceptionsAdapter;
import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.integrity.AlphaTouchListener;

import tracing.PerformanceTracer;

import java.util.ArrayList;

public class ExceptionsLearnFragment extends Fragment {
    /**
     * True while the play chain should continue; stop taps, reaching the end of the list, the back
     * area and setMenuVisibility(false) set it to false, and the chain checks it before each step.
     */
    public boolean playing = false;
    /**
     * Holds the last visible row recorded when scrolling settles; it is restored when the view is
     * built while not playing.
     */
    public int scrollPosition = 0;
    /**
     * Blocks further row taps until the tapped sound's duration has passed.
     */
    public boolean clickEnabled = true;
    /**
     * Lets the back area act only once, because nothing shown sets it back to true.
     */
    public boolean canScroll = true;
    /**
     * Holds the row the chain plays next; it is saved under "index" and restored in onViewCreated.
     */
    public int playIndex = 0;
    /**
     * While animating is true, animateImage ignores every call; animationTarget keeps the
     * direction of the running animation and returns to 0 when it ends.
     */
    public boolean animating = false;
    public int animationTarget = 0;
    public ArrayList items;
    public String pronunciation;
    public RulesActivity rulesActivity;
    public ExceptionsAdapter adapter;
    public Handler handler;
    /**
     * Holds only the most recently posted chain step, so cancelPendingPlay can remove only that
     * one.
     */
    public Runnable playRunnable;
    /**
     * Bound to the main looper and used only for row-tap timeouts; onDestroy clears all of its
     * messages.
     */
    private final Handler clickHandler = new Handler(Looper.getMainLooper());
    public RecyclerView recyclerView;
    public ImageView animatedImage;

    public ExceptionsLearnFragment() {
    }

    public final void animateImage(final Context context, final int direction) {
        if (animatedImage == null || animating || animationTarget == direction) {
            return;
        }

        animating = true;
        TranslateAnimation animation = null;
        // The slide moves left by the measured width when isCurrentLevelPaid is true and right
        // otherwise. With one REVERSE repeat the image comes back to its start, so a full cycle
        // lasts about 2 × 260 = 520 ms.
        if (AppUtils.isCurrentLevelPaid(getContext())) {
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F - (float) animatedImage.getMeasuredWidth(), Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
        } else {
            animation = new TranslateAnimation(Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, (float) animatedImage.getMeasuredWidth(), Animation.ABSOLUTE, 0.0F, Animation.ABSOLUTE, 0.0F);
        }
        animation.setDuration(260);
        animation.setFillAfter(false);
        animation.setRepeatCount(1);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setAnimationListener(new Animation.AnimationListener() {
            // Resetting both flags here lets the next call, in either direction, start a new
            // slide.
            public void onAnimationEnd(Animation animation) {
                animating = false;
                animationTarget = 0;
            }

            // The icon is swapped while the image is slid out, before it slides back.
            public void onAnimationRepeat(Animation animation) {
                animatedImage.setBackground(androidx.core.content.ContextCompat.getDrawable(context, direction == 1 ? ResourceIds.playingIcon : ResourceIds.idleIcon));
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        animatedImage.startAnimation(animation);
        animationTarget = direction;
    }

    /**
     * Removes only the runnable currently in playRunnable from the Handler currently in handler;
     * callbacks posted on clickHandler stay pending.
     */
    public final void cancelPendingPlay() {
        if (handler != null && playRunnable != null) {
            handler.removeCallbacks(playRunnable);
        }
    }

    /**
     * Expects items and pronunciation to be set by onViewCreated. The pronunciation is shown
     * inside slashes, so "abc" appears as "/abc/" and a null value as "/null/".
     */
    public void initViews(final Context context, View view) {
        RelativeLayout viewEmpty = view.findViewById(ResourceIds2.emptyView);
        LinearLayout layoutTouch = view.findViewById(ResourceIds2.actionLayout);
        animatedImage = view.findViewById(ResourceIds2.playButton);

        TextViewCustom textPronun = view.findViewById(ResourceIds2.pronunciationText);
        textPronun.setText("/" + this.pronunciation + "/");

        recyclerView = view.findViewById(ResourceIds2.exceptionsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // items is still null when there are no arguments or they lack "ExceptionsLearnObject",
        // and then no adapter or listeners are attached.
        if (items != null) {
            adapter = new ExceptionsAdapter(context, items);
            recyclerView.setAdapter(adapter);

            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView view, int newState) {
                    super.onScrollStateChanged(view, newState);
                    // State 0 is SCROLL_STATE_IDLE, so the position is recorded only once a scroll
                    // has settled.
                    if (newState == 0 && recyclerView.getLayoutManager() != null) {
                        scrollPosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                    }
                }
            });

            adapter.setOnItemClickListener(new ExceptionsAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (!clickEnabled) return;

                    // The gate stays closed until the delayed runnable below sets it back to true
                    // after the tapped sound's duration.
                    clickEnabled = false;

                    if (position >= 0 && position < items.size() && adapter != null && adapter.getItemCount() > position) {
                        adapter.setHighlightedPosition(position);
                    }

                    // Removing the queued chain step keeps it from playing over the tapped sound;
                    // when playing is true, the runnable below continues the chain.
                    cancelPendingPlay();

                    ExceptionItem item = (ExceptionItem) items.get(position);

                    long delay = rulesActivity.playSound(item.getSound(), false, 0L).getDuration();

                    // After the tapped sound ends, the highlight is cleared and, if playing is on,
                    // the chain resumes at the next row after 700 ms; tapping row 2 during
                    // playback continues with row 3, and tapping the last row ends playback
                    // through playNext's out-of-range branch.
                    clickHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (adapter != null && adapter.getItemCount() > playIndex) {
                                adapter.setHighlightedPosition(-1);
                            }

                            if (playing) {
                                playIndex = (position + 1);
                                playNext(context, 700);
                            }

                            clickEnabled = true;
                        }
                    }, delay);

                    // When playback is off, a tap only sets where the play button will start,
                    // wrapping past the end: with 5 items, tapping row 4 gives 5, which becomes 0.
                    if (!playing) {
                        playIndex = position + 1;
                        if (playIndex >= items.size()) {
                            playIndex = 0;
                        }
                    }
                }
            });
        }

        if (items != null && !items.isEmpty()) {
            viewEmpty.setVisibility(View.INVISIBLE);
            animatedImage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            // First tap starts playback at playIndex immediately (delay 0) and slides the button
            // with direction 1. A second tap only clears playing and slides back; the queued chain
            // step then sees playing as false and stops without playing another sound.
            new AlphaTouchListener(animatedImage, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                @Override
                public boolean accept(View view) {
                    if (!playing) {
                        playing = true;

                        recyclerView.smoothScrollToPosition(playIndex);

                        animateImage(context, 1);
                        cancelPendingPlay();
                        playNext(context, 0);
                    } else {
                        playing = false;

                        animateImage(context, -1);
                    }
                    return false;
                }
            });
        } else {
            viewEmpty.setVisibility(View.VISIBLE);
            animatedImage.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }

        // Restored play state moves one row past the saved index, capped at the last row: with 5
        // items, a saved 3 resumes at 4 and a saved 4 stays at 4. Playback resumes after 500 ms.
        if (playing) {
            playIndex++;
            if (playIndex >= items.size()) {
                playIndex = items.size() - 1;
            }

            recyclerView.scrollToPosition(playIndex);

            animatedImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(context,
                    ResourceIds.playingIcon));

            playNext(context, 500);
        } else {
            // Without playback, the list returns to the recorded scroll position, which is 0 on a
            // fresh instance.
            recyclerView.scrollToPosition(scrollPosition);
        }

        // Stops playback and asks the activity for updateControls(false, 0) and changePage(-1, 0)
        // on the first tap only, because canScroll is cleared and never reset.
        new AlphaTouchListener(layoutTouch, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View view) {
                if (canScroll) {
                    canScroll = false;

                    playing = false;

                    rulesActivity.updateControls(false, 0.0F);
                    rulesActivity.changePage(-1, 0L);
                }
                return false;
            }
        });
    }

    public final void playNext(final Context context, long delay) {
        // If the flag is off or the index is out of range, the chain ends here: playing is forced
        // to false and the button slides back.
        if (playing && playIndex >= 0 && playIndex < items.size()) {
            if (recyclerView.getLayoutManager() != null && recyclerView != null) {
                // The value is the last fully visible row, and the list scrolls only when
                // playIndex lies beyond it: with rows 0 to 4 fully shown, playIndex 6 scrolls and
                // 3 does not.
                int firstVisibleItemIndex = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastCompletelyVisibleItemPosition();
                if (firstVisibleItemIndex < playIndex) {
                    recyclerView.smoothScrollToPosition(playIndex);
                }
            }

            // A new Handler bound to the calling thread's looper replaces the old one at each
            // step, so handler and playRunnable always refer to the latest post.
            handler = new Handler();
            playRunnable = new Runnable() {
                @Override
                public void run() {
                    // Bounds and the flag are checked again at run time because taps or a page
                    // change may alter them during the delay; an out-of-range index resets to 0.
                    if (playIndex >= 0 && playIndex < items.size()) {
                        if (playing) {
                            if (adapter != null && adapter.getItemCount() > playIndex) {
                                adapter.setHighlightedPosition(playIndex);
                            }

                            ExceptionItem item = (ExceptionItem) items.get(playIndex);

                            // dl, the reported sound duration, sets both when the second step runs
                            // and the pause before the next sound.
                            long dl = rulesActivity.playSound(item.getSound(), false, 0L).getDuration();

                            handler = new Handler();
                            playRunnable = new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter != null && adapter.getItemCount() > playIndex) {
                                        adapter.setHighlightedPosition(-1);
                                    }

                                    // The chain scrolls to the row just played, then advances. The
                                    // next sound starts 1.5 × dl later: after a 2000 ms sound, the
                                    // next one begins 3000 ms after it ends.
                                    if (playing) {
                                        if (recyclerView != null) {
                                            recyclerView.smoothScrollToPosition(playIndex);
                                        }

                                        playIndex += 1;
                                        if (playIndex < items.size()) {
                                            playNext(context, (long) (1.5 * dl));
                                        } else {
                                            playIndex = 0;
                                            playing = false;
                                            if (animatedImage != null) {
                                                animateImage(context, -1);
                                            }
                                        }
                                    } else {
                                        if (animatedImage != null) {
                                            animateImage(context, -1);
                                        }
                                    }
                                }
                            };
                            handler.postDelayed(playRunnable, dl);
                        } else {
                            if (adapter != null && adapter.getItemCount() > playIndex) {
                                adapter.setHighlightedPosition(-1);
                            }

                            playing = false;
                            if (animatedImage != null) {
                                animateImage(context, -1);
                            }
                        }
                    } else {
                        playIndex = 0;
                    }
                }
            };
            handler.postDelayed(playRunnable, delay);
        } else {
            playing = false;
            if (animatedImage != null) {
                animateImage(context, -1);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.fragmentExceptionsLearn, container, false);
    }

    @Override
    public void onDestroy() {
        // Removes the latest chain step and every pending row-tap runnable, so none of them
        // touches the views after destruction.
        cancelPendingPlay();
        clickHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These keys are read back in onViewCreated before initViews runs.
        outState.putBoolean("isPlayState", playing);
        outState.putInt("index", playIndex);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The trace covers argument reading and the whole of initViews, and it is stopped after
        // both.
        Trace perfTrace = PerformanceTracer.startTrace("RulesLearnExceptions");
        super.onViewCreated(view, savedInstanceState);

        // The cast throws ClassCastException if the host activity is not a RulesActivity.
        rulesActivity = (RulesActivity) getActivity();

        if (savedInstanceState != null) {
            playing = savedInstanceState.getBoolean("isPlayState");
            playIndex = savedInstanceState.getInt("index");
        }

        if (getArguments() != null) {
            // An empty list replaces a null items list only when the ExceptionsLearnData object is
            // present; if the object is absent, items stays null.
            ExceptionsLearnData exceptions = (ExceptionsLearnData) getArguments().getSerializable("ExceptionsLearnObject");
            if (exceptions != null) {
                items = exceptions.getItems();
                if (items == null) {
                    items = new ArrayList<>();
                }
            }

            pronunciation = getArguments().getString("pronun");
        }

        initViews(getActivity(), view);
        perfTrace.stop();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);

        // When the page becomes hidden, playback is switched off and the idle icon is shown; the
        // queued chain step ends the chain when it runs.
        if (getContext() != null && !menuVisible) {
            playing = false;

            if (animatedImage != null) {
                animatedImage.setImageDrawable(androidx.core.content.ContextCompat.getDrawable(getContext(),
                        ResourceIds.idleIcon));
            }
        }

        String.valueOf(playing);
    }
}
