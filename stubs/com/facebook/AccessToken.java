// Stand-in for the Facebook SDK's AccessToken: the token a Facebook login hands to Firebase Auth
// (FacebookProviderFactory). The login stand-in (login.FacebookLoginManager) never makes one.
package com.facebook;

public class AccessToken {
    private final String token;

    /**
     * Holds only the token string; the SDK's AccessToken also carries the app id, user id,
     * permissions and expiry.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
