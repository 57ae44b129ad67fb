package com.norvotix.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Service the hands-free review binds to (wpActivity.bindMediaService) so that the session keeps
 * playing while the screen is off; the playback itself runs in the activity's SoundPlayer. It stops
 * when the last client unbinds.
 */
public class MediaPlayerService extends Service {
    public final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopSelf();
        return false;
    }
}
