/*
 * Immutable event object carried on the bus. It has two shapes: type with result and text, or type
 * with filter type and position; the fields of the other shape stay 0 or null. Several getters are
 * aliases that return the same field.
 */
package events;

/**
 * A numbered action posted on the bus. The type says what happened (2 sign-in result, 3/7/14
 * sign-in screens with an email, 16/17 course data and sections changed, 99 filters loaded, ...);
 * subscribers read it as type, code, category or action. The int value is the result or status
 * (1 success, 0 failure); the text is the email or other string carried with it.
 */
public class ActionEvent {
    /** Premium or purchase state changed: screens showing premium state redraw. */
    public static final Integer PREMIUM_UPDATED = 10;
    /**
     * code, PURCHASE_UPDATED and REFRESH_PREMIUM all equal PREMIUM_UPDATED, so a subscriber
     * comparing against any of them matches the same events.
     */
    public static final Integer code = PREMIUM_UPDATED;
    public static final int PURCHASE_UPDATED = PREMIUM_UPDATED;
    public static final int REFRESH_PREMIUM = PREMIUM_UPDATED;

    public final int type;
    public final int result;
    public final String text;
    public final int filterType;
    public final int position;

    public ActionEvent(int type) {
        this(type, 0, null);
    }

    public ActionEvent(int type, int result) {
        this(type, result, null);
    }

    public ActionEvent(int type, String text) {
        this(type, 0, text);
    }

    /**
     * Filter shape: result is 0 and text null. new ActionEvent(99, 2, 5) gives filterType 2 and
     * position 5.
     */
    public ActionEvent(int type, int filterType, int position) {
        this.type = type;
        this.result = 0;
        this.text = null;
        this.filterType = filterType;
        this.position = position;
    }

    /**
     * Private: the one-int and String constructors reach it, and passing a null String picks it
     * over the three-int constructor.
     */
    private ActionEvent(int type, int result, String text) {
        this.type = type;
        this.result = result;
        this.text = text;
        this.filterType = 0;
        this.position = 0;
    }

    public int getType() {
        return type;
    }

    /**
     * getCode, getCategory and getAction all return type; they differ only in name.
     */
    public int getCode() {
        return type;
    }

    public int getCategory() {
        return type;
    }

    public int getAction() {
        return type;
    }

    public int getResult() {
        return result;
    }

    /**
     * Alias of getResult.
     */
    public int getStatus() {
        return result;
    }

    /**
     * Alias of getText.
     */
    public String getValue() {
        return text;
    }

    public String getText() {
        return text;
    }

    public int getFilterType() {
        return filterType;
    }

    public int getPosition() {
        return position;
    }
}
