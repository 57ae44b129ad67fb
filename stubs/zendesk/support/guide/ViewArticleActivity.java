// Stand-in for Zendesk's help-centre article screen: show() records the article id in Support's
// memory; there is no Zendesk UI to open.
package zendesk.support.guide;

import android.content.Context;

import zendesk.support.Support;

public class ViewArticleActivity {
    public static Builder builder(long articleId) {
        return new Builder(articleId);
    }

    public static class Builder {
        private final long articleId;

        Builder(long articleId) {
            this.articleId = articleId;
        }

        public void show(Context context) {
            Support.INSTANCE.recordShown("article:" + articleId);
        }
    }
}
