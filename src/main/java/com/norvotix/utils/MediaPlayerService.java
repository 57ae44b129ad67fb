/*
 * Holds one media session for the service's whole life. onCreate makes the session and publishes
 * its token, and onDestroy releases it. In between, browsing always answers with a fixed root and
 * an empty child list.
 */
package com.norvotix.utils;

import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaSessionCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Media browser service the hands-free review connects to (wpActivity.bindMediaService) so that the
 * session keeps playing while the screen is off; the playback itself runs in the activity's
 * SoundPlayer. Its media session's token is what the activity's media controller is made from. It
 * browses no media items.
 */
public class MediaPlayerService extends MediaBrowserServiceCompat {
    public MediaSessionCompat session;

    @Override
    public void onCreate() {
        super.onCreate();
        session = new MediaSessionCompat(this, "MediaPlayerService");
        // The token is set in onCreate so that it exists before any client has connected.
        setSessionToken(session.getSessionToken());
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // A non-null root is what lets a browser client connect; the root id is never checked in
        // onLoadChildren.
        return new BrowserRoot("root", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // Every parent id gets the same empty list, so there is nothing to browse.
        result.sendResult(new ArrayList<>());
    }

    @Override
    public void onDestroy() {
        // The session made in onCreate is released here; onCreate always runs before onDestroy, so
        // it is set.
        session.release();
        super.onDestroy();
    }
}
