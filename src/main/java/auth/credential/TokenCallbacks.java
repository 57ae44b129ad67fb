/*
 * Bridges user-update and failure callbacks to one FirebaseAuth instance. An updated user and its
 * zzagw are forwarded to auth.D with both flags true. A failure calls auth.p only for status codes
 * 17011, 17021 or 17005, and ignores all other codes.
 */
package auth.credential;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.firebase_auth_api.zzagw;
import com.google.firebase.auth.FirebaseAuth;

public final class TokenCallbacks implements qh.UserUpdateCallback, qh.FailureCallback {

    public final FirebaseAuth auth;

    public TokenCallbacks(FirebaseAuth firebaseauth) {
        auth = firebaseauth;
    }

    @Override
    public final void onUserUpdated(zzagw zzagw1, CourseInfo CourseInfo) {
        auth.D(CourseInfo, zzagw1, true, true);
    }

    @Override
    public final void onFailure(Status status) {
        int i = status.getStatusCode();
        if (i == 17011 || i == 17021 || i == 17005)
        {
            auth.p();
        }
    }
}
