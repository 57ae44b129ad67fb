/*
 * Immutable filter option. Each field has two getters that return the same value
 * (getFilterCode/getSection, getValue/getId, getTitle/getLabel), so callers may use either name
 * interchangeably.
 */
package filter;

/**
 * One option of a search filter: the filter code (the section of the filter screen), the
 * option's value (its id) and its title. The search pages send them back with the count added to
 * the title, e.g. "Nouns (12)".
 */
public class FilterItem {

    public final int filterCode;
    public final int value;
    /**
     * This is the displayed text. In items sent back by the search pages it already carries the
     * count suffix, so it is not always the bare option name.
     */
    public final String title;

    public FilterItem(int filterCode, int value, String title) {
        this.filterCode = filterCode;
        this.value = value;
        this.title = title;
    }

    public int getFilterCode() {
        return filterCode;
    }

    public int getSection() {
        return filterCode;
    }

    public int getValue() {
        return value;
    }

    public int getId() {
        return value;
    }

    public String getTitle() {
        return title;
    }

    public String getLabel() {
        return title;
    }
}
