/*
 * Carries one search row: its numeric ids and its course and interface texts in plain, accent-free
 * and stop-word-free forms. Each value is set one by one through setters that turn null into an
 * empty string. The adapters read them through the alias getters. matches tests a query against
 * the texts and remembers the text that hit in searchText for relevance ordering, and
 * getDisplayText builds the highlighted label for the list. Because setWordId also sets the base
 * id, the word id is what the lists select and favourite by.
 */
package search;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;

import java.text.Normalizer;
import java.util.Locale;

import com.norvotix.utils.AppUtils;

import app.dashboard.ColorBackgroundSpan;

/**
 * One word or phrase of the search lists, filled from one row of the search query
 * (SearchFragment.queryWords for words, ItemGridFragment for phrases).
 * <p>
 * The "native" fields hold the course-language text (the first database the query reads), the
 * "learn" fields the interface-language text; the learn fields stay empty when both languages
 * are the same. The getters the adapters read map onto them:
 * getWord = course text, getTranslation = interface text, getNote = course text without accents,
 * getTag = phoneme, getPronunciation / getTransliteration = transliteration,
 * getTransliterationSource = transliteration without accents, getImage / getImageUrl = image id,
 * getResourceId = audio id, getType = part of speech (the word-type filter), getLevel = the
 * presentation (its level, topic and subtopic label), getCountA/B/C = gender, part of speech and
 * number of the course word.
 */
public class SearchItem extends SearchItemBase {

    public int presentationId;
    public int wordId;
    public int translationWordId;
    public int audioId;
    public int imageId;
    public int posId;
    public int learnGender;
    public int nativeGender;
    public int numberId;
    public int levelId;
    public int topicId;
    public int subtopicId;

    /**
     * The text fields start empty and the setters keep them non-null, so readers get an empty
     * string rather than null for a missing column.
     */
    public String nativeTranslation = "";
    public String nativeTranslationNoAccent = "";
    public String nativeTranslationNoStopWords = "";
    public String learnTranslation = "";
    public String learnTranslationNoAccent = "";
    public String learnTranslationNoStopWords = "";
    public String phoneme = "";
    public String transliteration = "";
    public String transliterationNoAccent = "";

    /**
     * The text the last call to matches found the query in; the relevance order compares it.
     */
    public String searchText = "";

    /** Learning status shown on the phrase card: 0 still learning, otherwise started. */
    public int status;

    public SearchItem() {
    }

    //region setters
    public void setPresentationId(int presentationId) {
        this.presentationId = presentationId;
    }

    public void setWordId(int wordId) {
        this.wordId = wordId;
        // Also sets the base id, so after this call getId and getItemId agree; a later setId would
        // make them differ.
        this.id = wordId;
    }

    public void setTranslationWordId(int translationWordId) {
        this.translationWordId = translationWordId;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setPosId(int posId) {
        this.posId = posId;
    }

    public void setLearnGender(int learnGender) {
        this.learnGender = learnGender;
    }

    public void setNativeGender(int nativeGender) {
        this.nativeGender = nativeGender;
    }

    public void setNumberId(int numberId) {
        this.numberId = numberId;
    }

    public void setLevelId(int levelId) {
        this.levelId = levelId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setSubtopicId(int subtopicId) {
        this.subtopicId = subtopicId;
    }

    public void setNativeTranslation(String nativeTranslation) {
        // A null column value becomes an empty string; every other string setter follows the same
        // rule.
        this.nativeTranslation = nativeTranslation != null ? nativeTranslation : "";
    }

    public void setNativeTranslationNoAccent(String nativeTranslationNoAccent) {
        this.nativeTranslationNoAccent = nativeTranslationNoAccent != null ? nativeTranslationNoAccent : "";
    }

    public void setNativeTranslationNoStopWords(String nativeTranslationNoStopWords) {
        this.nativeTranslationNoStopWords = nativeTranslationNoStopWords != null ? nativeTranslationNoStopWords : "";
    }

    public void setLearnTranslation(String learnTranslation) {
        this.learnTranslation = learnTranslation != null ? learnTranslation : "";
    }

    public void setLearnTranslationNoAccent(String learnTranslationNoAccent) {
        this.learnTranslationNoAccent = learnTranslationNoAccent != null ? learnTranslationNoAccent : "";
    }

    public void setLearnTranslationNoStopWords(String learnTranslationNoStopWords) {
        this.learnTranslationNoStopWords = learnTranslationNoStopWords != null ? learnTranslationNoStopWords : "";
    }

    public void setPhoneme(String phoneme) {
        this.phoneme = phoneme != null ? phoneme : "";
    }

    public void setTransliteration(String transliteration) {
        this.transliteration = transliteration != null ? transliteration : "";
    }

    public void setTransliterationNoAccent(String transliterationNoAccent) {
        this.transliterationNoAccent = transliterationNoAccent != null ? transliterationNoAccent : "";
    }
    //endregion

    //region getters
    public int getPresentationId() {
        return presentationId;
    }

    public int getWordId() {
        return wordId;
    }

    /** The id progress, known marks and statuses are stored under (p_WP_ID). */
    public int getItemId() {
        return wordId;
    }

    public int getTranslationWordId() {
        return translationWordId;
    }

    public int getAudioId() {
        return audioId;
    }

    /** The sound of the item; the adapters also check access with it. */
    public int getResourceId() {
        // Falls back to the word id when no audio id was set: audioId 0 with wordId 57 gives 57,
        // while audioId 12 gives 12.
        return audioId != 0 ? audioId : wordId;
    }

    public int getImageId() {
        return imageId;
    }

    public int getImage() {
        return imageId;
    }

    public int getImageUrl() {
        return imageId;
    }

    public int getPosId() {
        return posId;
    }

    /** Word type (noun, verb, ...) compared by the type filter: the part of speech. */
    public int getType() {
        return posId;
    }

    public int getLearnGender() {
        return learnGender;
    }

    public int getNativeGender() {
        return nativeGender;
    }

    public int getNumberId() {
        return numberId;
    }

    public int getLevelId() {
        return levelId;
    }

    /** The presentation id, from which the adapters look up the level and topic label. */
    public int getLevel() {
        return presentationId;
    }

    public int getTopicId() {
        return topicId;
    }

    public int getSubtopicId() {
        return subtopicId;
    }

    public int getCountA() {
        return learnGender;
    }

    public int getCountB() {
        return posId;
    }

    public int getCountC() {
        return numberId;
    }

    public String getNativeTranslation() {
        return nativeTranslation;
    }

    public String getLearnTranslation() {
        return learnTranslation;
    }

    /** The course-language text. */
    public String getWord() {
        return nativeTranslation;
    }

    /** The interface-language text; empty when both languages are the same. */
    public String getTranslation() {
        return learnTranslation;
    }

    /** The course-language text without accents, the last place a match is looked for. */
    public String getNote() {
        return nativeTranslationNoAccent;
    }

    public String getPhoneme() {
        return phoneme;
    }

    /** Phoneme, shown between slashes. */
    public String getTag() {
        return phoneme;
    }

    public String getTransliteration() {
        return transliteration;
    }

    public String getPronunciation() {
        return transliteration;
    }

    public String getTransliterationSource() {
        return transliterationNoAccent;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getSearchText() {
        return searchText;
    }
    //endregion

    /**
     * True when the query is found in the course text, the interface text or the
     * transliteration. With editedQuery (search mode 1) the accent-free and stop-word-free forms
     * are searched too, and the query is compared without its accents. The text that matched
     * becomes getSearchText().
     */
    public boolean matches(String query, boolean editedQuery) {
        if (query == null)
            return false;
        // Trimmed and lowercased with the root locale, so the test ignores case whatever the
        // device language is. A query of only spaces becomes empty and matches nothing.
        String q = query.trim().toLowerCase(Locale.ROOT);
        if (q.isEmpty())
            return false;
        // The order of this array decides which text is reported. The first text containing the
        // query wins, so the course text takes precedence over the interface text and the
        // transliteration.
        String[] texts = editedQuery
                ? new String[]{nativeTranslation, learnTranslation, transliteration, nativeTranslationNoAccent, learnTranslationNoAccent, transliterationNoAccent, nativeTranslationNoStopWords, learnTranslationNoStopWords}
                : new String[]{nativeTranslation, learnTranslation, transliteration};
        // With editedQuery the query is decomposed (NFD) and every non-ASCII character is dropped,
        // so "café" becomes "cafe" and can hit an accent-free form. Without editedQuery, plain is
        // just q.
        String plain = editedQuery ? Normalizer.normalize(q, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "") : q;
        for (String text : texts) {
            if (text == null || text.isEmpty())
                continue;
            // Only the text is lowercased here and its accents stay, so accent-free hits come from
            // the NoAccent fields in the list.
            String lower = text.toLowerCase(Locale.ROOT);
            // A query made only of non-ASCII letters leaves plain empty, and the emptiness check
            // stops that empty string from matching every text.
            if (lower.contains(q) || (!plain.isEmpty() && lower.contains(plain))) {
                // Stored lowercased and trimmed. When no text matches, searchText keeps whatever
                // an earlier call set.
                searchText = lower.trim();
                return true;
            }
        }
        return false;
    }

    /**
     * The interface-language text with the first case-insensitive occurrence of the query drawn
     * on a background box and bold. Falls back to the course text when there is no translation.
     */
    public CharSequence getDisplayText(Context context, String query, int backgroundColor, int textColor) {
        // An empty or null interface text falls back to the course text, as when both languages
        // are the same.
        String text = learnTranslation != null && !learnTranslation.isEmpty() ? learnTranslation : nativeTranslation;
        SpannableString spannable = new SpannableString(text);
        if (query != null && !query.isEmpty()) {
            // The raw query is used here, without the trimming and accent stripping done in
            // matches. A query that matched only through an accent-free form may therefore find no
            // place to highlight.
            int start = AppUtils.indexOfIgnoreCase(text, query, 0);
            if (start > -1) {
                // Both spans cover query.length() characters from the hit, and only the first hit
                // is marked; the context argument is not used.
                spannable.setSpan(new ColorBackgroundSpan(backgroundColor, textColor), start, start + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannable.setSpan(new StyleSpan(Typeface.BOLD), start, start + query.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    public CharSequence getPresentationLabel(Context context, String query, int backgroundColor, int textColor) {
        // Gives the same label as getDisplayText.
        return getDisplayText(context, query, backgroundColor, textColor);
    }
}
