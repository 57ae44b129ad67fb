// Stand-in for FirebaseAppCheck (minified hh.*): getInstance() and installing the App Check provider
// factory. The factory is only kept; no App Check token is ever requested.
package hh;

public final class ConfigRegistry {
    private static ConfigRegistry instance;
    private Object provider;

    private ConfigRegistry() {
    }

    public static synchronized ConfigRegistry getInstance() {
        if (instance == null) {
            instance = new ConfigRegistry();
        }
        return instance;
    }

    public synchronized void setProvider(Object providerFactory) {
        this.provider = providerFactory;
    }

    public synchronized Object getProvider() {
        return provider;
    }
}
