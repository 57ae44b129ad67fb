/*
 * Third step of the profile image upload chain. It wraps the received Uri in a
 * ProfileUpdateRequest and sends it through courseInfo.updateMetadata. It then passes itself to
 * MetadataSuccessListener, which reaches the activity and user id through downloadListener.
 */
package com.norvotix.utils;

import android.net.Uri;

import com.google.android.gms.tasks.OnSuccessListener;

import auth.credential.ProfileUpdateRequest;

/**
 * Called after retrieving the public download URL.
 * Passes the URL on in an update request and then waits for the update to finish.
 */
public class UriSuccessListener implements OnSuccessListener<Uri> {
    final DownloadUrlSuccessListener downloadListener;

    public UriSuccessListener(DownloadUrlSuccessListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    @Override
    public void onSuccess(Uri downloadUrl) {
        // Build a request carrying the download URL
        ProfileUpdateRequest request = new ProfileUpdateRequest.Builder()
                .setUri(downloadUrl)
                .build();

        // Only a success is handled. A failed update leaves step 3 unset, so
        // DownloadUrlSuccessListener asks for the Uri again the next time it succeeds.
        downloadListener.courseInfo.updateMetadata(request)
                .addOnSuccessListener(new MetadataSuccessListener(this));
    }
}
