/*
 * ProviderCredential subtype that only forwards both constructor arguments to its superclass.
 */
package auth.credential;

public final class SignInCredential extends ProviderCredential {

    public SignInCredential(String s, String s1) {
        super(s, s1);
    }

}
