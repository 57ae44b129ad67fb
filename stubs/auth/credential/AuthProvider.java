// Stand-in for Firebase Auth's AuthCredential (the app imports it as auth.credential.AuthProvider): what
// signInWithCredential takes. The first-commit PlayGamesAuthProvider and TwitterAuthProvider extend it.
package auth.credential;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;

public abstract class AuthProvider extends AbstractSafeParcelable {

    public AuthProvider() {
    }

    /** The provider id, e.g. "google.com". */
    public abstract String getProviderId();

    /** The sign-in method; for these credentials it is the provider id. */
    public abstract String getDisplayName();

    /** A new credential with the same values. */
    public abstract AuthProvider copy();
}
