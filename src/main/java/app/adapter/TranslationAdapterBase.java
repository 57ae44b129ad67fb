/*
 * Shared helpers for RecyclerView adapters that build label text from the database and highlight
 * search matches. The two builders run fixed SELECT queries for the saved language through
 * SqlDatabase.query and read the first column of the first row. A null or empty cursor leaves that
 * part as an empty string. The two highlighters wrap a string in a SpannableString and color or
 * bold the part that matches a query. getLevelText and getCountsText only delegate to the
 * builders.
 */
package app.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.dashboard.ColorBackgroundSpan;
import database.DatabaseProvider3;
import database.PhrasesDatabase;
import database.SqlDatabase;

import com.norvotix.utils.AppUtils;

public abstract class TranslationAdapterBase extends RecyclerView.Adapter {

    /**
     * Joins four parts with ": ". Example: group "Words", level "A1", topic "Food" and subtopic
     * "Fruit" give "Words: A1: Food: Fruit". A missing topic and subtopic still leave their
     * separators, giving "Words: A1: : ".
     */
    public String buildPresentationLabel(@NonNull Context context, int structType, int presentationId) {
        int languageId = AppUtils.getSavedLanguageId(context);

        String groupLocal = AppUtils.getLevelGroupName(context, structType, languageId);
        String levelName = AppUtils.getLevelName(context, structType, languageId,
                AppUtils.getLevelId(context, structType, presentationId));

        // structType 2 reads from DatabaseProvider3; every other value reads from PhrasesDatabase.
        SqlDatabase sqlHelper = structType == 2
                ? DatabaseProvider3.getInstance(context)
                : PhrasesDatabase.getInstance(context);

        // The nested subqueries walk from presentation to group to topic. The ids are ints, so
        // they are concatenated without quoting.
        String topicSql = "Select LanguageTranslation from TopicTranslations where TopicID = " +
                "(Select TopicID from Groups where GroupID = " +
                "(Select GroupId from GroupRelations where PresentationID = " + presentationId + ")) " +
                "and LanguageID = " + languageId;

        // Same chain as topicSql, but it ends at the subtopic translation.
        String subtopicSql = "Select LanguageTranslation from SubtopicTranslations where SubtopicID = " +
                "(Select subtopicID from Groups where GroupID = " +
                "(Select GroupId from GroupRelations where PresentationID = " + presentationId + ")) " +
                "and LanguageID = " + languageId;

        String topic = "";
        String subtopic = "";

        // Only the first row is read, and the cursor is closed whether or not it had rows.
        Cursor c = sqlHelper.query(topicSql);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                topic = c.getString(0);
            }
            c.close();
        }

        c = sqlHelper.query(subtopicSql);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                subtopic = c.getString(0);
            }
            c.close();
        }

        return groupLocal + ": " + levelName + ": " + topic + ": " + subtopic;
    }

    /**
     * Joins the non-empty translations in the order part of speech, gender, number, separated by
     * ", " and wrapped in brackets. Example: pos "noun", gender "feminine" and no number give
     * "(noun, feminine)". If all three are empty, the result is "".
     */
    public String buildTranslationSuffix(@NonNull Context context, int genderId, int posId, int numberId) {
        int languageId = AppUtils.getSavedLanguageId(context);

        String genderSql = "Select LanguageTranslation from GenderTranslations where GenderId = "
                + genderId + " and LanguageID = " + languageId;
        String posSql = "Select LanguageTranslation from PosTranslations where PosID = "
                + posId + " and LanguageID = " + languageId;
        String numberSql = "Select LanguageTranslation from NumberTranslations where NumberID = "
                + numberId + " and LanguageID = " + languageId;

        // All three lookups use DatabaseProvider3, whatever the caller's structure type.
        SqlDatabase sqlHelper = DatabaseProvider3.getInstance(context);

        String gender = "";
        String pos = "";
        String number = "";

        Cursor c = sqlHelper.query(genderSql);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                gender = c.getString(0);
            }
            c.close();
        }

        c = sqlHelper.query(posSql);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                pos = c.getString(0);
            }
            c.close();
        }

        c = sqlHelper.query(numberSql);
        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                number = c.getString(0);
            }
            c.close();
        }

        // Counts the parts added so far, so the ", " separator goes only between parts and never
        // in front of the first one.
        int notEmptyCount = 0;
        String data = "";

        // Null and empty values are both skipped, so they add neither text nor a separator.
        if (pos != null && !pos.isEmpty()) {
            data += pos;
            notEmptyCount++;
        }

        if (gender != null && !gender.isEmpty()) {
            if (notEmptyCount > 0) {
                data += ", ";
            }
            data += gender;
            notEmptyCount++;
        }

        if (number != null && !number.isEmpty()) {
            if (notEmptyCount > 0) {
                data += ", ";
            }
            data += number;
        }

        return data.isEmpty() ? data : "(" + data + ")";
    }

    /**
     * Colors all of text with color, then colors and bolds the first case-insensitive match of
     * query found by AppUtils.indexOfIgnoreCase. Example: text "Apple pie" with query "PIE" gives
     * color on 0 to 9, plus highlightColor and bold on 6 to 9. A null or empty query, or no match,
     * leaves only the base color.
     */
    public SpannableString highlightMatch(@NonNull String text, String query, int color, int highlightColor) {
        SpannableString spannable = new SpannableString(text);

        spannable.setSpan(
                new ForegroundColorSpan(color),
                0,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        if (query != null && !query.isEmpty()) {
            int queryIndex = AppUtils.indexOfIgnoreCase(text, query, 0);
            if (queryIndex > -1) {

                spannable.setSpan(
                        new ForegroundColorSpan(highlightColor),
                        queryIndex,
                        queryIndex + query.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );

                spannable.setSpan(
                        new StyleSpan(Typeface.BOLD),
                        queryIndex,
                        queryIndex + query.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
            }
        }

        return spannable;
    }

    /**
     * Picks which string to search in, but always places the spans on text, reusing the offsets
     * found in that string. Example: searchText "cat", text "the cat" and learnText "gato":
     * learnText has no match but text does, so offsets 4 to 7 of text get a background span and
     * bold. Once searchText is non-empty, learnText, text and nativeText must all be non-null.
     */
    public SpannableString highlightSearchMatch(String searchText, int highlightBg, int highlightText, String text, String learnText, String nativeText) {
        SpannableString spannable = new SpannableString(text);

        if (searchText != null && !searchText.isEmpty()) {
            // Look for the search text in the learn text, then in the text itself, else use the native text
            String toHighlight;

            // contains is case-sensitive, and equalsIgnoreCase adds only a case-insensitive
            // whole-string match. A differently cased substring therefore falls through to the
            // next choice.
            if (learnText.contains(searchText) || learnText.equalsIgnoreCase(searchText)) {
                toHighlight = learnText;
            } else if (text.contains(searchText) || text.equalsIgnoreCase(searchText)) {
                toHighlight = text;
            } else {
                toHighlight = nativeText;
            }

            // Both sides are lower-cased, so this lookup is case-insensitive; it gives -1 when
            // there is no match.
            int highlightStart = toHighlight.toLowerCase().indexOf(searchText.toLowerCase());
            int highlightEnd = highlightStart + searchText.length();
            boolean partialMatch = true;

            // A whole-string match covers all of text, using only a text color and no background.
            if (toHighlight.equalsIgnoreCase(searchText)) {
                highlightStart = 0;
                highlightEnd = text.length();
                partialMatch = false;
            }

            // Skips the spans when there is no match or when the offsets run past text, such as a
            // match late in a longer learnText or nativeText.
            if (highlightStart > -1 && highlightStart <= highlightEnd && highlightEnd <= text.length()) {
                if (partialMatch) {
                    spannable.setSpan(new ColorBackgroundSpan(highlightBg, highlightText), highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spannable.setSpan(new ForegroundColorSpan(highlightText), highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                spannable.setSpan(new StyleSpan(Typeface.BOLD), highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return spannable;
    }

    /** The level label of a presentation ("group: level: topic: subtopic"), as buildPresentationLabel. */
    public String getLevelText(@NonNull Context context, int structType, int presentationId) {
        return buildPresentationLabel(context, structType, presentationId);
    }

    /** Part of speech, gender and number in brackets, as buildTranslationSuffix. */
    public String getCountsText(@NonNull Context context, int genderId, int posId, int numberId) {
        return buildTranslationSuffix(context, genderId, posId, numberId);
    }
}
