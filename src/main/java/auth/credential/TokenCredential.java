/*
 * ProviderCredential subtype that only forwards both constructor arguments to its superclass.
 */
package auth.credential;

public final class TokenCredential extends ProviderCredential {

    public TokenCredential(String email, String provider) {
        super(email, provider);
    }
}
