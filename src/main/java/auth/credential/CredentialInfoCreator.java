/*
 * Decodes a CredentialInfo from a safe-parcel Parcel by reading tagged fields in a loop until the
 * object's end offset. Ids 1 to 4 are strings and id 5 is a boolean. Missing strings stay null and
 * a missing flag stays false. Unknown ids are skipped rather than rejected.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

public final class CredentialInfoCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        // The end offset returned here bounds the read loop.
        int i = ce.SafeParcelReader.validateObjectHeader(parcel);
        boolean flag = false;
        String s = null;
        String s1 = null;
        String s2 = null;
        String s3 = null;
        do {
            if (parcel.dataPosition() >= i)
            {
                ce.SafeParcelReader.ensureAtEnd(parcel, i);
                // Arguments follow field-id order, so the id-5 flag comes last.
                return new CredentialInfo(s, s1, s2, s3, flag);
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
                s3 = ce.SafeParcelReader.createString(parcel, j);
                break;

            case 5:
                // If id 5 is absent, the flag keeps its initial false.
                flag = ce.SafeParcelReader.readBoolean(parcel, j);
                break;

            default:
                // Unknown ids are skipped, so a parcel with extra fields still decodes.
                ce.SafeParcelReader.skipUnknownField(parcel, j);
                break;
            }
        } while (true);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new CredentialInfo[i];
    }

    public CredentialInfoCreator()
    {
    }
}
