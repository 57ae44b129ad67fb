/*
 * getSoundUri builds one relative path from course type, course language, prefix and id and uses
 * it twice: as a folder under the cache and, with ".zip" added, as the archive under
 * SoundsDirectory. A nonempty file already in that cache folder wins; otherwise the first file
 * entry of the archive is copied there and returned, so later calls skip the archive.
 * getItemSoundUri is the same lookup without a prefix, and getLevelSoundUri builds resource Uris
 * without touching any file.
 */
package app.integrity;

import android.content.Context;
import android.net.Uri;

import com.norvotix.utils.AppUtils;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds the playable file of a course sound for SoundPlayer. Course sounds are kept as
 * files/SoundsDirectory/&lt;Alphabet|Words|Phrases&gt;/&lt;course language&gt;/&lt;prefix&gt;&lt;id&gt;.zip
 * (the layout AppUtils.areSoundsDownloaded and CourseListAdapter use), one recording per zip; the
 * alphabet names its recordings with a prefix ("l_" letters, "w_" example words, "r_" rules),
 * words and phrases by their AudioID alone. The recording is unpacked once into
 * cache/sounds/... and that file's Uri is returned; null when the sound is not on the device.
 */
public class SoundUriProvider {

    /**
     * The sound ID (an AudioID, or a media id with prefix fileName) of course type courseLevel
     * (1 alphabet, 2 words, 3 phrases) in the course language courseId.
     */
    public static Uri getSoundUri(Context context, int courseId, int courseLevel, String fileName, int ID) {
        if (context == null) {
            return null;
        }
        // A null prefix counts as empty. Example: course language 3, prefix "l_" and id 12 give
        // the content folder of the course type followed by "3/l_12"; the cache folder and the zip
        // share this path.
        String relative = AppUtils.getContentFolder(courseLevel) + courseId + "/" + (fileName != null ? fileName : "") + ID;

        File cacheDir = new File(context.getCacheDir(), "sounds/" + relative);
        // Only files of nonzero length count, so an empty file left in the folder makes the
        // archive be read again.
        File cached = firstFile(cacheDir);
        if (cached != null) {
            return Uri.fromFile(cached);
        }

        File zip = new File(context.getFilesDir().getAbsolutePath() + "/SoundsDirectory/" + relative + ".zip");
        if (!zip.exists()) {
            return null;
        }
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (FileHeader header : zipFile.getFileHeaders()) {
                if (header.isDirectory()) continue;
                // Only the last path segment is kept, so an entry stored inside folders of the
                // archive lands directly in the cache folder.
                String name = new File(header.getFileName()).getName();
                // The folder is made only when an entry is about to be written; an archive holding
                // only folder entries creates nothing and ends in null.
                if (!cacheDir.exists() && !cacheDir.mkdirs()) {
                    return null;
                }
                File out = new File(cacheDir, name);
                try (InputStream in = zipFile.getInputStream(header); OutputStream os = new FileOutputStream(out)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        os.write(buffer, 0, read);
                    }
                }
                // Returns after the first file entry; any further entries are never unpacked.
                return Uri.fromFile(out);
            }
        } catch (Exception e) {
            // An unreadable zip counts as a missing sound.
        }
        return null;
    }

    /** An item's sound: getSoundUri without a prefix (level = course type). */
    public static Uri getItemSoundUri(Context context, int level, int ID, int courseId) {
        return getSoundUri(context, courseId, level, null, ID);
    }

    /**
     * A sound shipped with the app (res/raw), by the numbering SoundPlayer.playResultSound uses:
     * 0 wrong, 1 correct, 2 won game, 3 lost game. level (the course type) does not change the
     * file; SoundPlayer uses it for the speech rate. null for another type.
     */
    public static Uri getLevelSoundUri(Context context, int level, int soundType) {
        String name;
        switch (soundType) {
            case 0:
                name = "wrong";
                break;
            case 1:
                name = "correct";
                break;
            case 2:
                name = "wingame";
                break;
            case 3:
                name = "failgame";
                break;
            default:
                return null;
        }
        // The resource is addressed by type and name, so the file in res/raw must carry exactly
        // that name.
        return Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + name);
    }

    private static File firstFile(File dir) {
        File[] files = dir.isDirectory() ? dir.listFiles() : null;
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && file.length() > 0) {
                    return file;
                }
            }
        }
        return null;
    }
}
