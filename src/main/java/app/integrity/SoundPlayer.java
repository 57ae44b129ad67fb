/*
 * Plays per-item sounds and fixed result sounds with MediaPlayer and estimates how long sounds
 * last. play resolves a Uri through SoundUriProvider, stops the previous sound and any delayed
 * start, then plays at once or schedules playUri on a Handler. It stores the measured length in
 * lastDuration, which getDuration reads. Start, completion and error callbacks go through a lazily
 * created ListenerSet. The context is held weakly, and a preference read in the constructor turns
 * all playback off. Result sounds use a separate tonePlayer on a background thread.
 */
package app.integrity;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.Objects;

import app.dashboard4.CourseRepository;
import com.norvotix.utils.AppPreferences;
import com.norvotix.utils.AppUtils;
import crash.CrashReporter;
import org.greenrobot.eventbus.EventBus;
public class SoundPlayer {

    public final int delayMillis = 2000;
    /**
     * Held weakly. Methods read it again on each use and skip their work, or fall back to 2000 ms,
     * once it is gone.
     */
    public final WeakReference<Context> contextRef;
    /**
     * Read once at construction, so later changes to the "dm" setting do not affect this instance.
     */
    public final boolean soundDisabled;
    /**
     * The current item sound. playUri replaces it, and stopPendingPlayback releases it before the
     * next play.
     */
    public MediaPlayer player;
    /**
     * Used only by playResultSound, which releases the previous one before creating the next.
     */
    public MediaPlayer tonePlayer;
    public Handler handler;
    public Runnable pendingTask;
    /**
     * Stays 0 until the first call to play, which resets it to 2000 before measuring.
     */
    public long lastDuration = 0;
    public ListenerSet listeners;

    public SoundPlayer(Context context) {
        contextRef = new WeakReference<>(context);
        soundDisabled = AppPreferences.getSettingValue(context, 0, "dm") == 1;
    }

    /**
     * duration of the last played sound, at least one second, or the default
     */
    public long getDuration() {
        // Example: 600 gives 1000, 3500 gives 3500, and 0 gives the 2000 default.
        if (lastDuration > 0) {
            return Math.max(lastDuration, 1000);
        }
        return 2000;
    }

    /**
     * estimate sound duration
     */
    public long estimateResourceDuration(int soundType, int level) {
        // Any missing context or exception during lookup or measuring leaves the 2000 ms default.
        int duration = 2000;
        if (contextRef.get() != null) {
            try {
                Uri resUri = SoundUriProvider.getLevelSoundUri(contextRef.get(), level, soundType);
                // The course id comes from the repository's last course, not from a parameter.
                CourseRepository courseRepo = new CourseRepository(contextRef.get());
                int courseId = courseRepo.getLastCourseIdOrDefault();
                duration = measureDuration(resUri, courseId, level);
            } catch (Exception e) {
                duration = 2000;
            }
        }
        return duration;
    }

    /**
     * estimate sound duration
     */
    public long estimateSoundDuration(int ID, int level, int courseId) {
        int duration = 2000;
        if (contextRef.get() != null) {
            try {
                Uri soundUri = SoundUriProvider.getItemSoundUri(contextRef.get(), level, ID, courseId);
                duration = measureDuration(soundUri, courseId, level);
            } catch (Exception e) {
                duration = 2000;
            }
        }
        return duration;
    }

    /**
     * measure file length and speed
     */
    public final int measureDuration(Uri uri, int courseId, int courseLevel) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            mmr.setDataSource(contextRef.get(), uri);
            float speedBase = AppPreferences.getFloatSetting(contextRef.get(), courseId, courseLevel, "sr");
            // A missing duration makes requireNonNull throw, and a non-numeric one makes parseInt
            // throw. Both fall through to the 2000 return. Short files are counted as 1000.
            int rawDuration = Math.max(Integer.parseInt(Objects.requireNonNull(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))), 1000);
            // slower playback speeds lengthen the estimate
            float rate = 1;
            // Example: speed 0.75 and a raw length of 4000 give a rate of 1.25 and a result of
            // 5000. Speeds of 1 or more leave the length unchanged.
            if (speedBase < 1) {
                rate += (1 - speedBase);
            }
            return (int) (rawDuration * rate);
        } catch (Exception ignored) {
        }
        return 2000;
    }

    /**
     * Created on first use. The callback paths read the field directly and skip when it is still
     * null.
     */
    public final ListenerSet getListeners() {
        if (listeners == null) {
            listeners = new ListenerSet();
        }
        return listeners;
    }

    /**
     * The target of the delayed runnable in play. It does the same thing as playUri.
     */
    public final void startPlayback(final int resId, Uri soundUri, float speedBase) {
        playUri(resId, soundUri, speedBase);
    }

    public final void onPlaybackCompleted(int resId, MediaPlayer mediaPlayer) {
        if (listeners != null && listeners.getCompletionListener() != null) {
            listeners.getCompletionListener().onComplete(resId);
        }
    }

    /**
     * Returning false tells MediaPlayer the error was not handled, so its completion listener
     * fires as well. Clearing the player reference keeps stopPendingPlayback from touching this
     * instance.
     */
    public final boolean onPlaybackError(Uri soundUri, int resId, MediaPlayer mediaPlayer, int what, int extra) {
        CrashReporter.getInstance().report(new Throwable("playSoundNow->Error:" + soundUri.toString() + "=" + what + "-" + extra));
        player = null;
        if (listeners != null && listeners.getErrorListener() != null) {
            listeners.getErrorListener().onError(resId);
        }
        return false;
    }

    /**
     * default params
     */
    public void playWithDefaults(int courseLevel, int ID, float speedBase) {
        // Uses the app language id as the course id, passes no file name and no delay, and drops
        // the returned duration.
        if (contextRef.get() != null) {
            play(AppUtils.getLanguageId(contextRef.get()), courseLevel, null, ID, speedBase, 0);
        }
    }

    public long play(int courseId, int courseLevel, String fileName, int ID, float speedBase, long delayBy) {
        // Reset first so that every early return reports the 2000 default.
        lastDuration = 2000;
        if (soundDisabled) return lastDuration;
        // An id of 0 or a missing context goes to the error listener with that id. When sound is
        // disabled, the method returns before this check.
        if (ID != 0 && contextRef.get() != null) {
            // Stops the current sound and cancels any delayed start, so only one item sound is
            // active or pending.
            stopPendingPlayback();
            // The event is posted only for immediate plays on levels other than 1.
            if (delayBy == 0 && courseLevel != 1) {
                EventBus.getDefault().post(new AudioStateEvent(1));
            }
            Uri soundUri = SoundUriProvider.getSoundUri(contextRef.get(), courseId, courseLevel, fileName, ID);
            // A null Uri plays nothing and fires no callback, and the method returns 2000.
            if (soundUri != null) {
                if (delayBy > 0) {
                    handler = new Handler();
                    // Kept in a field so stopPendingPlayback can remove it if another play arrives
                    // first.
                    pendingTask = () -> startPlayback(ID, soundUri, speedBase);
                    handler.postDelayed(pendingTask, delayBy);
                } else {
                    playUri(ID, soundUri, speedBase);
                }
                // Measured right after starting or scheduling. The delay is not included: with
                // delayBy 500 and a 3000 ms file, the result is 3000.
                lastDuration = measureDuration(soundUri, courseId, courseLevel);
            }
        } else {
            if (listeners != null && listeners.getErrorListener() != null) {
                listeners.getErrorListener().onError(ID);
            }
        }
        return lastDuration;
    }

    /**
     * play game result sound
     */
    public boolean playResultSound(final int mResultsType) {
        // Returns true in every case, even when nothing is played.
        if (contextRef.get() == null || soundDisabled) return true;
        new Thread(new Runnable() {
            public void run() {
                Uri soundUri = null;
                try {
                    // Only types 0 to 3 map to raw resources. Any other value leaves the Uri null
                    // and nothing plays.
                    switch (mResultsType) {
                        case 0:
                            soundUri = (Uri.parse("android.resource://" + contextRef.get().getPackageName() + "/raw/wrong"));
                            break;
                        case 1:
                            soundUri = (Uri.parse("android.resource://" + contextRef.get().getPackageName() + "/raw/correct"));
                            break;
                        case 2:
                            soundUri = (Uri.parse("android.resource://" + contextRef.get().getPackageName() + "/raw/wingame"));
                            break;
                        case 3:
                            soundUri = (Uri.parse("android.resource://" + contextRef.get().getPackageName() + "/raw/failgame"));
                            break;
                    }
                    if (soundUri != null) {
                        releasePlayer(tonePlayer);
                        // MediaPlayer.create returns null on failure. The resulting exception from
                        // start is caught and ignored.
                        tonePlayer = MediaPlayer.create(contextRef.get(), soundUri);
                        tonePlayer.start();
                    }
                } catch (Exception e) {
                    // playback failures of result sounds are ignored
                }
            }
        }).start();
        return true;
    }

    public final void playUri(final int resId, final Uri soundUri, float speedBase) {
        // Returns silently, with no error callback, when the context is gone or sound is disabled.
        if (contextRef.get() == null || soundDisabled) return;
        try {
            player = MediaPlayer.create(contextRef.get(), soundUri);
            // Speeds outside 0.5 to 2, or exactly 1, play at normal speed. Example: 0.4 plays at
            // 1.
            if (speedBase != 1 && speedBase >= 0.5 && speedBase <= 2) {
                PlaybackParams soundParams = new PlaybackParams();
                soundParams.setSpeed(speedBase);
                player.setPlaybackParams(soundParams);
            }
            player.start();
            // The start listener fires right after start and before the completion and error
            // listeners are attached.
            if (listeners != null && listeners.getStartListener() != null) {
                listeners.getStartListener().onStart(resId);
            }
            player.setOnCompletionListener(mediaPlayer -> onPlaybackCompleted(resId, mediaPlayer));
            player.setOnErrorListener((mediaPlayer, what, extra) -> onPlaybackError(soundUri, resId, mediaPlayer, what, extra));
        } catch (Exception e) {
            // Creation or start failures, including a null player from MediaPlayer.create, are
            // reported here with the same id.
            if (listeners != null && listeners.getErrorListener() != null) {
                listeners.getErrorListener().onError(resId);
            }
        }
    }

    /**
     * Releases only when the session id is non-zero and can be read. Otherwise it returns without
     * releasing.
     */
    public final void releasePlayer(MediaPlayer _mediaPlayer) {
        if (_mediaPlayer != null) {
            try {
                int sessionId = _mediaPlayer.getAudioSessionId();
                if (sessionId == 0) {
                    return;
                }
            } catch (Exception ignored) {
                return;
            }
            _mediaPlayer.release();
        }
    }

    /**
     * Registers one listener for all three roles, replacing any earlier ones.
     */
    public void setListeners(PlaybackListener listener) {
        getListeners().setStartListener(listener);
        getListeners().setCompletionListener(listener);
        getListeners().setErrorListener(listener);
    }

    public void stopPendingPlayback() {
        // The current player is released even when no delayed task exists. The handler and task
        // are cleared only when both are set.
        releasePlayer(player);
        if (handler != null && pendingTask != null) {
            handler.removeCallbacks(pendingTask);
            handler = null;
            pendingTask = null;
        }
    }

    /**
     * SoundPlayer ignores the boolean each callback returns.
     */
    public interface PlaybackListener {
        boolean onStart(int resId);

        boolean onComplete(int resId);

        boolean onError(int resId);
    }

    /**
     * Any slot may be null, and callers check each one before invoking it.
     */
    public static class ListenerSet {
        public PlaybackListener startListener;
        public PlaybackListener completionListener;
        public PlaybackListener errorListener;

        public PlaybackListener getErrorListener() {
            return errorListener;
        }

        public void setErrorListener(PlaybackListener listener) {
            this.errorListener = listener;
        }

        public PlaybackListener getStartListener() {
            return startListener;
        }

        public void setStartListener(PlaybackListener listener) {
            this.startListener = listener;
        }

        public PlaybackListener getCompletionListener() {
            return completionListener;
        }

        public void setCompletionListener(PlaybackListener listener) {
            this.completionListener = listener;
        }
    }


}
