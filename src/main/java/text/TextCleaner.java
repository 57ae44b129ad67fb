/*
 * Runs a fixed chain of replacements, each working on the previous step's output. The order
 * matters: tags are removed before escapes are decoded, so an escaped line break written inside a
 * tag goes with the tag.
 */
package text;

/**
 * Tidies a notification text before it is shown. The texts come from string resources or from the
 * downloaded notifications file (files/notifications/&lt;language id&gt;), where they are stored as
 * JSON strings that may still carry markup and escaped line breaks. clean() removes HTML tags,
 * turns the escaped sequences "\n", "\t" and "\"" into the characters they stand for, drops
 * carriage returns and trims the ends. Entities such as "&amp;amp;" are left alone: the caller
 * (AlarmReceiver.getNotificationTexts) unescapes "&amp;amp;" itself once both texts are built.
 * A null text stays null and an empty text stays empty, so the callers' empty checks still apply.
 */
public final class TextCleaner {

    private TextCleaner() {
    }

    public static String clean(String text) {
        if (text == null) {
            return null;
        }
        String result = text;
        // <br> and <p> end a line; every other tag is dropped.
        result = result.replaceAll("(?i)<br\\s*/?>|</p>", "\n");
        result = result.replaceAll("<[^>]*>", "");
        // Backslash followed by n becomes a line break, but backslash followed by t becomes one
        // space, not a tab. Example: "Hi\n<b>you</b>" ends as "Hi", a line break, then "you".
        result = result.replace("\\n", "\n").replace("\\t", " ").replace("\\\"", "\"");
        result = result.replace("\r", "");
        return result.trim();
    }
}
