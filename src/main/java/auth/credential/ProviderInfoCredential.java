/*
 * ProviderCredential that also holds a ProviderInfo, stored unchecked and reassignable.
 */
package auth.credential;

public class ProviderInfoCredential extends ProviderCredential {

    public ProviderInfo providerInfo;

    public ProviderInfoCredential(String s, String s1, ProviderInfo providerInfo) {
        super(s, s1);
        this.providerInfo = providerInfo;
    }
}
