// Stand-in for Firebase Auth's FirebaseUser (the app imports it as auth.credential.x_2; the other names it
// used for the same class, auth.credential.CourseInfo, auth.AuthUser and ph.x_2, are pointed here).
// Minified members kept as the callers name them: r0() isAnonymous, k0(boolean) getIdToken,
// u0() reload. The user's record lives in the FirebaseAuth stand-in of this run.
package auth.credential;

import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUserMetadata;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class x_2 {
    /** Lifetime of a made-up ID token, as Firebase's: one hour. */
    private static final long TOKEN_LIFETIME_SECONDS = 3600L;

    private final String uid;
    private final boolean anonymous;
    private final String providerId;
    private final FirebaseUserMetadata metadata;
    private String email;
    private String displayName;
    private Uri photoUrl;
    private boolean emailVerified;

    public x_2(String uid, String email, boolean anonymous, String providerId, FirebaseUserMetadata metadata) {
        this.uid = uid;
        this.email = email;
        this.anonymous = anonymous;
        this.providerId = providerId;
        this.metadata = metadata;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    /** Minified isAnonymous(). */
    public boolean r0() {
        return isAnonymous();
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }

    /**
     * This returns the provider given at construction. Firebase's FirebaseUser always returns
     * "firebase" here.
     */
    public String getProviderId() {
        return providerId;
    }

    public FirebaseUserMetadata getMetadata() {
        return metadata;
    }

    /** A fresh ID token for this user, made up locally: an unsigned JWT with the usual claims. */
    public Task<AuthTokenResult> getIdToken(boolean forceRefresh) {
        // forceRefresh is ignored, so every call builds a new token. Firebase instead returns its
        // cached token until the token is forced or near expiry.
        TaskCompletionSource<AuthTokenResult> source = new TaskCompletionSource<>();
        if (!FirebaseAuth.getInstance().isKnownUser(this)) {
            source.setException(FirebaseAuth.userNotFound());
            return source.getTask();
        }
        try {
            long now = System.currentTimeMillis() / 1000L;
            Map<String, Object> firebase = new HashMap<>();
            firebase.put("sign_in_provider", anonymous ? "anonymous" : providerId);
            Map<String, Object> claims = new HashMap<>();
            claims.put("iss", "local-auth-stand-in");
            claims.put("sub", uid);
            claims.put("user_id", uid);
            claims.put("auth_time", metadata.getLastSignInTimestamp() / 1000L);
            claims.put("iat", now);
            claims.put("exp", now + TOKEN_LIFETIME_SECONDS);
            if (email != null) {
                claims.put("email", email);
                claims.put("email_verified", emailVerified);
            }
            claims.put("firebase", firebase);
            String header = encode(new JSONObject().put("alg", "none").put("typ", "JWT"));
            String payload = encode(new JSONObject(claims));
            // The token has alg none and an empty signature part. A real Firebase ID token is
            // signed with RS256.
            source.setResult(new AuthTokenResult(header + "." + payload + ".", claims));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }

    /** Minified getIdToken(boolean). */
    public Task<AuthTokenResult> k0(boolean forceRefresh) {
        return getIdToken(forceRefresh);
    }

    /** Forces a new ID token. */
    public Task<AuthTokenResult> refreshToken() {
        return getIdToken(true);
    }

    /** Re-reads the user's record: fails when the account no longer exists in this run. */
    public Task<Void> reload() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (FirebaseAuth.getInstance().isKnownUser(this)) {
            source.setResult(null);
        } else {
            source.setException(FirebaseAuth.userNotFound());
        }
        return source.getTask();
    }

    /** Minified reload(). */
    public Task<Void> u0() {
        return reload();
    }

    /** reload() under the name the onboarding profile screen uses. */
    public Task<Void> getLoadTask() {
        return reload();
    }

    /**
     * The changes apply locally and the task succeeds at once. Firebase sends them to its server
     * first and succeeds only after that.
     */
    public Task<Void> updateProfile(ProfileUpdateRequest request) {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        if (!FirebaseAuth.getInstance().isKnownUser(this)) {
            source.setException(FirebaseAuth.userNotFound());
            return source.getTask();
        }
        if (request.isDisplayNameSet()) {
            displayName = request.getDisplayName();
        }
        if (request.isPhotoUriSet()) {
            photoUrl = request.getPhotoUri();
        }
        source.setResult(null);
        return source.getTask();
    }

    /** updateProfile under the name the profile-picture upload uses. */
    public Task<Void> updateMetadata(ProfileUpdateRequest request) {
        return updateProfile(request);
    }

    /** Signs this user out (when it is the signed-in user); the task completes at once. */
    public Task<Void> signOut() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        if (auth.getCurrentUser() == this) {
            auth.signOut();
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Set by the FirebaseAuth stand-in only. */
    public void setEmailVerified(boolean emailVerified) {
        this.emailVerified = emailVerified;
    }

    private static String encode(JSONObject json) {
        return Base64.encodeToString(json.toString().getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
