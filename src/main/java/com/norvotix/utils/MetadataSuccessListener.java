/*
 * Final step of the profile image upload chain: after the metadata update succeeds, it stores
 * upload step 3 for the user, and DownloadUrlSuccessListener checks that step to skip the later
 * steps next time.
 */
package com.norvotix.utils;

import com.google.android.gms.tasks.OnSuccessListener;

/**
 * Called after the update succeeds. Final step marks the upload as done.
 */
public class MetadataSuccessListener implements OnSuccessListener<Void> {
    private final UriSuccessListener uriListener;

    public MetadataSuccessListener(UriSuccessListener uriListener) {
        this.uriListener = uriListener;
    }

    @Override
    public void onSuccess(Void aVoid) {
        // If activity still exists, finalize the “uploaded” flag
        if (!uriListener.downloadListener.activity.isFinishing()) {
            // Activity and user id are reached through the UriSuccessListener's
            // DownloadUrlSuccessListener.
            AppPreferences.setProfileImagesUploaded(
                    uriListener.downloadListener.activity,
                    uriListener.downloadListener.userId,
                    3,
                    true
            );
        }
    }
}
