/*
 * Everything comes from the fragment arguments, each read with 0 or null as the default. The
 * counts fill the title, the word lists fill the message, and the flower and bee counts go to
 * CourseStats. The two buttons and the hands-free timer all end in finishScreen.
 */
package wordgames;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;

import app.dashboard4.CourseStats;
import endgame.SimpleScreenFragment;
import models.ResultItem;
import models.ResultListHolder;

/**
 * Results of a round (screen 24): the words answered right and wrong, and the flowers and bees
 * earned, which are booked once when the screen is first shown. "Continue" goes on (result 24, back
 * to the subtopic menu or out), "exit" leaves (23). In hands-free mode it goes on by itself.
 */
public class ClassicGameFragment extends SimpleScreenFragment {
    public boolean handsFreeMode;

    /**
     * Must be called before the view is created, because onViewCreated reads the flag only once.
     */
    public void setHandsFreeMode() {
        handsFreeMode = true;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Missing arguments read as an empty bundle, so the screen shows "0 / 0" and no words.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        int correct = args.getInt("correctAnswers", 0);
        int wrong = args.getInt("wrongAnswers", 0);
        int flowers = args.getInt("localFlowers", 0);
        int bees = args.getInt("localBees", 0);
        // Example: 7 right and 3 wrong answers show "7 / 10".
        titleView.setText(correct + " / " + (correct + wrong));
        StringBuilder words = new StringBuilder();
        appendWords(words, (ResultListHolder) args.getSerializable("listCorrectWords"));
        appendWords(words, (ResultListHolder) args.getSerializable("listWrongWords"));
        messageView.setText(words.toString().trim());
        // Booked only when there is no saved state, so recreating the screen does not book the
        // same rewards twice; nothing is booked when both counts are 0.
        if (savedInstanceState == null && (flowers > 0 || bees > 0)) {
            new CourseStats().show(getActivity(), appId, flowers, bees);
        }
        addButton(getString(android.R.string.ok), "results_continue", v -> finishScreen(24));
        addButton(getString(android.R.string.cancel), "results_exit", v -> finishScreen(23));
        if (handsFreeMode) {
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // isAdded guards against the fragment having left before the 3 s delay ran out.
                if (isAdded()) finishScreen(24);
            }, 3000);
        }
    }

    public final void appendWords(StringBuilder builder, ResultListHolder holder) {
        if (holder == null || holder.getList() == null) return;
        ArrayList<ResultItem> items = holder.getList();
        for (ResultItem item : items) {
            // Writes one line per item, "word - translation"; right words come before wrong ones,
            // with no separator between the groups.
            builder.append(item.getWord()).append(" - ").append(item.getTranslation()).append('\n');
        }
    }
}
