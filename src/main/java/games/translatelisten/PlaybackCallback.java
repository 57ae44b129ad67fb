/*
 * Listener for one autoplayed slot. On start it dims that slot's option view, and on error it
 * restores full alpha. On completion it restores alpha and queues a NextItemRunnable 250 ms later
 * on the fragment's handler, which it creates the first time it is needed.
 */
package games.translatelisten;

import android.os.Handler;
import android.view.View;

import app.integrity.SoundPlayer;

public class PlaybackCallback implements SoundPlayer.PlaybackListener {
	public final TranslateListenFragment fragment;
	public final int index;

	public PlaybackCallback(TranslateListenFragment fragment, int index) {
		this.fragment = fragment;
		this.index = index;
	}

	@Override
	public boolean onComplete(int value) {
		fragment.resetOptionAlpha();
		if (fragment.playbackHandler == null) {
			fragment.playbackHandler = new Handler();
		}

		// Kept on the fragment so stopPlayback can remove it before it fires.
		fragment.pendingRunnable = new NextItemRunnable(this);
		fragment.playbackHandler.postDelayed(fragment.pendingRunnable, 250L);
		return false;
	}

	@Override
	public boolean onStart(int value) {
		((View)fragment.optionViews.get(index)).setAlpha(fragment.dimmedAlpha);
		return false;
	}

	@Override
	public boolean onError(int value) {
		fragment.resetOptionAlpha();
		return false;
	}
}
