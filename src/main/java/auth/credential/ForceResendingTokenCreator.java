/*
 * Reads a ForceResendingToken from a Parcel. Because the token has no fields, every field found is
 * skipped until the end offset, and then a fresh instance is returned.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

public final class ForceResendingTokenCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = ce.SafeParcelReader.validateObjectHeader(parcel);
        do {
            if (parcel.dataPosition() >= i)
            {
                break;
            }
            int j = ce.SafeParcelReader.readHeader(parcel);
            int k = ce.SafeParcelReader.getFieldId(j);
            // The switch has only a default branch, so any field id is skipped.
            switch (k)
            {
            default:
                ce.SafeParcelReader.skipUnknownField(parcel, j);
                break;
            }
        } while (true);
        // Reached only through the break, once the data position reaches the end offset.
        ce.SafeParcelReader.ensureAtEnd(parcel, i);
        return new ForceResendingToken();
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new ForceResendingToken[i];
    }

    public ForceResendingTokenCreator()
    {
    }
}
