/*
 * Shows one letter page, filled from a LetterLearnItem and page position passed in the arguments.
 * A mask over the page opens the paywall on tap, and the audio button starts a lesson session. The
 * word is played once per visit through startRecordSession. Either setMenuVisibility triggers it
 * when the page becomes visible, or a task runs it 300 ms after view creation. The wordPronounced
 * flag keeps the two from both firing, is cleared when the page is hidden, and is saved across
 * recreation.
 */
package app.rules;

import app.letters.LetterLearnItem;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.integrity.AlphaTouchListener;
import app.integrity.AudioStateEvent;
import com.norvotix.R;

import com.norvotix.activities.baseGames.AbstractActivity;
import com.norvotix.activities.baseGames.RulesActivity;
import com.norvotix.widgets.textview.TextViewCustom;
import com.google.firebase.perf.metrics.Trace;

import org.greenrobot.eventbus.EventBus;
import app.paywall.PaywallLauncher;
import tracing.PerformanceTracer;

public class LetterRulesFragment extends Fragment {

    public int position;
    public boolean pronounced = false, wordPronounced = false;
    public boolean menuVisible = false;
    public LetterLearnItem letterObject;
    public RulesActivity rulesActivity;


    /**
     * setup views.
     */
    public void setupViews(final Context context, View v) {
        TextViewCustom letterTitle = v.findViewById(R.id.letterTitle);
        TextViewCustom letterSubTitle = v.findViewById(R.id.letterSubTitle);
        TextViewCustom firstText = v.findViewById(R.id.firstText);
        TextViewCustom secondText = v.findViewById(R.id.secondText);
        TextViewCustom letter = v.findViewById(R.id.letterRule);
        ImageView letterSound = v.findViewById(R.id.letterAudio);

        // The success layout is tagged position + 50 so its tag differs from the letter view's tag
        // on the same page.
        letter.setTag(position);
        ((LinearLayout) v.findViewById(R.id.successLayout)).setTag(position + 50);
        LinearLayout mask = v.findViewById(R.id.mask);

        mask.setVisibility(View.VISIBLE);
        new AlphaTouchListener(mask, true).setTouchFilter(view -> {
            new PaywallLauncher((AbstractActivity) context, null, 3, position, true, false, 0L, -1, 1);
            return false;
        });

        if (letterObject != null) {
            letterTitle.setText(letterObject.getLetter());
            letter.setText(letterObject.getLetter());
            letterSubTitle.setText(letterObject.getSubtitle());
            firstText.setText(letterObject.getFirstText());
            secondText.setText(letterObject.getSecondText());
        }

        new AlphaTouchListener(letterSound, true).setTouchFilter(view -> {
            EventBus.getDefault().post(new AudioStateEvent(1));
            rulesActivity.startLessonSession(letterObject.getId(), 0);
            return false;
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rules_letter, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under these keys and read back at the end of onViewCreated.
        outState.putBoolean("isPronunsed", pronounced);
        outState.putBoolean("wordPron", wordPronounced);
    }

    @Override
    public void onViewCreated(@NonNull final View view, final Bundle savedInstanceState) {
        // Times the view setup under the name RulesLearnLetter, and stops once state is restored.
        Trace trace = PerformanceTracer.startTrace("RulesLearnLetter");

        if (getArguments() != null) {
            rulesActivity = (RulesActivity) getActivity();
            position = getArguments().getInt("Position");
            letterObject = (LetterLearnItem) getArguments().getSerializable("LetterLearnObject");
            // Runs on the main thread after 300 ms, by which time the saved flags below have been
            // restored. It plays only when the page is visible, the word has not played this
            // visit, and the fragment is newly created rather than restored.
            new Handler().postDelayed(() -> {
                if (menuVisible && !wordPronounced && savedInstanceState == null) {
                    wordPronounced = true;
                    rulesActivity.startRecordSession(letterObject.getId(), false, 1000);
                }
            }, 300);
            // Views are filled only when arguments exist. Without them, position stays 0 and
            // letterObject stays null.
            setupViews(getActivity(), view);
        }
        // Restored flags replace whatever setMenuVisibility may have set earlier, and the delayed
        // task skips restored instances regardless.
        if (savedInstanceState != null) {
            pronounced = savedInstanceState.getBoolean("isPronunsed");
            wordPronounced = savedInstanceState.getBoolean("wordPron", wordPronounced);
        }
        trace.stop();
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Visibility can change before the fragment is attached, and with no activity the flag is
        // only recorded.
        if (getActivity() != null) {
            if (menuVisible) {
                if (!wordPronounced && letterObject != null) {
                    if (rulesActivity == null)
                        rulesActivity = (RulesActivity) getActivity();
                    // letterObject is checked here, since visibility can be reported before
                    // onViewCreated has read the arguments; its delayed task then plays the word.
                    rulesActivity.startRecordSession(letterObject.getId(), false, 1000);
                    wordPronounced = true;
                }
            } else {
                // Clearing the flag on hide lets the word play again the next time the page
                // becomes visible.
                wordPronounced = false;
            }
        }
        // Stored last, so the delayed task in onViewCreated sees the latest visibility.
        this.menuVisible = menuVisible;
    }
}
