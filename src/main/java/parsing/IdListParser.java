/*
 * Splits a stored id string on commas, semicolons and whitespace and keeps, in order, the entries
 * that parse as ints.
 */
package parsing;

import java.util.ArrayList;

/**
 * Reads a stored list of ids such as "202,208,217" (AppPreferences.getSavedProgress) back into
 * numbers. Blank entries and entries that are not numbers are skipped; null or "" gives an empty
 * array.
 */
public class IdListParser {

    public static int[] parseIds(String value) {
        ArrayList<Integer> ids = new ArrayList<>();
        if (value != null) {
            for (String part : value.split("[,;\\s]+")) {
                // A leading separator makes split return an empty first part, which is skipped
                // here. Numbers too large for an int fail to parse and are dropped, so " 5,x,7"
                // gives {5, 7}.
                if (part.isEmpty()) continue;
                try {
                    ids.add(Integer.parseInt(part));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        int[] result = new int[ids.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = ids.get(i);
        }
        return result;
    }
}
