/*
 * Status callback tied to one FirebaseAuth and one CourseInfo user. On success it calls auth.S
 * only when FirebaseAuth.G returns a non-null object whose uid matches the user's uid, ignoring
 * case. On error it calls auth.p only for status codes 17011, 17021 or 17005.
 */
package auth.credential;

import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

public final class UserReloadCallback implements qh.StatusCallback {

    public final CourseInfo user;
    public final FirebaseAuth auth;

    @Override
    public final void onSuccess() {
        // The null check runs first, so getUid is not called on a null result; the comparison
        // ignores case.
        if (FirebaseAuth.G(auth) != null && FirebaseAuth.G(auth).getUid().equalsIgnoreCase(user.getUid()))
        {
            auth.S();
        }
    }

    @Override
    public final void onError(Status status) {
        // Every other status code leaves the auth instance untouched.
        if (status.getStatusCode() == 17011 || status.getStatusCode() == 17021 || status.getStatusCode() == 17005)
        {
            auth.p();
        }
    }

    public UserReloadCallback(FirebaseAuth firebaseauth, CourseInfo CourseInfo) {
        user = CourseInfo;
        auth = firebaseauth;
    }
}
