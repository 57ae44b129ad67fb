// Stand-in for com.google.firebase.FirebaseException (minified ah.*): the base of the Firebase errors.
// The first-commit auth.credential.ProviderCredential (FirebaseAuthException) extends it.
package ah;

public class FirebaseException extends Exception {

    public FirebaseException(String message) {
        super(message);
    }

    public FirebaseException(String message, Throwable cause) {
        super(message, cause);
    }
}
