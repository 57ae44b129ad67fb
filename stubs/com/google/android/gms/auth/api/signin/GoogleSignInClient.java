// Stand-in for Google Sign-In's GoogleSignInClient. There is no Google account on this device: the
// sign-in intent leads nowhere that returns an account (see GoogleSignIn), and sign-out/revoke succeed
// at once as there is nothing to clear.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context;
        this.options = options;
    }

    public GoogleSignInOptions getOptions() {
        return options;
    }

    /** The intent a caller starts for result; the answer read from it is always "cancelled". */
    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    /**
     * signOut and revokeAccess succeed at once here and clear nothing, where the library signs the
     * account out through Google Play services.
     */
    public Task<Void> signOut() {
        return done();
    }

    public Task<Void> revokeAccess() {
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
