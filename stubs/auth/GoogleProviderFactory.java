// Stand-in for Firebase Auth's GoogleAuthProvider.getCredential(idToken, accessToken) (the app imports it as
// auth.GoogleProviderFactory).
package auth;

import auth.credential.AuthProvider;
import auth.credential.IdpCredential;

public abstract class GoogleProviderFactory {
    public static final String PROVIDER_ID = "google.com";

    public static AuthProvider create(String idToken, String accessToken) {
        return new IdpCredential(PROVIDER_ID, idToken, accessToken);
    }
}
