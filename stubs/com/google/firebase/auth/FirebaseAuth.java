// Stand-in for Firebase Auth's FirebaseAuth: a sign-in service kept in memory for this run.
// Email accounts created here sign in with their password; a wrong password or an unknown email
// fails with the FirebaseAuthException (first-commit auth.credential.ProviderCredential family)
// and the message text the app's error handling matches. Anonymous sign-in works; sign-out clears
// the current user. No outside identity provider can be reached, so credentials from Google,
// Play Games or Facebook and custom tokens are refused, and web provider flows end cancelled.
// Minified members kept as the callers name them: f() getCurrentUser, l() signInAnonymously.
package com.google.firebase.auth;

import android.app.Activity;

import auth.AuthResult;
import auth.PlatformTypeProvider;
import auth.credential.AuthProvider;
import auth.credential.EmailCredential;
import auth.credential.PasswordCredential;
import auth.credential.ProviderCredential;
import auth.credential.SignInCredential;
import auth.credential.TokenCredential;
import auth.credential.x_2;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class FirebaseAuth {
    public static final String MSG_INVALID_EMAIL = "The email address is badly formatted.";
    public static final String MSG_WRONG_PASSWORD = "The password is invalid or the user does not have a password.";
    public static final String MSG_USER_NOT_FOUND = "There is no user record corresponding to this identifier. The user may have been deleted.";
    public static final String MSG_EMAIL_IN_USE = "The email address is already in use by another account.";
    public static final String MSG_WEAK_PASSWORD = "The given password is too weak, please choose a stronger password.";
    public static final String MSG_INVALID_CREDENTIAL = "The supplied auth credential is incorrect, malformed or has expired.";
    public static final String MSG_INVALID_CUSTOM_TOKEN = "The custom token format is incorrect. Please check the documentation.";
    public static final String MSG_WEB_CANCELED = "The web operation was canceled by the user.";

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final String UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static FirebaseAuth instance;

    private final SecureRandom random = new SecureRandom();
    /** Email accounts by lower-cased email. */
    private final Map<String, Account> accounts = new HashMap<>();
    /** Every user record of this run (email and anonymous), by uid. */
    private final Set<String> knownUids = new HashSet<>();
    /**
     * Held only in memory, like the maps above, so a new process starts with no accounts and no
     * user signed in; the library keeps accounts on the Firebase server and restores the persisted
     * user.
     */
    private x_2 currentUser;

    private static final class Account {
        final String password;
        final x_2 user;

        Account(String password, x_2 user) {
            this.password = password;
            this.user = user;
        }
    }

    protected FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized x_2 getCurrentUser() {
        return currentUser;
    }

    /** Minified getCurrentUser(). */
    public x_2 f() {
        return getCurrentUser();
    }

    /** Signs in anonymously; an anonymous user already signed in is kept. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser != null && currentUser.isAnonymous()) {
            return success(new AuthResult(currentUser, new AdditionalUserInfo(null, false, null), null));
        }
        x_2 user = newUser(null, true, "anonymous");
        currentUser = user;
        return success(new AuthResult(user, new AdditionalUserInfo(null, true, null), null));
    }

    /** Minified signInAnonymously(). */
    public Task<AuthResult> l() {
        return signInAnonymously();
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return failure(new EmailCredential("ERROR_INVALID_EMAIL", MSG_INVALID_EMAIL));
        }
        if (password == null || password.length() < 6) {
            return failure(new PasswordCredential("ERROR_WEAK_PASSWORD", MSG_WEAK_PASSWORD));
        }
        String key = key(email);
        if (accounts.containsKey(key)) {
            return failure(new EmailCredential("ERROR_EMAIL_ALREADY_IN_USE", MSG_EMAIL_IN_USE));
        }
        x_2 user = newUser(email.trim(), false, "password");
        accounts.put(key, new Account(password, user));
        currentUser = user;
        return success(new AuthResult(user, new AdditionalUserInfo("password", true, null), null));
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (email == null || !EMAIL.matcher(email.trim()).matches()) {
            return failure(new EmailCredential("ERROR_INVALID_EMAIL", MSG_INVALID_EMAIL));
        }
        Account account = accounts.get(key(email));
        if (account == null) {
            return failure(new EmailCredential("ERROR_USER_NOT_FOUND", MSG_USER_NOT_FOUND));
        }
        if (password == null || !account.password.equals(password)) {
            return failure(new PasswordCredential("ERROR_WRONG_PASSWORD", MSG_WRONG_PASSWORD));
        }
        account.user.getMetadata().setLastSignInTimestamp(System.currentTimeMillis());
        currentUser = account.user;
        return success(new AuthResult(account.user, new AdditionalUserInfo("password", false, null), null));
    }

    /** Custom tokens are minted by a server this run cannot reach; none can be verified. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        return failure(new TokenCredential("ERROR_INVALID_CUSTOM_TOKEN", MSG_INVALID_CUSTOM_TOKEN));
    }

    /** An identity provider's token cannot be verified without the provider: the credential is refused. */
    public Task<AuthResult> signInWithCredential(AuthProvider credential) {
        // The library exchanges a valid provider credential for a signed-in user; here the
        // argument is ignored and every call fails.
        return failure(new TokenCredential("ERROR_INVALID_CREDENTIAL", MSG_INVALID_CREDENTIAL));
    }

    /** No web sign-in flow is ever pending. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    /** There is no browser to run the provider's web flow in: the flow ends as cancelled by the user. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, PlatformTypeProvider provider) {
        // The activity and provider are ignored here; the library opens the provider's sign-in
        // page.
        return failure(new SignInCredential("ERROR_WEB_CONTEXT_CANCELED", MSG_WEB_CANCELED));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** Whether the user's record exists in this run (used by the user's reload and token calls). */
    public synchronized boolean isKnownUser(x_2 user) {
        // isKnownUser and userNotFound are not in the library; they serve this stub's own user
        // records.
        return user != null && knownUids.contains(user.getUid());
    }

    /** The error for a user record that does not exist. */
    public static ProviderCredential userNotFound() {
        return new EmailCredential("ERROR_USER_NOT_FOUND", MSG_USER_NOT_FOUND);
    }

    private x_2 newUser(String email, boolean anonymous, String providerId) {
        String uid;
        do {
            StringBuilder sb = new StringBuilder(28);
            for (int i = 0; i < 28; i++) {
                sb.append(UID_CHARS.charAt(random.nextInt(UID_CHARS.length())));
            }
            uid = sb.toString();
        } while (knownUids.contains(uid));
        knownUids.add(uid);
        long now = System.currentTimeMillis();
        return new x_2(uid, email, anonymous, providerId, new FirebaseUserMetadata(now, now));
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static <T> Task<T> success(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    private static <T> Task<T> failure(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }
}
