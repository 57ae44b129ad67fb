/*
 * The holder is created on the first call to setResultCallback or getOrCreateListenerHolder and
 * then kept, so later calls replace the listener inside the same holder. setResultCallback(null)
 * leaves a holder whose listener is null. Code that reads listenerHolder directly must check both
 * the holder and its listener.
 */
package app.sync;

/**
 * Base of the user-data sync helpers. It keeps the listener that is told how a sync ended:
 * UserDataSync calls listenerHolder.listener.onResult(...) when its work is done or fails, and the
 * sign-in flow (AuthActivity.doSignInJob) sets it with setResultCallback before checkNewUser.
 */
public class SyncManager {

    /**
     * Told once a sync has ended; isSuccess is false when nothing could be synced.
     */
    public interface ResultCallback {
        boolean onResult(boolean isSuccess);
    }

    /**
     * Created lazily by setResultCallback, so a sync without a listener finds it null.
     */
    public static class ListenerHolder {
        public ResultCallback listener;
    }

    public ListenerHolder listenerHolder;

    public ListenerHolder getOrCreateListenerHolder() {
        if (listenerHolder == null) {
            listenerHolder = new ListenerHolder();
        }
        return listenerHolder;
    }

    public void setResultCallback(ResultCallback callback) {
        getOrCreateListenerHolder().listener = callback;
    }
}
