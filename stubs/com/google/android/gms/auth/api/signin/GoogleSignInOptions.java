// Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth is not served): what the sign-in
// request asks for (ID token, server auth code, email).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, null, null, false);
    public static final GoogleSignInOptions DEFAULT_GAMES_SIGN_IN = new GoogleSignInOptions(true, null, null, false);

    private final boolean games;
    private final String idTokenClientId;
    private final String serverClientId;
    private final boolean email;

    private GoogleSignInOptions(boolean games, String idTokenClientId, String serverClientId, boolean email) {
        this.games = games;
        this.idTokenClientId = idTokenClientId;
        this.serverClientId = serverClientId;
        this.email = email;
    }

    public boolean isGamesSignIn() {
        return games;
    }

    public String getIdTokenClientId() {
        return idTokenClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isEmailRequested() {
        return email;
    }

    public static final class Builder {
        private final boolean games;
        private String idTokenClientId;
        private String serverClientId;
        private boolean email;

        public Builder(GoogleSignInOptions options) {
            this.games = options.games;
            this.idTokenClientId = options.idTokenClientId;
            this.serverClientId = options.serverClientId;
            this.email = options.email;
        }

        /**
         * The library rejects two different server client ids, but here the ids passed to
         * requestIdToken and requestServerAuthCode are stored separately and never compared.
         */
        public Builder requestIdToken(String serverClientId) {
            this.idTokenClientId = serverClientId;
            return this;
        }

        public Builder requestServerAuthCode(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.email = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(games, idTokenClientId, serverClientId, email);
        }
    }
}
