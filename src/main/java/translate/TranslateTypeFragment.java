/*
 * Replaces the answers with a text field and one OK button. It decides whether the answer is right
 * by comparing normalized text, then hands that result to the base pick handler.
 */
package translate;

import android.text.InputType;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import wordgames.ChoiceRoundFragment;

/**
 * Translate type (310): the translation is shown and the learned phrase is typed. Case, spaces at
 * the ends and final punctuation do not count; a wrong check fails the round (0) and the player
 * may correct the text.
 */
public class TranslateTypeFragment extends ChoiceRoundFragment {
    public EditText inputView;

    @Override
    public int getMode() {
        return MODE_TRANSLATION_TO_WORD;
    }

    @Override
    public void buildRound() {
        String translation = textOf(getContext(), gameType, gameLevel, currentItem.getId());
        promptView.setText(translation != null ? translation : currentItem.getWord());
        inputView = new EditText(getContext());
        inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        inputView.setTag("game_input");
        optionsLayout.addView(inputView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        addOption(false, getString(android.R.string.ok));
    }

    /**
     * Trims, strips a trailing run of . ! ? , ; :, collapses inner whitespace and lowercases.
     * Example: "  Hello,  World!! " becomes "hello, world". Null becomes empty.
     */
    public static String normalize(String text) {
        return text == null ? "" : text.trim().replaceAll("[.!?,;:]+$", "").replaceAll("\\s+", " ").toLowerCase();
    }

    @Override
    public void onOptionPicked(Button button, boolean right) {
        boolean correct = normalize(inputView.getText().toString()).equals(normalize(currentItem.getWord()));
        // The OK button was added as a wrong answer, so the computed result replaces the flag
        // passed in by the click.
        super.onOptionPicked(button, correct);
        // The base handler disables the button on a wrong pick; enabling it again lets the player
        // edit the text and check once more.
        if (!correct) {
            button.setEnabled(true);
        }
    }
}
