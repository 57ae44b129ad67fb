/*
 * Holds a course's language id and display name as final fields. Each value has a second getter
 * name that returns the same field.
 */
package app.model;

/**
 * A course (a language being learned) as the course lists show it: its language id and its name
 * in the interface language (AppUtils.getLearningLanguages / getUnownedLanguages).
 */
public class CourseItem {
    public final int languageId;
    public final String name;

    public CourseItem(int languageId, String name) {
        this.languageId = languageId;
        // A null name is stored as "", so getName and getTitle never return null.
        this.name = name != null ? name : "";
    }

    public int getLanguageId() {
        return languageId;
    }

    /** The same as getLanguageId. */
    public int getId() {
        return languageId;
    }

    public String getName() {
        return name;
    }

    /** The same as getName. */
    public String getTitle() {
        return name;
    }
}
