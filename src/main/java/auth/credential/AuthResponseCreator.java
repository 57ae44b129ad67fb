/*
 * Rebuilds an AuthResponse from a safe-parcel encoded Parcel by reading tagged fields in a loop
 * until the object's end offset, so fields may arrive in any order. Field ids 1 to 7 map to the
 * seven constructor arguments in id order. Id 4 is a nested zzaic parcelable and the rest are
 * strings. Absent fields stay null, and unknown ids are skipped.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.internal.firebase_auth_api.zzaic;

public final class AuthResponseCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The returned value is the end offset of this object; the loop below stops once the data
        // position reaches it.
        int i = ce.SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        String s1 = null;
        String s2 = null;
        zzaic zzaic1 = null;
        String s3 = null;
        String s4 = null;
        String s5 = null;
        do {
            if (parcel.dataPosition() >= i)
            {
                // Reached only when the data position has reached the end offset, just before the
                // object is built.
                ce.SafeParcelReader.ensureAtEnd(parcel, i);
                return new AuthResponse(s, s1, s2, zzaic1, s3, s4, s5);
            }
            int j = ce.SafeParcelReader.readHeader(parcel);
            switch (ce.SafeParcelReader.getFieldId(j))
            {
            case 1:
                s = ce.SafeParcelReader.createString(parcel, j);
                break;

            case 2:
                s1 = ce.SafeParcelReader.createString(parcel, j);
                break;

            case 3:
                s2 = ce.SafeParcelReader.createString(parcel, j);
                break;

            case 4:
                // Decoded through zzaic's own CREATOR, so its inner layout is defined there.
                zzaic1 = (zzaic) ce.SafeParcelReader.createParcelable(parcel, j, zzaic.CREATOR);
                break;

            case 5:
                s3 = ce.SafeParcelReader.createString(parcel, j);
                break;

            case 6:
                s4 = ce.SafeParcelReader.createString(parcel, j);
                break;

            case 7:
                s5 = ce.SafeParcelReader.createString(parcel, j);
                break;

            default:
                // Skipping unknown ids lets the remaining known fields still be read.
                ce.SafeParcelReader.skipUnknownField(parcel, j);
                break;
            }
        } while (true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new AuthResponse[i];
    }

    public AuthResponseCreator()
    {
    }
}
