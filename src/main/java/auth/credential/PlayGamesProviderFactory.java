/*
 * Static helper that wraps a string in a new PlayGamesAuthProvider.
 */
package auth.credential;

public abstract class PlayGamesProviderFactory {

    public PlayGamesProviderFactory() {
    }

    public static AuthProvider create(String s) {
        return new PlayGamesAuthProvider(s);
    }
}
