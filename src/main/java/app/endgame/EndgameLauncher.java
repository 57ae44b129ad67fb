/*
 * launch finds an Activity through the fragment manager and builds an ACTION_SEND intent with the
 * text. It then tries to add the icon: saveIcon writes the bitmap as a PNG into the cache and
 * turns the file into a content URI. If any step along that path yields null, the share stays
 * plain text.
 */
package app.endgame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;
import java.io.FileOutputStream;

import app.integrity.AchievementManager;

/**
 * Shares a result from a dialog over the achievements screen (InfoDialog's share button). Type 37
 * shares an achievement: its title and description as text and, when the unpacked images hold it,
 * its filled icon (cache/images/fel_share_achievement.png through the FileProvider
 * &lt;package&gt;.sharefileprovider, as ShareChallengeFragment shares the challenge card). The chooser
 * is started from the activity hosting the given fragment manager.
 */
public class EndgameLauncher {

    public static final int SHARE_ACHIEVEMENT = 37;

    public void launch(FragmentManager manager, int type, AchievementManager.AchievementLevel level) {
        Activity activity = findActivity(manager);
        // Any other type, a null level, or a manager with no fragment attached to an activity does
        // nothing at all.
        if (activity == null || level == null || type != SHARE_ACHIEVEMENT) return;

        Intent share = new Intent(Intent.ACTION_SEND);
        share.putExtra(Intent.EXTRA_TEXT, level.title + "\n" + level.description);
        share.setType("text/plain");
        Uri image = saveIcon(activity, level.loadFilledIcon(activity));
        if (image != null) {
            share.setType("image/*");
            share.putExtra(Intent.EXTRA_STREAM, image);
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        activity.startActivity(Intent.createChooser(share, level.title));
    }

    public static Activity findActivity(FragmentManager manager) {
        if (manager == null) return null;
        // The first fragment attached to an activity supplies it; a manager with no such fragment
        // gives null.
        for (Fragment fragment : manager.getFragments()) {
            if (fragment != null && fragment.getActivity() != null) {
                return fragment.getActivity();
            }
        }
        return null;
    }

    public static Uri saveIcon(Activity activity, Bitmap bitmap) {
        if (bitmap == null) return null;
        try {
            File dir = new File(activity.getCacheDir(), "images");
            dir.mkdirs();
            // Fixed file name, so each share overwrites the previous image.
            File file = new File(dir, "fel_share_achievement.png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return FileProvider.getUriForFile(activity, activity.getPackageName() + ".sharefileprovider", file);
        } catch (Exception e) {
            return null;
        }
    }
}
