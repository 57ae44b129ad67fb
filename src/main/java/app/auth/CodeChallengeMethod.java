/*
 * Names two code challenge methods, S256 and plain; the constructor does not keep its string
 * argument.
 */
package app.auth;

public enum CodeChallengeMethod {

    S256("S256"),

    PLAIN("plain");

    CodeChallengeMethod(String value) {
    }

    public static final CodeChallengeMethod[] getAll() {
        return new CodeChallengeMethod[]{S256, PLAIN};
    }
}
