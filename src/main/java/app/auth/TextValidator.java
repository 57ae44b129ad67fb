/*
 * Returns true only for a non-null, non-empty string with no ASCII space; tabs and other
 * whitespace still pass.
 */
package app.auth;

public final class TextValidator {

    public static final TextValidator instance = new TextValidator();

    public static final boolean hasNoSpaces(String value) {
        if (value == null || value.length() == 0) return false;
        return value.indexOf(' ') < 0;
    }
}
