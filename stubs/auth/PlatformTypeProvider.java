// Stand-in for Firebase Auth's OAuthProvider (the app imports it as auth.PlatformTypeProvider): a web sign-in
// provider (apple.com, yahoo.com, microsoft.com) built with scopes and custom parameters.
package auth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlatformTypeProvider {
    private final String providerId;
    private final List<String> scopes;
    private final Map<String, String> customParameters;

    private PlatformTypeProvider(String providerId, List<String> scopes, Map<String, String> customParameters) {
        this.providerId = providerId;
        this.scopes = scopes;
        this.customParameters = customParameters;
    }

    /**
     * This needs no FirebaseAuth instance, whereas OAuthProvider.newBuilder(providerId) takes the
     * default FirebaseAuth.
     */
    public static ProviderBuilder forProvider(String providerId) {
        if (providerId == null || providerId.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return new ProviderBuilder(providerId);
    }

    public String getProviderId() {
        return providerId;
    }

    public List<String> getScopes() {
        return Collections.unmodifiableList(scopes);
    }

    public Map<String, String> getCustomParameters() {
        return Collections.unmodifiableMap(customParameters);
    }

    public static class ProviderBuilder {
        private final String providerId;
        private final List<String> scopes = new ArrayList<>();
        private final Map<String, String> customParameters = new HashMap<>();

        ProviderBuilder(String providerId) {
            this.providerId = providerId;
        }

        public ProviderBuilder setScopes(List<String> scopes) {
            this.scopes.clear();
            if (scopes != null) {
                this.scopes.addAll(scopes);
            }
            return this;
        }

        public ProviderBuilder addCustomParameter(String key, String value) {
            customParameters.put(key, value);
            return this;
        }

        public PlatformTypeProvider build() {
            return new PlatformTypeProvider(providerId, new ArrayList<>(scopes), new HashMap<>(customParameters));
        }
    }
}
