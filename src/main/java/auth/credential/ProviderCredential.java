/*
 * A FirebaseException that also carries a required email. The other constructor argument is passed
 * to the superclass.
 */
package auth.credential;

import com.google.android.gms.common.internal.Preconditions;

public class ProviderCredential extends ah.FirebaseException {

    public final String email;

    public ProviderCredential(String email, String s) {
        super(s);
        // checkNotEmpty throws on a null or empty email, so subclasses cannot be built without
        // one.
        this.email = Preconditions.checkNotEmpty(email);
    }

    public String getEmail() {
        return email;
    }
}
