// Stand-in for Firebase Auth's creator of PlayGamesAuthCredential, which the first-commit
// PlayGamesAuthProvider names as its CREATOR: reads safe-parcel field 1 (the server auth code), as
// PlayGamesAuthProvider.writeToParcel writes it; like the first-commit GithubAuthProviderCreator.
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PlayGamesAuthProviderCreator implements Parcelable.Creator<PlayGamesAuthProvider> {

    @Override
    public PlayGamesAuthProvider createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String serverAuthCode = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) == 1) {
                serverAuthCode = SafeParcelReader.createString(parcel, header);
            } else {
                SafeParcelReader.skipUnknownField(parcel, header);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new PlayGamesAuthProvider(serverAuthCode);
    }

    @Override
    public PlayGamesAuthProvider[] newArray(int size) {
        return new PlayGamesAuthProvider[size];
    }
}
