/*
 * Abstract callbacks for a phone verification flow: a code sent together with a resend token,
 * auto-retrieval timeout, completion, or failure.
 */
package auth.credential;

public abstract class PhoneVerificationCallbacks {

    private static final ee.Logger logger = new ee.Logger("PhoneAuthProvider");

    public PhoneVerificationCallbacks() {
    }

    public abstract void onCodeAutoRetrievalTimeOut(String s);

    public abstract void onCodeSent(String s, ForceResendingToken forceResendingToken);

    public abstract void onVerificationCompleted(TakePhotoFragment TakePhotoFragment);

    public abstract void onVerificationFailed(ah.FirebaseException exception);
}
