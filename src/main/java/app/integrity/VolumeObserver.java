/*
 * Content observer that, on each change notification, reads the music stream volume and tells the
 * listener whether it is above a tenth of the maximum; the listener gets only that flag, not the
 * level.
 */
package app.integrity;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public class VolumeObserver extends ContentObserver {

    public AudioManager audioManager;
    public VolumeListener listener;

    public VolumeObserver(Context context, Handler handler, VolumeListener listener) {
        super(handler);
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        if (listener != null) {
            // Example: volume 1 of 15 gives 0.067, so false; 2 of 15 gives 0.133, so true.
            float volume = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            listener.onVolumeChanged(volume > 0.1f);
        }
    }

    public interface VolumeListener {
        void onVolumeChanged(boolean volumeState);
    }
}
