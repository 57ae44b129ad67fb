// Stand-in for Zendesk's help-centre screen: show() records the request in Support's memory; there is
// no Zendesk UI to open.
package zendesk.support.guide;

import android.content.Context;

import zendesk.support.Support;

public class HelpCenterActivity {
    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public void show(Context context) {
            Support.INSTANCE.recordShown("help_center");
        }
    }
}
