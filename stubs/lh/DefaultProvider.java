// Stand-in for PlayIntegrityAppCheckProviderFactory (minified lh.*): the App Check provider factory backed
// by Play Integrity. Like the Play Integrity stand-in, it never attests the app: tokens are refused.
package lh;

public final class DefaultProvider {
    private static DefaultProvider instance;

    private DefaultProvider() {
    }

    public static synchronized DefaultProvider create() {
        if (instance == null) {
            instance = new DefaultProvider();
        }
        return instance;
    }

    /** Play Integrity attestation is never available here. */
    public boolean canAttest() {
        return false;
    }
}
