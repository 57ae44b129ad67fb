// Stand-in for Zendesk's support request screen: show() records the request id in Support's memory;
// there is no Zendesk UI to open.
package zendesk.support.request;

import android.content.Context;

import zendesk.support.Support;

public class RequestActivity {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String requestId;

        public Builder withRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public void show(Context context) {
            Support.INSTANCE.recordShown(requestId == null ? "request" : "request:" + requestId);
        }
    }
}
