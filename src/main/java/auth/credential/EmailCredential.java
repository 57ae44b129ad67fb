package auth.credential;

/**
 * Email credential; the email must be non-empty.
 */
public final class EmailCredential extends ProviderCredential {

    public EmailCredential(String s, String p) {
        super(s, p);
    }

}
