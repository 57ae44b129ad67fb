// Stand-in for Firebase Auth's AdditionalUserInfo: whether the sign-in created the account, and the
// provider profile (empty here: no outside identity provider is reached).
package com.google.firebase.auth;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AdditionalUserInfo {
    private final String providerId;
    private final boolean newUser;
    private final Map<String, Object> profile;

    public AdditionalUserInfo(String providerId, boolean newUser, Map<String, Object> profile) {
        this.providerId = providerId;
        this.newUser = newUser;
        this.profile = profile == null ? new HashMap<>() : new HashMap<>(profile);
    }

    public String getProviderId() {
        return providerId;
    }

    public boolean isNewUser() {
        return newUser;
    }

    public Map<String, Object> getProfile() {
        return Collections.unmodifiableMap(profile);
    }

    /**
     * Always null here; the library gives the provider's user name when the provider supplies one.
     */
    public String getUsername() {
        return null;
    }
}
