// Stand-in for Firebase Auth's GetTokenResult (the app imports it as auth.credential.AuthTokenResult; the
// minified z_2 callers are pointed here): an ID token and its claims. Tokens are made up locally by
// FirebaseAuth's stand-in and are signed by nobody.
package auth.credential;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AuthTokenResult {
    private final String token;
    private final Map<String, Object> claims;

    public AuthTokenResult(String token, Map<String, Object> claims) {
        this.token = token;
        this.claims = claims == null ? new HashMap<>() : new HashMap<>(claims);
    }

    public String getToken() {
        return token;
    }

    /** Minified getToken(). */
    public String c() {
        return getToken();
    }

    public Map<String, Object> getClaims() {
        return Collections.unmodifiableMap(claims);
    }

    public long getExpirationTimestamp() {
        return seconds("exp");
    }

    public long getIssuedAtTimestamp() {
        return seconds("iat");
    }

    public String getSignInProvider() {
        Object firebase = claims.get("firebase");
        if (firebase instanceof Map) {
            Object provider = ((Map<?, ?>) firebase).get("sign_in_provider");
            return provider == null ? null : String.valueOf(provider);
        }
        return null;
    }

    private long seconds(String claim) {
        Object value = claims.get(claim);
        return value instanceof Number ? ((Number) value).longValue() : 0L;
    }
}
