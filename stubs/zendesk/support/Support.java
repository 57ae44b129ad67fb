// Stand-in for Zendesk Support's entry point (Support.INSTANCE). provider() stays null until init()
// is called, as in Zendesk; the support screens the app opens are kept in memory (shownScreens).
package zendesk.support;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public enum Support {
    INSTANCE;

    private ProviderStore providerStore;
    private final List<String> shownScreens = new ArrayList<>();

    public synchronized void init(Object zendesk) {
        if (providerStore == null) {
            providerStore = new ProviderStore();
        }
    }

    public synchronized ProviderStore provider() {
        return providerStore;
    }

    /** Records a support screen the app asked to show (help centre, article, request). */
    public synchronized void recordShown(String screen) {
        shownScreens.add(screen);
    }

    public synchronized List<String> getShownScreens() {
        return Collections.unmodifiableList(new ArrayList<>(shownScreens));
    }
}
