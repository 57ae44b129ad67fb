// Stand-in for Firebase Auth's FacebookAuthProvider.getCredential(accessToken) (the app imports it as
// auth.FacebookProviderFactory).
package auth;

import auth.credential.AuthProvider;
import auth.credential.IdpCredential;

public abstract class FacebookProviderFactory {
    public static final String PROVIDER_ID = "facebook.com";

    public static AuthProvider create(String accessToken) {
        return new IdpCredential(PROVIDER_ID, null, accessToken);
    }
}
