/*
 * ProviderCredential subtype with fluent setters for an auth provider and a tenant id; each setter
 * returns this, so calls can be chained.
 */
package auth.credential;

public final class CredentialBuilder extends ProviderCredential {

    public AuthProvider provider;
    public String tenantId;

    /**
     * Both arguments go to ProviderCredential, which requires a non-empty email.
     */
    public CredentialBuilder(String email, String provider) {
        super(email, provider);
    }

    public final CredentialBuilder setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public final CredentialBuilder setProvider(AuthProvider provider) {
        this.provider = provider;
        return this;
    }
}
