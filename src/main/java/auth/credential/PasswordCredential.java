/*
 * ProviderCredential subtype that only forwards both constructor arguments to its superclass.
 */
package auth.credential;

public class PasswordCredential extends ProviderCredential {

    public PasswordCredential(String s, String s1) {
        super(s, s1);
    }
}
