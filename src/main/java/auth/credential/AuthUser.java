/*
 * Contract for a user object exposing an id and a validity check.
 */
package auth.credential;

public interface AuthUser {

    boolean isValid();

    String getId();
}
