// Stand-in for Google Sign-In's GoogleSignInAccount. The stand-in sign-in never yields an account; the
// type is here for the callers that read one.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String idToken;
    private final String serverAuthCode;
    private final String email;

    public GoogleSignInAccount(String idToken, String serverAuthCode, String email) {
        this.idToken = idToken;
        this.serverAuthCode = serverAuthCode;
        this.email = email;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getServerAuthCode() {
        return serverAuthCode;
    }

    public String getEmail() {
        return email;
    }
}
