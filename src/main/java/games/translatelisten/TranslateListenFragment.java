/*
 * Runs one listening round over three slots. Each slot index, 0 to 2, links an answer image, an
 * option button, an other-option button, an entry in answerIds and an entry in answerStates. On
 * resume, PlaybackCallback and NextItemRunnable autoplay the option buttons in order until the
 * slots run out or stopPlayback cancels the chain. A tapped image marks its slot 1 and ends the
 * round when its id matches the current item, and 2 otherwise. The reveal button and the check
 * event both go through handleWrongAnswer.
 */
package games.translatelisten;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.norvotix.activities.baseGames.wpActivity;
import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.linearLayout.imageView.ImageViewer;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.ThreadMode;

import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.SoundPlayer;
import app.integrity.ValueHolder;
import app.game.quiz.BaseGameFragment;
import app.resources.LayoutIds;
import app.resources.ResourceIds;
import app.resources.ViewIds;
import androidx.core.content.ContextCompat;
import org.greenrobot.eventbus.Subscribe;
import tracing.PerformanceTracer;

public class TranslateListenFragment extends BaseGameFragment {

	/**
	 * The three answer images in slot order, rebuilt by each setupViews call.
	 */
	public ArrayList imageViews;
	/**
	 * Stays true until autoplay passes the last slot or stopPlayback runs; onResume only autoplays
	 * while it is set.
	 */
	public Boolean playPending = true;
	public TranslateListenHelper gameHelper;
	/**
	 * Item id for each slot; slot i of every view list plays or matches answerIds.get(i).
	 */
	public ArrayList answerIds = new ArrayList();
	/**
	 * Per-slot state: 1 paints the correct background, any other value above 0 paints the wrong
	 * one, and finishRound counts 2 as a wrong answer.
	 */
	public ArrayList answerStates = new ArrayList();
	/**
	 * Alpha of an option while its sound plays; views go back to fullAlpha when playback ends,
	 * fails or is stopped.
	 */
	public final float dimmedAlpha = 0.6f;
	public final float fullAlpha = 1.0f;
	public ArrayList optionViews = new ArrayList();
	public ArrayList otherOptionViews = new ArrayList();
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onViewCreated.
	 */
	public final String selectionsKey = "TranslateListenArgument_1";
	public final String correctKey = "TranslateListenArgument_2";
	public final String playPendingKey = "TranslateListenArgument_3";
	public TextViewCustom promptView;
	public Handler playbackHandler;
	/**
	 * The latest queued NextItemRunnable, kept so stopPlayback can remove it.
	 */
	public Runnable pendingRunnable;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		Trace trace = PerformanceTracer.startTrace("TranslateListenGamesFragment");
		super.onViewCreated(view, savedInstanceState);
		gameHelper = new TranslateListenHelper(getActivity());
		// A recreated fragment reuses its saved slots and states instead of building a new set, so
		// answers already given keep their backgrounds.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(selectionsKey)) {
				answerIds = savedInstanceState.getIntegerArrayList(selectionsKey);
			}
			if (savedInstanceState.containsKey(correctKey)) {
				answerStates = savedInstanceState.getIntegerArrayList(correctKey);
			}
			if (savedInstanceState.containsKey(playPendingKey)) {
				playPending = savedInstanceState.getBoolean(playPendingKey);
			}
		} else {
			gameHelper.prepare(currentItem, gameMode);
			answerIds = gameHelper.getAnswerIds();
			answerStates = gameHelper.getAnswerStates();
		}
		setupViews(view);
		// Runs after setupViews, so a round restored in a finished state moves on through
		// finishRound with its views already bound.
		checkRoundFinished();
		trace.stop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		// Both branches inflate the same layout; the layout direction is forced to right-to-left
		// only when AppUtils.isPaidCourse reports true for the saved language.
		if (AppUtils.isPaidCourse(getActivity(), AppUtils.getSavedLanguageId(getActivity()))) {
			view = inflater.inflate(LayoutIds.translateListenFragment, container, false);
			view.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		else {
			view = inflater.inflate(LayoutIds.translateListenFragment, container, false);
		}

		return view;
	}

	private void setupViews(final View rootView) {
		imageViews = new ArrayList();
		ImageViewer imageViewer = (ImageViewer) rootView.findViewById(ViewIds.imageViewer);
		boolean enabled;
		// The image viewer is bound disabled only when gameMode is 10.
		if (gameMode != 10) {
			enabled = true;
		} else {
			enabled = false;
		}

		imageViewer.bind(enabled, language, gameId, currentItem.getImage());
		promptView = (TextViewCustom) rootView.findViewById(ViewIds.promptText);
		promptView.setText(currentItem.getText());
		// Handles taps on the three answer images and does nothing once gameHelper.canAnswer
		// rejects the current states.
		AlphaTouchListener.TouchFilter answerFilter = new AlphaTouchListener.TouchFilter() {
			@Override
			public boolean accept(View view) {
				if (gameHelper.canAnswer(answerStates)) {
					stopPlayback();
					int index = indexOfViewId(view.getId());
					if (index > -1) {
						// A match marks the slot 1 and ends the round. A miss marks it 2, which
						// later makes finishRound report 0, and it also highlights the correct
						// image through refreshAnswerView.
						if ((Integer) answerIds.get(index) == currentItem.getItemId()) {
							answerStates.set(index, Integer.valueOf(1));
							view.setBackground(ContextCompat.getDrawable(TranslateListenFragment.this.getActivity(), ResourceIds.correctBackground));
							setAnswerResult(1);
							((wpActivity) activityRef.get()).restartSound(1);
							finishRound();
						} else {
							answerStates.set(index, Integer.valueOf(2));
							view.setBackground(ContextCompat.getDrawable(TranslateListenFragment.this.getActivity(), ResourceIds.wrongBackground));
							refreshAnswerView(true);
							((wpActivity) activityRef.get()).restartSound(0);
						}
					}
				}
				return false;
			}
		};
		ImageView firstImage = (ImageView) rootView.findViewById(ViewIds.answerImage1);
		ImageView secondImage = (ImageView) rootView.findViewById(ViewIds.answerImage2);
		ImageView thirdImage = (ImageView) rootView.findViewById(ViewIds.answerImage3);
		imageViews.add(firstImage);
		imageViews.add(secondImage);
		imageViews.add(thirdImage);

		int index;
		// Reads answerIds.get(0), (1) and (2), so the list must hold at least three ids or get
		// throws.
		for (index = 0; index < imageViews.size(); ++index) {
			if ((Integer) answerIds.get(index) == currentItem.getItemId()) {
				((ImageView) imageViews.get(index)).setTag("correct");
			}
		}

		for (index = 0; index < imageViews.size(); ++index) {
			ImageView imageView = (ImageView) imageViews.get(index);
			(new AlphaTouchListener(imageView, true)).setTouchFilter(answerFilter);
			// Repaints backgrounds from the states, so after recreation a slot with state 1 shows
			// the correct background and state 2 the wrong one. The null and size checks tolerate
			// a missing or short list.
			if (answerStates != null && answerStates.size() > index) {
				int state = ((Integer) answerStates.get(index)).intValue();
				if (state > 0) {
					int background;
					if (state == 1) {
						background = ResourceIds.correctBackground;
					} else {
						background = ResourceIds.wrongBackground;
					}

					imageView.setBackground(ContextCompat.getDrawable(getActivity(), background));
				}
			}
		}

		// The second row plays the slot's id with true as the third argument and restores only its
		// own row's alpha when the sound ends or fails.
		View.OnClickListener otherOptionListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopPlayback();
				int position = indexOfViewId(view.getId());
				if (position > -1) {
					view.setAlpha(dimmedAlpha);
					((wpActivity) activityRef.get()).startTimedSession(language, (Integer) answerIds.get(position), true, 0L).setListeners(new SoundPlayer.PlaybackListener() {
						@Override
						public boolean onComplete(int value) {
							resetOtherOptionAlpha();
							return false;
						}

						@Override
						public boolean onStart(int value) {
							return false;
						}

						@Override
						public boolean onError(int value) {
							resetOtherOptionAlpha();
							return false;
						}
					});
				}
			}
		};
		otherOptionViews.add(rootView.findViewById(ViewIds.otherOptionButton1));
		otherOptionViews.add(rootView.findViewById(ViewIds.otherOptionButton2));
		otherOptionViews.add(rootView.findViewById(ViewIds.otherOptionButton3));

        for (Object optionView : otherOptionViews) {
            ((View) optionView).setOnClickListener(otherOptionListener);
        }

		// The first row is the one that autoplay dims. A tap stops the chain and plays only the
		// tapped slot, passing false as the third argument.
		View.OnClickListener optionListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stopPlayback();
				int position = indexOfViewId(view.getId());
				if (position > -1) {
					view.setAlpha(dimmedAlpha);
					((wpActivity) activityRef.get()).startTimedSession(language, (Integer) answerIds.get(position), false, 0L).setListeners(new SoundPlayer.PlaybackListener() {
						@Override
						public boolean onComplete(int value) {
							resetOptionAlpha();
							return false;
						}

						@Override
						public boolean onStart(int value) {
							return false;
						}

						@Override
						public boolean onError(int value) {
							resetOptionAlpha();
							return false;
						}
					});
				}
			}
		};
		this.optionViews.add(rootView.findViewById(ViewIds.optionButton1));
		this.optionViews.add(rootView.findViewById(ViewIds.optionButton2));
		this.optionViews.add(rootView.findViewById(ViewIds.optionButton3));

        for (Object optionView : this.optionViews) {
            ((View) optionView).setOnClickListener(optionListener);
        }

		View revealButton = rootView.findViewById(ViewIds.revealButton);
		// The reveal button is hidden only when gameMode is 11.
		if (gameMode == 11) {
			revealButton.setVisibility(View.GONE);
		} else {
			(new AlphaTouchListener(revealButton, true)).setTouchFilter(new AlphaTouchListener.TouchFilter() {
				@Override
				public boolean accept(View view) {
					// isClickable is cleared at once, so the hint works a single time. The correct
					// slot becomes 1 with the correct background before handleWrongAnswer passes 2
					// to setAnswerResult.
					if (isClickable && gameHelper.canAnswer(answerStates) && canUseHint(gameId)) {
						isClickable = false;
						stopPlayback();
						int correctIndex = gameHelper.findCorrectIndex(currentItem, answerIds);
						if (correctIndex > -1) {
							answerStates.set(correctIndex, Integer.valueOf(1));
							((wpActivity) activityRef.get()).restartSound(1);
							((ImageView) imageViews.get(correctIndex)).setBackground(ContextCompat.getDrawable(getActivity(), ResourceIds.correctBackground));
							handleWrongAnswer();
						}
					}
					return false;
				}
			});
		}

	}

	/**
	 * Reports result 2 and plays the current item's sound. It dims the correct option for that
	 * sound's reported duration, then schedules the next step after a delay computed from that
	 * duration. Callers only reach it after findCorrectIndex returns a slot above -1, since
	 * optionViews.get(-1) would throw.
	 */
	public final void handleWrongAnswer() {
		setAnswerResult(2);
		launchPractice(circleGameId, gameId, currentItem.getItemId(), 2);
		long v = ((wpActivity) activityRef.get()).startTimedSession(3, currentItem.getItemId(), false, 1).getDuration();
		int idx= gameHelper.findCorrectIndex(currentItem, answerIds);
		((View) optionViews.get(idx )).setAlpha(dimmedAlpha);
		// A new Handler on the calling thread restores the option to full alpha after v
		// milliseconds, the duration reported for that session.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((View) optionViews.get(gameHelper.findCorrectIndex(currentItem, answerIds))).setAlpha(fullAlpha);
			}
		}, v);
		scheduleNext(AppUtils.computeSoundDuration(getContext(), v, null, 2));
	}

	public final void playIfPending() {
		if (playPending) {
			playItem(0);
		}

	}

	/**
	 * Plays one slot with a PlaybackCallback that chains on to index + 1. Past the last slot, for
	 * example index 3 with three ids, autoplay ends: alpha is restored, playPending is cleared and
	 * the correct image is highlighted.
	 */
	public final void playItem(int index) {
		if (answerIds != null && answerIds.size() > index) {
			((wpActivity) activityRef.get()).startTimedSession(language, (Integer) answerIds.get(index), false, 1).setListeners(new PlaybackCallback(this,index));
		} else {
			resetOptionAlpha();
			playPending = false;
			refreshAnswerView(true);
		}

	}

	/**
	 * Does nothing when gameMode is 11 or the correct index falls outside imageViews; answerId
	 * falls back to -1 when answerIds lacks that slot.
	 */
	private void refreshAnswerView(boolean animate) {
		if (gameMode != 11) {
			int correctIndex = gameHelper.findCorrectIndex(currentItem, answerIds);
			if (imageViews != null && !imageViews.isEmpty() && correctIndex < imageViews.size() && correctIndex > -1) {
				ImageView imageView = (ImageView) imageViews.get(correctIndex);
				int answerId = -1;
				if (imageView != null && promptView != null) {
					if (answerIds != null && !answerIds.isEmpty() && correctIndex < answerIds.size()) {
						answerId = (Integer) answerIds.get(correctIndex);
					}

					highlightAnswer(imageView, promptView, answerId, animate);
				}
			}
		}

	}

	public final void resetOptionAlpha() {
		if (optionViews != null && optionViews.size() > 0) {
			Iterator iterator = optionViews.iterator();

			while (iterator.hasNext()) {
				View view = (View) iterator.next();
				view.setAlpha(fullAlpha);
			}
		}

	}

	public final void resetOtherOptionAlpha() {
		if (otherOptionViews != null && otherOptionViews.size() > 0) {
			Iterator iterator = otherOptionViews.iterator();

			while (iterator.hasNext()) {
				View view = (View) iterator.next();
				view.setAlpha(fullAlpha);
			}
		}

	}

	public final void checkRoundFinished() {
		if (gameHelper.isRoundFinished(answerStates)) {
			finishRound();
		}

	}

	/**
	 * Reached from the event with value 1. Like the reveal button it works once through
	 * isClickable, but it marks the correct slot 2 before handleWrongAnswer.
	 */
	public final void confirmCheck() {
		if (isClickable) {
			isClickable = false;
			stopPlayback();
			int idx = gameHelper.findCorrectIndex(currentItem, answerIds);
			if (idx> -1) {
				answerStates.set(idx, Integer.valueOf(2));
				((wpActivity) activityRef.get()).restartSound(1);

				((ImageView) imageViews.get(idx)).setBackground(ContextCompat.getDrawable(getActivity(), ResourceIds.correctBackground));
				handleWrongAnswer();
			}
		}

	}

	/**
	 * Maps any view of a slot to its index: the first answer image, option button or other-option
	 * button gives 0, the second set gives 1, the third gives 2, and any other id gives -1.
	 */
	public final int indexOfViewId(int viewId) {
		byte index;
		if (viewId != ViewIds.answerImage1 && viewId != ViewIds.optionButton1 && viewId != ViewIds.otherOptionButton1) {
			if (viewId != ViewIds.answerImage2 && viewId != ViewIds.optionButton2 && viewId != ViewIds.otherOptionButton2) {
				if (viewId != ViewIds.answerImage3 && viewId != ViewIds.optionButton3 && viewId != ViewIds.otherOptionButton3) {
					index = -1;
				} else {
					index = 2;
				}
			} else {
				index = 1;
			}
		} else {
			index = 0;
		}

		return index;
	}

	/**
	 * Scans answerStates for a 2. States [1, 2, 0] give result 0 and [0, 1, 0] give 1, and that
	 * result goes both to launchPractice and into the delay before scheduleNext.
	 */
	private void finishRound() {
		boolean hasWrongAnswer;
		if (answerStates != null && answerStates.size() > 0) {
			Iterator iterator = answerStates.iterator();

			while (true) {
				if (iterator.hasNext()) {
					if (((Integer) iterator.next()).intValue() != 2) {
						continue;
					}

					hasWrongAnswer = true;
					break;
				}

				hasWrongAnswer = false;
				break;
			}
		} else {
			hasWrongAnswer = false;
		}

		// 0 when any answer was wrong, otherwise 1
		int result = hasWrongAnswer ? 0 : 1;
		launchPractice(circleGameId, gameId, currentItem.getItemId(), result);
		// The duration of the item sound started here sizes the delay before scheduleNext.
		long v = ((wpActivity) activityRef.get()).startTimedSession(3, currentItem.getItemId(), false, 500).getDuration();
		scheduleNext(AppUtils.computeSoundDuration(getContext(), v, null, result));
	}

	@Override
	public void onPause() {
		// Releases the sound and restores alpha on both rows, so no button stays dimmed across the
		// pause.
		super.onPause();
		((wpActivity) activityRef.get()).releaseSound();
		resetOptionAlpha();
		resetOtherOptionAlpha();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putIntegerArrayList(selectionsKey, answerIds);
		outState.putIntegerArrayList(correctKey, answerStates);
		outState.putBoolean(playPendingKey, playPending);
	}

	/**
	 * Cancels the queued next-slot step and clears playPending so onResume won't restart autoplay.
	 * It then releases the sound and restores alpha on both rows.
	 */
	public final void stopPlayback() {
		if (playbackHandler != null && pendingRunnable != null) {
			playbackHandler.removeCallbacks(pendingRunnable);
		}

		playPending = false;
		((wpActivity) activityRef.get()).releaseSound();
		resetOptionAlpha();
		resetOtherOptionAlpha();
	}

	@Override
	public void onResume() {
		super.onResume();
		(new AnalyticsTracker()).logScreen(getActivity(), "phrases_translate_listen");
		// Autoplay starts again from slot 0 whenever playPending is still true, including after
		// recreation.
		playIfPending();
		if (getView() != null) {
			// The root view must take focus in touch mode to receive key events. A released back
			// key (ACTION_UP 1, KEYCODE_BACK 4) goes to onBackKey and is consumed.
			getView().setFocusableInTouchMode(true);
			getView().requestFocus();
			getView().setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					if (event.getAction() == 1 && keyCode == 4) {
						onBackKey();
						return true;
					} else {
						return false;
					}
				}
			});
		}

	}

	/**
	 * EventBus delivers this on the main thread, so confirmCheck can touch views directly.
	 */
	@Subscribe(
		threadMode = ThreadMode.MAIN
	)
	public void onMessageEvent(ValueHolder event) {
		if (event != null && event.getValue() == 1) {
			confirmCheck();
		}

	}
}
