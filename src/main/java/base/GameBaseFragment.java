/*
 * Holds the ids a game screen is started with, plus a one-shot ready signal. notifyReady calls the
 * listener only when readyIndex was -1; resetIndex arms the signal again, and with -1 it also
 * drops the listener.
 */
package base;

import androidx.fragment.app.Fragment;

/**
 * Base of the game screens (game.GameFragment extends it). Holds the ids every game reads: the
 * screen id of the game, the content type (2 words, 3 phrases) and the topic and subtopic being
 * played. It also tells a listener when the game is ready, that is when the first answer of the
 * shown round is given, so that overlays such as the low-volume hint can go away.
 */
public abstract class GameBaseFragment extends Fragment {

    /** Screen id of this game (201, 202, ... 311). */
    public int gameId;
    /** Content type of the session: 2 words, 3 phrases. */
    public int language;
    public int topicId;
    public int subtopicId;
    /** Index of the round that made the game ready; -1 while no round has been answered. */
    public int readyIndex = -1;
    public OnReadyListener onReadyListener;

    public interface OnReadyListener {
        void onReady();
    }

    public void setOnReadyListener(OnReadyListener listener) {
        onReadyListener = listener;
    }

    /**
     * Marks the round at index as answered. The listener hears of it only on the first answer after
     * a reset, so it runs once per shown game.
     */
    public void notifyReady(int index) {
        // Example: readyIndex -1, notifyReady(0) calls the listener; notifyReady(1) only stores 1.
        // After resetIndex(3), notifyReady(4) stays silent, because only -1 re-arms it.
        boolean first = readyIndex == -1;
        readyIndex = index;
        if (first && onReadyListener != null) {
            onReadyListener.onReady();
        }
    }

    /**
     * Sets the ready index back; -1 (used when the view goes) also drops the listener, which holds
     * views of the destroyed layout.
     */
    public void resetIndex(int index) {
        readyIndex = index;
        // Any other index keeps the listener. Because readyIndex is then not -1, the next
        // notifyReady does not call it.
        if (index == -1) {
            onReadyListener = null;
        }
    }
}
