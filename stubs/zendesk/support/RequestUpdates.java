// Stand-in for Zendesk Support's RequestUpdates: the support requests with answers the user has not
// read, as request id -> count of unread answers.
package zendesk.support;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RequestUpdates {
    private final Map<String, Integer> requestUpdates;

    public RequestUpdates(Map<String, Integer> requestUpdates) {
        this.requestUpdates = new HashMap<>(requestUpdates);
    }

    public boolean hasUpdatedRequests() {
        return !requestUpdates.isEmpty();
    }

    public Map<String, Integer> getRequestUpdates() {
        return Collections.unmodifiableMap(requestUpdates);
    }
}
