/*
 * AuthProvider that holds a required token and secret. toUserInfo places both, with an access
 * token, into a zzaic. copy rebuilds an instance from the same pair. writeToParcel writes token
 * and secret as safe-parcel fields 1 and 2.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzaic;

public class TwitterAuthProvider extends AuthProvider {

    public static final String PROVIDER_ID = "twitter.com";
    public String token;
    public String secret;

    public TwitterAuthProvider(String token, String secret) {
        // Both values must be non-empty at construction; the fields remain public and assignable
        // afterwards.
        this.token = Preconditions.checkNotEmpty(token);
        this.secret = Preconditions.checkNotEmpty(secret);
    }

    public static zzaic toUserInfo(TwitterAuthProvider twitterProvider, String accessToken) {
        Preconditions.checkNotNull(twitterProvider);
        // The token fills the second slot, the provider id the third, the secret the fifth and the
        // access token the seventh; the other five arguments are null.
        return new zzaic(null, twitterProvider.token, twitterProvider.getProviderId(), null, twitterProvider.secret, null, accessToken, null, null);
    }

    @Override
    public String getProviderId() {
        return PROVIDER_ID;
    }

    @Override
    public String getDisplayName() {
        return PROVIDER_ID;
    }

    @Override
    public final AuthProvider copy() {
        // Re-runs the constructor's non-empty checks on the current token and secret.
        return new TwitterAuthProvider(token, secret);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int position = ce.SafeParcelWriter.beginObjectHeader(parcel);
        ce.SafeParcelWriter.writeString(parcel, 1, token, false);
        // Ids 1 and 2 must match the ids the creator reads for token and secret.
        ce.SafeParcelWriter.writeString(parcel, 2, secret, false);
        ce.SafeParcelWriter.finishObjectHeader(parcel, position);
    }

    public static final Parcelable.Creator<TwitterAuthProvider> CREATOR = new TwitterAuthProviderCreator();

}
