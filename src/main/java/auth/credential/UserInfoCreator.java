/*
 * Decodes a UserInfo from a safe-parcel Parcel, reading tagged fields in any order until the
 * object's end offset and then calling the constructor. Ids 1 to 4, 6, 8, 10 and 11 are strings,
 * ids 5 and 7 are booleans, and id 9 is an int. Missing fields keep null, false or 0, and unknown
 * ids are skipped.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

public final class UserInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The end offset returned here bounds the read loop; reading stops when the data position
        // reaches it.
        int i = ce.SafeParcelReader.validateObjectHeader(parcel);
        String s = null;
        String s1 = null;
        String s2 = null;
        String s3 = null;
        String s4 = null;
        String s5 = null;
        boolean flag = false;
        boolean flag1 = false;
        int j = 0;
        String s6 = null;
        String s7 = null;
        do {
            if (parcel.dataPosition() >= i)
            {
                ce.SafeParcelReader.ensureAtEnd(parcel, i);
                // Arguments follow field-id order 1 through 11, so the two flags sit fifth and
                // seventh and the int sits ninth.
                return new UserInfo(s, s1, s2, s3, flag, s4, flag1, s5, j, s6, s7);
            }
            int k = ce.SafeParcelReader.readHeader(parcel);
            switch (ce.SafeParcelReader.getFieldId(k))
            {
            case 1:
                s = ce.SafeParcelReader.createString(parcel, k);
                break;

            case 2:
                s1 = ce.SafeParcelReader.createString(parcel, k);
                break;

            case 3:
                s2 = ce.SafeParcelReader.createString(parcel, k);
                break;

            case 4:
                s3 = ce.SafeParcelReader.createString(parcel, k);
                break;

            case 5:
                flag = ce.SafeParcelReader.readBoolean(parcel, k);
                break;

            case 6:
                s4 = ce.SafeParcelReader.createString(parcel, k);
                break;

            case 7:
                flag1 = ce.SafeParcelReader.readBoolean(parcel, k);
                break;

            case 8:
                s5 = ce.SafeParcelReader.createString(parcel, k);
                break;

            case 9:
                // If id 9 never appears, j stays 0.
                j = ce.SafeParcelReader.readInt(parcel, k);
                break;

            case 10:
                s6 = ce.SafeParcelReader.createString(parcel, k);
                break;

            case 11:
                s7 = ce.SafeParcelReader.createString(parcel, k);
                break;

            default:
                // Unknown ids are skipped, so a parcel carrying extra fields still decodes.
                ce.SafeParcelReader.skipUnknownField(parcel, k);
                break;
            }
        } while (true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        // Elements of the new array start as null.
        return new UserInfo[i];
    }

    public UserInfoCreator()
    {
    }
}
