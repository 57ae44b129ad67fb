// Stand-in for play-services-auth's Auth entry point: Auth.GoogleSignInApi, whose results (see
// GoogleSignIn) always report the sign-in as cancelled.
package com.google.android.gms.auth.api;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }

    public static final class GoogleSignInApi {
        GoogleSignInApi() {
        }

        /**
         * Ignores data and always gives a cancelled result, where the library reads the sign-in
         * answer from the intent.
         */
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            return GoogleSignIn.resultFromIntent(data);
        }
    }
}
