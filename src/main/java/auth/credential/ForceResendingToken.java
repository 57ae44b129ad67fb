/*
 * Field-less safe-parcelable token passed to onCodeSent. Serialization writes only an empty object
 * header, and ForceResendingTokenCreator reads it back.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

public class ForceResendingToken extends ce.AbstractSafeParcelable {

    public ForceResendingToken() {
    }

    public static ForceResendingToken create() {
        return new ForceResendingToken();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        int j = ce.SafeParcelWriter.beginObjectHeader(parcel);
        // Closes the header with the same position value that beginObjectHeader returned.
        ce.SafeParcelWriter.finishObjectHeader(parcel, j);
    }

    public static final Parcelable.Creator<ForceResendingToken> CREATOR = new ForceResendingTokenCreator();
}
