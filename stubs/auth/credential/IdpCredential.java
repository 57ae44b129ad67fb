// Stand-in for the token-carrying credentials of Firebase Auth (GoogleAuthCredential,
// FacebookAuthCredential): a provider id with the identity provider's tokens, made by
// auth.GoogleProviderFactory and auth.FacebookProviderFactory.
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

public class IdpCredential extends AuthProvider {
    public final String providerId;
    public final String idToken;
    public final String accessToken;

    public IdpCredential(String providerId, String idToken, String accessToken) {
        if ((idToken == null || idToken.isEmpty()) && (accessToken == null || accessToken.isEmpty())) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        this.providerId = providerId;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getDisplayName() {
        return providerId;
    }

    @Override
    public AuthProvider copy() {
        return new IdpCredential(providerId, idToken, accessToken);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Writes three plain strings rather than the safe-parcel layout of Firebase's credentials,
        // so only this class's CREATOR reads them back.
        parcel.writeString(providerId);
        parcel.writeString(idToken);
        parcel.writeString(accessToken);
    }

    public static final Parcelable.Creator<IdpCredential> CREATOR = new Parcelable.Creator<IdpCredential>() {
        @Override
        public IdpCredential createFromParcel(Parcel parcel) {
            return new IdpCredential(parcel.readString(), parcel.readString(), parcel.readString());
        }

        @Override
        public IdpCredential[] newArray(int size) {
            return new IdpCredential[size];
        }
    };
}
