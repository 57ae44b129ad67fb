// Stand-in for Firebase Auth's AuthResult (the app imports it as auth.AuthResult): the signed-in user
// and the additional sign-in information.
package auth;

import auth.credential.AuthProvider;
import auth.credential.x_2;

import com.google.firebase.auth.AdditionalUserInfo;

/**
 * This is a plain class here, whereas Firebase's AuthResult is an interface.
 */
public class AuthResult {
    private final x_2 user;
    private final AdditionalUserInfo additionalUserInfo;
    private final AuthProvider credential;

    public AuthResult(x_2 user, AdditionalUserInfo additionalUserInfo, AuthProvider credential) {
        this.user = user;
        this.additionalUserInfo = additionalUserInfo;
        this.credential = credential;
    }

    public x_2 getUser() {
        return user;
    }

    public AdditionalUserInfo getAdditionalUserInfo() {
        return additionalUserInfo;
    }

    public AuthProvider getCredential() {
        return credential;
    }
}
