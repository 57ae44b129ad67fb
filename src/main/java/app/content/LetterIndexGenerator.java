/*
 * Stores the course and language ids at construction. generate uses only its settings and item
 * arguments, walking the item's full text once and marking each character as given or to be
 * written.
 */
package app.content;

import android.content.Context;

import com.norvotix.utils.AppUtils;

import java.util.ArrayList;

import model.NameParts;
import settings.AppSettings;

/**
 * Builds the slots of the "write the word" game (WriteWordFragment): one entry per character of
 * the shown text (AppUtils.formatFullText of the item, the same text the game types through).
 * -1 marks a slot the learner has to fill; a slot given in advance holds its own index. Letters
 * and digits are to be written; spaces, apostrophes and other signs are given. The article in
 * front of the word (item.getArticle()) is given too when the course's articles setting ("la",
 * AppSettings.getArticleState) is off. Example: "der Hund" with articles off gives
 * [0, 1, 2, 3, -1, -1, -1, -1]; with articles on every letter is -1 and only the space (3) is
 * given.
 */
public class LetterIndexGenerator {

    public final Context context;
    public final int appId;
    public final int nativeLanguageId;
    public final int languageId;

    /**
     * @param appId            course type of the game (2 words, 3 phrases)
     * @param nativeLanguageId interface language of the learner
     * @param languageId       language being learned
     */
    public LetterIndexGenerator(Context context, int appId, int nativeLanguageId, int languageId) {
        this.context = context;
        this.appId = appId;
        this.nativeLanguageId = nativeLanguageId;
        this.languageId = languageId;
    }

    public ArrayList<Integer> generate(AppSettings settings, NameParts item) {
        ArrayList<Integer> indexes = new ArrayList<>();
        String text = AppUtils.formatFullText(item);

        // Characters of the article (and the space after it) are given when articles are off.
        int givenPrefix = 0;
        // A null item or article gives an empty article, so nothing is given in advance; trimming
        // keeps surrounding spaces out of the search.
        String article = item != null && item.getArticle() != null ? item.getArticle().trim() : "";
        // Null settings count as articles on, so the article is then to be written.
        if (!article.isEmpty() && settings != null && settings.getArticleState() == 0) {
            int at = text.indexOf(article);
            // Everything up to the end of the first match is given; if the article does not occur
            // in the text, givenPrefix stays 0.
            if (at >= 0) {
                givenPrefix = at + article.length();
            }
        }

        for (int i = 0; i < text.length(); i++) {
            char ch = text.charAt(i);
            // The list always has one entry per character, so empty text yields an empty list;
            // isLetterOrDigit also counts letters outside the Latin alphabet, such as ü or ß, as
            // ones to write.
            if (i >= givenPrefix && Character.isLetterOrDigit(ch)) {
                indexes.add(-1);
            } else {
                indexes.add(i);
            }
        }
        return indexes;
    }
}
