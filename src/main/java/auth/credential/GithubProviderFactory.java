/*
 * Static helper that wraps a string in a new GithubAuthProvider.
 */
package auth.credential;

public abstract class GithubProviderFactory {

    public GithubProviderFactory() {
    }

    public static AuthProvider create(String s) {
        return new GithubAuthProvider(s);
    }
}
