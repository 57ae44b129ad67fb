/*
 * Posted after an option's sound ends, it plays the next slot unless the fragment's activity is
 * gone or finishing.
 */
package games.translatelisten;

public class NextItemRunnable implements Runnable {
	public final PlaybackCallback callback;

	public NextItemRunnable(PlaybackCallback callback) {
		this.callback = callback;
	}

	@Override
	public void run() {
		if (callback.fragment.getActivity() != null && !callback.fragment.getActivity().isFinishing()) {
			callback.fragment.playItem(callback.index + 1);
		}
	}
}
