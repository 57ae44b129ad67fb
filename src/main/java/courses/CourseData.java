/*
 * Maps a course id to its answer-node key and its English language name through one LocaleTable,
 * falling back to the id as decimal text when the table has no entry.
 */
package courses;

import java.util.Locale;

import app.integrity.LocaleTable;

/**
 * The courses of the old app, keyed by course (language) id, the LocaleTable code: getTitle is the
 * course's language name (in English, as OldPhraseTracker lists the old courses), getCourseKey the
 * node the old app kept a course's answers under (v_1/&lt;uid&gt;/activity/v_1/&lt;key&gt;/answers, read
 * by ProgressLoader): the course's BCP 47 tag, e.g. "de-DE" for 24, or the id itself for a code
 * LocaleTable lacks.
 */
public class CourseData {

    public final LocaleTable locales = new LocaleTable();

    public String getCourseKey(int courseId) {
        LocaleTable.LocaleEntry entry = locales.getLocale(courseId);
        return entry != null ? entry.getTag() : String.valueOf(courseId);
    }

    public String getTitle(int courseId) {
        LocaleTable.LocaleEntry entry = locales.getLocale(courseId);
        // Only the language part of the tag is named, so "de-DE" gives "German" and the region is
        // dropped.
        return entry != null ? Locale.forLanguageTag(entry.getTag()).getDisplayLanguage(Locale.ENGLISH) : String.valueOf(courseId);
    }
}
