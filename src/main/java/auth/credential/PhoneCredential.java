/*
 * ProviderCredential subtype that only forwards both constructor arguments to its superclass.
 */
package auth.credential;

public class PhoneCredential extends ProviderCredential {

    public PhoneCredential(String s, String s1) {
        super(s, s1);
    }
}
