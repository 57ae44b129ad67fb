/*
 * Runs a find-the-pairs game on a 3 by 4 grid of cards passed in as a CardList argument. The grid
 * is built only after the first layout pass, because cell size comes from the container's measured
 * width; each card view is tagged "item_" plus its position so later steps can find it. A click
 * flips a face-down card into a two-slot picked array. A second pick schedules either a match
 * pulse (150 ms) or a flip-back (1000 ms), and a click during that delay runs the pending outcome
 * at once. Once every card is matched, rewards are granted and a finish dialog opens; back and
 * exit both go through confirmExit.
 */
package i9;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewSwitcher;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.resources.ResourceIds;
import app.resources.ResourceIds2;
import app.resources.ResourceIds3;
import app.resources.ResourceIds4;

import com.norvotix.utils.AppUtils;
import com.norvotix.utils.ShareHelper;
import com.norvotix.widgets.textview.TextViewCustom;

import java.util.ArrayList;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;

import app.dialogs.ActionDialog;

import app.dashboard4.CourseStats;
import app.dashboard4.HintStore;

import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import org.greenrobot.eventbus.EventBus;
import animation.SlideAnimator;
import events.DashboardEvent;

import androidx.core.content.ContextCompat;

public class FindPairsFragment extends Fragment {

    private View rootView;
    /**
     * Columns then rows. 3 × 4 gives 12 cells, and layoutCards reads cards 0 to 11, so the list
     * needs at least 12 cards.
     */
    private final int[] gridSize = {3, 4};
    /**
     * Cards in grid order; their state fields are the game state that markMatched, resetUnmatched
     * and checkCompletion read and write.
     */
    private ArrayList cards;
    private LayoutInflater inflater;
    private WordLoader loader;
    /**
     * The two current picks. An empty slot holds a no-arg Card whose pairId is -1, so the slots
     * are never null.
     */
    private final Card[] picked = {new Card(), new Card()};
    /**
     * Non-null only while a second-pick outcome is scheduled; the click handler uses this pair to
     * cancel that outcome and run it early.
     */
    private Handler handler;
    private Runnable pendingRunnable;
    /**
     * True while a matched pair's pulse is still pending, so an early click knows to pulse and
     * clear rather than flip the cards back.
     */
    private boolean waiting = false;
    /**
     * Set once when all cards are matched, so rewards and the finish dialog happen only once.
     */
    private boolean completed = false;
    /**
     * Created lazily by getListenerHolder; its listener is notified in onDestroyView.
     */
    private ListenerHolder listenerHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.findPairsGame, container, false);
    }

    /**
     * Reads the card list, posts a dashboard event, wires the back and share buttons and defers
     * grid building to the first layout.
     */
    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // Without a context nothing is set up, and the activity cast below would fail.
        if (getContext() == null) {
            return;
        }

        AppUtils.applyOrientation((FragmentActivity) getContext(), Configuration.ORIENTATION_PORTRAIT);
        this.rootView = rootView;
        inflater = LayoutInflater.from(getContext());
        loader = new WordLoader(getContext());
        // All setup, including the grid, runs only when arguments were supplied.
        if (getArguments() != null) {
            CardList object = (CardList) getArguments().getSerializable("list");
            if (object != null) {
                cards = object.getIds();
            }

            // Paired with DashboardEvent(7), which is posted in onDestroyView.
            EventBus.getDefault().post(new DashboardEvent(6));
            final View backBtn = rootView.findViewById(ResourceIds2.backButton);
            View shareBtn = rootView.findViewById(ResourceIds2.shareButton);
            new AlphaTouchListener(backBtn).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                public boolean accept(View v) {
                    confirmExit();
                    return false;
                }
            });
            new AlphaTouchListener(shareBtn).setTouchFilter(new AlphaTouchListener.TouchFilter() {
                public boolean accept(View v) {
                    new ShareHelper(getContext()).share(getContext(), 27210308297105L);
                    return false;
                }
            });
            // Waits for the first layout because layoutCards divides the container's measured
            // width, which is 0 before measurement.
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                public void onGlobalLayout() {
                    // Removing the listener first means the grid is built only once, even though
                    // later layouts fire the callback again.
                    rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    layoutCards(rootView);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsTracker().trackScreen(getActivity(), "game_find_pairs");
        if (getView() != null) {
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            // The key listener only gets events while this view has focus, which is why focus is
            // requested first.
            getView().setOnKeyListener(new View.OnKeyListener() {
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Action 1 is KeyEvent.ACTION_UP, so each back press triggers confirmExit
                    // once, on release.
                    if (event.getAction() == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
                        confirmExit();
                        return true;
                    }
                    return false;
                }
            });
        }

    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().post(new DashboardEvent(7));
        // Tells a caller registered through setCallback that the game view is going away.
        if (listenerHolder != null && listenerHolder.listener != null) {
            listenerHolder.listener.onFinished();
        }
        super.onDestroyView();
    }

    /**
     * Builds 4 horizontal rows of 3 square cells and fills them from cards in list order.
     */
    private void layoutCards(View rootView) {
        if (rootView != null) {
            LinearLayout rootLL = rootView.findViewById(ResourceIds2.cardsContainer);
            // Clears any earlier grid so that cells are not added twice.
            rootLL.removeAllViewsInLayout();
            // Example: a measured width of 1080 px gives 360 px cells.
            int itemSize = rootLL.getMeasuredWidth() / gridSize[0];
            int index = 0;
            for (int h = 0; h < gridSize[1]; h++) {
                LinearLayout ll = new LinearLayout(getContext());
                rootLL.addView(ll, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                for (int w = 0; w < gridSize[0]; w++) {
                    new StringBuilder().append(h).append(" ").append(w).append(" ").append(((Card)cards.get(index)).getPairId());
                    addCardView(ll, itemSize, (Card)cards.get(index));
                    index++;
                }
            }
        }
    }

    /**
     * Inflates one card cell, fills its face with text or an image, animates it in and attaches
     * the click logic that drives the game.
     */
    private void addCardView(LinearLayout parent, int dim, final Card currentCard) {
        if (getContext() != null) {
            final View item = inflater.inflate(ResourceIds3.findPairsCard, null);
            parent.addView(item, dim, dim);
            // The tag lets shakePicked and flipBackPicked find this view from the position stored
            // in picked.
            item.setTag("item_" + currentCard.getPosition());
            // Starts at zero size so the delayed animation below can pop the card in.
            item.setScaleX(0);
            item.setScaleY(0);
            final ViewSwitcher cardFlipper = item.findViewById(ResourceIds2.cardSwitcher);
            final ImageView bgImg = item.findViewById(ResourceIds2.cardBackgroundImage);
            final TextViewCustom title = item.findViewById(ResourceIds2.cardText);
            final ImageView mainImg = item.findViewById(ResourceIds2.cardImage);
            bgImg.setBackground(ContextCompat.getDrawable(getContext(), ResourceIds.cardBackground));
            if (currentCard.getText() != null) {
                mainImg.setVisibility(View.INVISIBLE);
                title.setVisibility(View.VISIBLE);
                title.setText(currentCard.getText());
            } else {
                mainImg.setImageBitmap(currentCard.createImage(getContext()));
                mainImg.setVisibility(View.VISIBLE);
                title.setVisibility(View.INVISIBLE);
            }

            // Staggers the pop-in by position × 30 ms; for example, position 7 starts after 210
            // ms.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    item.animate().scaleX(1).scaleY(1).setDuration(100).start();
                }
            }, currentCard.getPosition() * 30L);
            // Resolves any pending pair first, then flips this card if it is face down, handles a
            // second pick and checks for completion.
            item.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // If a pair is still waiting on its delay, that runnable is cancelled and its
                    // effect is applied now, so the new click starts from an empty pick state.
                    if (hasTwoPicked() && handler != null && pendingRunnable != null) {
                        handler.removeCallbacks(pendingRunnable);
                        handler = null;
                        pendingRunnable = null;
                        // Same steps the match runnable would run: pulse the pair, then empty the
                        // slots.
                        if (waiting) {
                            shakePicked();
                            clearPicked();
                            waiting = false;
                        } else {
                            flipBackPicked();
                        }
                    }

                    // Only face-down cards respond; picked or matched cards are ignored, so
                    // clicking one card twice never counts as two picks.
                    if (currentCard.getState() == 0) {
                        if (currentCard.getText() != null) {
                            title.setText(currentCard.getText());
                            title.setVisibility(View.VISIBLE);
                            mainImg.setVisibility(View.INVISIBLE);
                            currentCard.getText();
                        } else {
                            mainImg.setImageBitmap(currentCard.createImage(getContext()));
                            title.setVisibility(View.INVISIBLE);
                            mainImg.setVisibility(View.VISIBLE);
                        }

                        SlideAnimator.slide(cardFlipper, SlideAnimator.Direction.LEFT_RIGHT, 150L);
                        // State 1 keeps this card from being picked again until resetUnmatched or
                        // markMatched changes it.
                        currentCard.setState(1);
                        addPicked(currentCard);
                        new StringBuilder().append(picked[0].getPairId()).append(" ").append(picked[1].getPairId());
                        // A pair is decided only when both slots are filled.
                        if (hasTwoPicked()) {
                            handler = new Handler();
                            if (picked[0].getPairId() == picked[1].getPairId()) {
                                // markMatched sets both cards to state 2 right away, so the
                                // checkCompletion call at the end of this click already sees the
                                // final pair.
                                waiting = true;
                                markMatched(currentCard.getPairId());
                                // Passes the pair id to the loader, which plays it through its
                                // sound player.
                                loader.recordProgress(currentCard.getPairId());
                                pendingRunnable = new Runnable() {
                                    public void run() {
                                        shakePicked();
                                        clearPicked();
                                        handler = null;
                                        pendingRunnable = null;
                                        waiting = false;
                                    }
                                };
                                // Pulses the matched pair after 150 ms; the cards stay face up
                                // because they are now state 2.
                                handler.postDelayed(pendingRunnable, 150L);
                            } else {
                                pendingRunnable = new Runnable() {
                                    public void run() {
                                        flipBackPicked();
                                        handler = null;
                                        pendingRunnable = null;
                                    }
                                };
                                // Leaves a mismatched pair visible for one second before flipping
                                // both back.
                                handler.postDelayed(pendingRunnable, 1000L);
                            }

                        }
                    }

                    // Runs on every click, including clicks on cards that are ignored.
                    checkCompletion();
                }
            });
        }

    }

    /**
     * Must run before clearPicked, because after clearing, both slots hold position -1 and no view
     * has the tag "item_-1".
     */
    private void shakePicked() {
        if (rootView != null) {
            View view1 = rootView.findViewWithTag("item_" + picked[0].getPosition());
            if (view1 != null) {
                // Scales the card to 115% around its centre.
                Animation pulse = new ScaleAnimation(1, 1.15f, 1, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                pulse.setInterpolator(new FastOutSlowInInterpolator());
                pulse.setDuration(150);
                pulse.setRepeatMode(Animation.REVERSE);
                // Reverse mode with one repeat plays the pulse out and back, 300 ms in total,
                // ending at normal size.
                pulse.setRepeatCount(1);
                view1.startAnimation(pulse);
            }

            View view2 = rootView.findViewWithTag("item_" + picked[1].getPosition());
            if (view2 != null) {
                Animation pulse = new ScaleAnimation(1, 1.15f, 1, 1.15f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                pulse.setInterpolator(new FastOutSlowInInterpolator());
                pulse.setDuration(150);
                pulse.setRepeatMode(Animation.REVERSE);
                pulse.setRepeatCount(1);
                view2.startAnimation(pulse);
            }

        }
    }

    /**
     * Completion requires every card to be in state 2.
     */
    private void checkCompletion() {
        if (!completed) {
            boolean allMatched = true;
            for (int i = 0; i < cards.size(); ++i) {
                if (((Card)cards.get(i)).getState() != 2) {
                    allMatched = false;
                }
            }
            if (allMatched) {
                completed = true;
                // These reward numbers (20, 40 and 1, 1) are the same values that confirmExit puts
                // into the exit warning text.
                new CourseStats().addGameReward(getContext(), 2, 20, 40);
                new HintStore().addHints(getContext(), 1, 1);
                (new Handler()).postDelayed(new Runnable() {
                    public void run() {
                        showFinishDialog();
                    }
                }, 1500L);
            }
        }
    }

    /**
     * A slot counts as filled when its pairId is not -1, the value an empty no-arg Card carries.
     */
    private boolean hasTwoPicked() {
        int count = 0;
        if (picked[0].getPairId() != -1) {
            ++count;
        }
        if (picked[1].getPairId() != -1) {
            ++count;
        }
        return count == 2;
    }

    /**
     * Slides both picked views back to their hidden face, then resets the game state.
     */
    private void flipBackPicked() {
        if (rootView != null) {
            View view1 = rootView.findViewWithTag("item_" + picked[0].getPosition());
            if (view1 != null) {
                ViewSwitcher cardFlipper = view1.findViewById(ResourceIds2.cardSwitcher);
                SlideAnimator.slide(cardFlipper, SlideAnimator.Direction.RIGHT_LEFT, 150L);
            }

            View view2 = rootView.findViewWithTag("item_" + picked[1].getPosition());
            if (view2 != null) {
                ViewSwitcher cardFlipper = view2.findViewById(ResourceIds2.cardSwitcher);
                SlideAnimator.slide(cardFlipper, SlideAnimator.Direction.RIGHT_LEFT, 150L);
            }

        }
        clearPicked();
        // Returns the two picked cards, and any other card not yet matched, to state 0 so they can
        // be clicked again.
        resetUnmatched();
    }

    /**
     * New empty Cards are used instead of null, so later getPairId and getPosition calls read -1.
     */
    private void clearPicked() {
        picked[0] = new Card();
        picked[1] = new Card();
    }

    private void resetUnmatched() {
        for (int i = 0; i < cards.size(); ++i) {
            if (((Card)cards.get(i)).getState() != 2) {
                ((Card)cards.get(i)).setState(0);
            }
        }

    }

    /**
     * Leaves right away when every card is matched; otherwise it asks first, showing the rewards
     * that would be missed.
     */
    private void confirmExit() {
        if (getContext() != null) {
            boolean allReviewed = true;
            for (int i = 0; i < cards.size(); ++i) {
                if (((Card)cards.get(i)).getState() != 2) {
                    allReviewed = false;
                }
            }
            if (!allReviewed) {
                ActionDialog actionDialog = new ActionDialog(getContext());
                actionDialog.showSimple(getResources().getString(ResourceIds4.exitDialogTitle), getResources().getString(ResourceIds4.exitDialogMessage, String.valueOf(20), String.valueOf(40), String.valueOf(1), String.valueOf(1)), getResources().getString(ResourceIds4.exitDialogPositive), getResources().getString(ResourceIds4.exitDialogNegative), false);
                actionDialog.setActionListeners(new ActionDialog.ActionListener() {
                    // Returning from onConfirm does nothing else, so the game stays open.
                    public boolean onConfirm() {
                        return false;
                    }

                    // onCancel is the branch that leaves the game.
                    public boolean onCancel() {
                        openResults();
                        return false;
                    }
                });
            } else {
                this.openResults();
            }
        }

    }

    private void showFinishDialog() {
        // This runs 1.5 s after completion, so it checks that the activity is still there and not
        // finishing.
        if (getActivity() != null && !getActivity().isFinishing()) {
            final OptionsDialog congratDialog = new OptionsDialog(getActivity());
            congratDialog.setOnFinishedListener(new OptionsDialog.DialogFinishedListener() {
                @Override
                public void onFinished() {

                }
            });
            congratDialog.show();
            // Leaves the game right after the dialog is shown, without waiting for its listener.
            openResults();
        }
    }

    private void openResults() {
        if (getContext() != null) {
            // Locks the orientation before replacing this fragment; onViewCreated applied
            // portrait.
            AppUtils.lockOrientation((FragmentActivity) getContext());
            AppUtils.replaceFragmentWithTransition((FragmentActivity) getContext(), this);
        }
    }

    /**
     * Marks every card with this pair id, which means both halves of the pair, as matched.
     */
    private void markMatched(int pairId) {
        for (int i = 0; i < cards.size(); ++i) {
            if (((Card)cards.get(i)).getPairId() == pairId) {
                ((Card)cards.get(i)).setState(2);
            }
        }

    }

    private void addPicked(Card card) {
        // Fills the first empty slot; when both slots are filled, the card is not stored.
        if (picked[0].getPairId() == -1) {
            picked[0] = card;
        } else if (picked[1].getPairId() == -1) {
            picked[1] = card;
        }

    }

    /**
     * Callback fired from onDestroyView when the game view is torn down.
     */
    public interface DialogListener {
        void onFinished();
    }

    public static class ListenerHolder {
        public DialogListener listener;

        public ListenerHolder() {
        }

        public static DialogListener getListener(ListenerHolder holder) {
            return holder.listener;
        }

        public static DialogListener setListener(ListenerHolder holder, DialogListener listener) {
            holder.listener = listener;
            return listener;
        }
    }

    /**
     * Creates the holder on first use, so setCallback works before or after the view exists.
     */
    public ListenerHolder getListenerHolder() {
        if (listenerHolder != null) {
            return listenerHolder;
        } else {
            return listenerHolder = new ListenerHolder();
        }
    }

    public void setCallback(DialogListener l) {
        ListenerHolder.setListener(getListenerHolder(), l);
    }
}
