/*
 * Resolves the path of a letter's SVG drawing, preferring a downloaded file over the bundled
 * asset.
 */
package c9;

import android.content.Context;

import com.norvotix.utils.AppUtils;

import java.io.File;

/**
 * Finds the SVG drawing of a letter: part "c" is the letter's outline, part "s" its strokes.
 */
public class WordHelper {

    /**
     * The downloaded drawing under files/ImagesDirectory when it is there, otherwise the path of
     * the same drawing among the assets.
     */
    public String buildSvgPath(Context context, int letterId, String part) {
        // Example: letterId 12 with part "c" gives "12c.svg", looked for under
        // files/ImagesDirectory/ plus the content folder of 1.
        String name = letterId + part + ".svg";
        File file = new File(context.getFilesDir(), "ImagesDirectory/" + AppUtils.getContentFolder(1) + name);
        // Existence is checked on every call. The result is an absolute file path when the file is
        // found, otherwise the relative asset path "Alphabet/" plus the name.
        return file.exists() ? file.getAbsolutePath() : "Alphabet/" + name;
    }
}
