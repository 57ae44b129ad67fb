/*
 * Drives one vowel-or-consonant question. It inflates the layout, and once the view exists and
 * arguments are present it loads two SVG paths for the current letter, wires two answer buttons, a
 * next button and a help button, and starts the letter animation. The current item in the
 * inherited lessonData decides which button counts as correct. The inherited answerEnabled flag
 * gates every scoring touch, so a correct answer is scored once. onViewCreated wraps this setup in
 * a performance trace, and onDestroyView releases the SVG view.
 */
package abc.lessons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvotix.utils.AppUtils;
import com.norvotix.widgets.svg.CustomSvgView;
import com.google.firebase.perf.metrics.Trace;

import c9.WordHelper;
import org.greenrobot.eventbus.EventBus;
import com.norvotix.R;
import app.integrity.AlphaTouchListener;
import app.integrity.AnalyticsTracker;
import app.integrity.AudioStateEvent;
import tracing.PerformanceTracer;

public class VowelConsonantFragment extends LessonBaseFragment
{
    /**
     * Kept as a field so onDestroyView can release the SVG view; it stays null until setupViews
     * runs.
     */
    public CustomSvgView svgView;

    public void setupViews(View root, boolean fromScreenSaver)
    {
        // Returns early when the fragment has no context, since building the SVG paths and reading
        // resources both need one.
        if (getContext() == null) return;

        WordHelper wordHelper = new WordHelper();

        svgView = root.findViewById(R.id.svg_view);
        final View btnNext = root.findViewById(R.id.btn_next);
        final View btnChoose = root.findViewById(R.id.btn_choose);
        final View btnChoose2 = root.findViewById(R.id.btn_choose2);
        final View btnHelp = root.findViewById(R.id.btn_help);

        final TextView btnAnswer1 = root.findViewById(R.id.btn1_txt);
        final TextView btnAnswer2 = root.findViewById(R.id.btn2_txt);

        // Both paths come from the same item id and differ only in the "c" and "s" suffix
        // argument; loadSvg takes them as a pair before start is called.
        String svgCurrentHintMarker = wordHelper.buildSvgPath(getContext(), lessonData.getCurrent().getId(), "c");
        String svgMarker = wordHelper.buildSvgPath(getContext(), lessonData.getCurrent().getId(), "s");

        svgView.loadSvg(svgCurrentHintMarker, svgMarker);
        svgView.start();
        // On a restored instance the hint update is skipped, so the delayed hint (1000 ms
        // argument) is only requested on a fresh view.
        if (!fromScreenSaver)
        {
            hintManager.updateHint(lessonData.getCurrent().getId(), 1000L);
        }

        // An item type of "vowel" in any case makes the first button correct; every other type,
        // not only "cons", makes the second one correct. This view is also the one the next button
        // highlights.
        final View correct = lessonData.getCurrent().getType().equalsIgnoreCase("vowel") ? btnChoose : btnChoose2;
        correct.setTag("alphabet_correct_btn");
        // Each button compares the item type with its own label, so with type "vowel" the first
        // button scores and the second records a wrong answer.
        setupAnswerButton(btnChoose, lessonData.getCurrent().getType(), "vowel");
        setupAnswerButton(btnChoose2, lessonData.getCurrent().getType(), "cons");

        btnAnswer1.setText(getResources().getString(R.string.q_vowel));
        btnAnswer2.setText(getResources().getString(R.string.q_consonant));

        if (lessonData.getCurrent().getType().equalsIgnoreCase("vowel")){
            markCorrectButton(btnChoose, true);
        } else {
            markCorrectButton(btnChoose2, true);
        }

        // The next button reveals the answer once the fragment is ready: it highlights the correct
        // button, scores with 2 instead of the 1 a direct pick uses, schedules the next item and
        // disables further answers.
        new AlphaTouchListener(btnNext, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if (answerEnabled == true && isReady()) {
                    showAnswerState(correct, R.drawable.answer_button_bg, R.drawable.answer_button_correct,false);
                    onCorrectAnswer(lessonData.getCurrent().getId(), 2);
                    scheduleNext(128);
                    answerEnabled = false;
                }

                return false;
            }
        });

        // The help button posts an AudioStateEvent, requests an immediate hint (0 ms) and blinks
        // the hint counter for as long as the returned hint animation lasts.
        new AlphaTouchListener(btnHelp, true).setTouchFilter(new AlphaTouchListener.TouchFilter()
        {
            @Override
            public boolean accept(View v)
            {
                EventBus.getDefault().post(new AudioStateEvent(1));

                TextView scoreText = root.findViewById(R.id.tv_hint_count);

                long animationDuration = hintManager.updateHint(lessonData.getCurrent().getId(), 0L).getDuration();
                AppUtils.animateTextColorBlink(getContext(), scoreText, R.color.hint_blink_start, R.color.hint_blink_end, animationDuration);
                return false;
            }
        });
    }

    /**
     * A wrong pick records a miss but leaves answerEnabled true, so the user can keep trying until
     * a correct pick or the next button disables answering.
     */
    public final void setupAnswerButton(final View button, final String currentType, final String buttonType){
        new AlphaTouchListener(button, true).setTouchFilter(new AlphaTouchListener.TouchFilter() {
            @Override
            public boolean accept(View v) {
                if(answerEnabled == true){
                    if(currentType.equalsIgnoreCase(buttonType)){
                        showAnswerState(button, R.drawable.answer_button_bg, R.drawable.answer_button_correct,false);
                        onCorrectAnswer(lessonData.getCurrent().getId(), 1);
                        scheduleNext(128);
                        answerEnabled = false;
                    } else {
                        showAnswerState(button, R.drawable.answer_button_bg, R.drawable.answer_button_wrong,false);
                        onWrongAnswer(lessonData.getCurrent().getId());
                    }
                }
                return false;
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_vowel_consonant, container, false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The null check covers views that were destroyed before setupViews ran, such as when
        // getContext or getArguments was null.
        if(svgView != null) svgView.release();
    }

    @Override
    public void onResume() {
        super.onResume();
        new AnalyticsTracker().trackScreen(getActivity(), "alphabet_vowel_consonant");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The trace is stopped at the end whether or not setup ran, so it spans the whole view
        // setup.
        Trace abcVowelConsonantKey2 = PerformanceTracer.startTrace("AbcVowelConsonant");

        super.onViewCreated(view, savedInstanceState);

        if(getContext() != null && getArguments() != null)
        {
            // A non-null savedInstanceState is passed as the restored flag, which skips the
            // initial hint request; lessonViewHelper is set up only after the views are wired.
            setupViews(view, savedInstanceState != null);
            lessonViewHelper.setup(getContext(), view, lessonData.getCurrent());
        }
        abcVowelConsonantKey2.stop();
    }
}
