// Stand-in for Zendesk Support's RequestProvider, kept in memory: the unread answers per support
// request (none unless something is put there) and which ones the app marked as read.
package zendesk.support;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class RequestProvider {
    private final Map<String, Integer> unread = new HashMap<>();
    private final Map<String, Integer> markedRead = new HashMap<>();

    /** An answer to a support request arrived (used by tests). */
    public synchronized void addUnread(String requestId, int count) {
        unread.put(requestId, count);
    }

    public void getUpdatesForDevice(nr.f_2<RequestUpdates> callback) {
        RequestUpdates updates;
        synchronized (this) {
            updates = new RequestUpdates(unread);
        }
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(updates));
        }
    }

    public synchronized void markRequestAsRead(String requestId, int commentCount) {
        if (requestId != null) {
            unread.remove(requestId);
            markedRead.put(requestId, commentCount);
        }
    }

    public synchronized Map<String, Integer> getMarkedRead() {
        return new HashMap<>(markedRead);
    }
}
