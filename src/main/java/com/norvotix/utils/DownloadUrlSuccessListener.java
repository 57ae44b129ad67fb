/*
 * Starts the second stage of a profile image upload chain. When the storage task succeeds and the
 * activity is not finishing, it stores upload step 1 for the user. Unless step 3 is already
 * stored, it then attaches a UriSuccessListener to the task from storageRef.h().
 * UriSuccessListener and MetadataSuccessListener later read its package-private fields.
 */
package com.norvotix.utils;

import android.app.Activity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.g0_2;
import com.google.firebase.storage.StorageReference;

import auth.credential.x_2;

/**
 * Called when the storage task succeeds.
 * Marks the first step as done and then fetches the download URL.
 */
public class DownloadUrlSuccessListener implements OnSuccessListener<g0_2.b_2> {
    final Activity activity;
    final String userId;
    final StorageReference storageRef;
    final x_2 courseInfo;

    public DownloadUrlSuccessListener(Activity activity, String userId, StorageReference storageRef, x_2 courseInfo) {
        this.activity   = activity;
        this.userId     = userId;
        this.storageRef = storageRef;
        this.courseInfo = courseInfo;
    }

    @Override
    public void onSuccess(g0_2.b_2 taskSnapshot) {
        // A finishing activity stops the whole chain here: no flag is written and nothing further
        // is requested.
        if (!activity.isFinishing()) {
            // Mark the first step as done.
            AppPreferences.setProfileImagesUploaded(
                    activity,
                    userId,
                    1,
                    true
            );

            // Now fetch the public download URL
            if (!AppPreferences.isProfileImagesUploaded(activity, userId, 3))
                storageRef.h().addOnSuccessListener(new UriSuccessListener(this));
        }
    }
}
