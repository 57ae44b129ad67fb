/*
 * AuthProvider that holds a required player id. toUserInfo packs the id and a server auth code
 * into a zzaic. copy builds a new instance with the same id. writeToParcel stores the id as
 * safe-parcel field 1.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.firebase_auth_api.zzaic;

public class PlayGamesAuthProvider extends AuthProvider {

    public static final String PROVIDER_ID = "playgames.google.com";
    public final String playerId;

    public PlayGamesAuthProvider(String playerId) {
        // checkNotEmpty rejects a null or empty id at construction, so playerId is never empty.
        this.playerId = Preconditions.checkNotEmpty(playerId);
    }

    public static zzaic toUserInfo(PlayGamesAuthProvider playGamesProvider, String serverAuthCode) {
        Preconditions.checkNotNull(playGamesProvider);
        // Only the provider id, player id and auth code slots are set; the other six constructor
        // arguments are null.
        return new zzaic(null, null, playGamesProvider.getProviderId(), null, null, playGamesProvider.playerId, serverAuthCode, null, null);
    }

    @Override
    public String getProviderId() {
        return PROVIDER_ID;
    }

    @Override
    public String getDisplayName() {
        // The display name is the same string as the provider id.
        return PROVIDER_ID;
    }

    @Override
    public final AuthProvider copy() {
        // Goes through the constructor, so the non-empty check runs again.
        return new PlayGamesAuthProvider(playerId);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        int position = com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.beginObjectHeader(parcel);
        // The field id 1 written here is the id the matching creator must read.
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.writeString(parcel, 1, playerId, false);
        com.google.android.gms.common.internal.safeparcel.SafeParcelWriter.finishObjectHeader(parcel, position);
    }

    public static final Parcelable.Creator<PlayGamesAuthProvider> CREATOR = new PlayGamesAuthProviderCreator();

}
