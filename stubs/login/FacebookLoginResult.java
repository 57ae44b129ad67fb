// Stand-in for the Facebook SDK's LoginResult: what a successful Facebook login reports (its token).
// The login stand-in (FacebookLoginManager) never succeeds, so nothing builds one in a run.
package login;

import com.facebook.AccessToken;

public class FacebookLoginResult {
    private final AccessToken accessToken;

    public FacebookLoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
