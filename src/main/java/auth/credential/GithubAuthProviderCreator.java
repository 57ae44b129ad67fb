/*
 * Decodes a GithubAuthProvider from a safe-parcel Parcel. Field id 1 is read as the single string
 * argument, and any other id is skipped until the object's end offset.
 */
package auth.credential;

import android.os.Parcel;
import android.os.Parcelable;

public final class GithubAuthProviderCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int i = ce.SafeParcelReader.validateObjectHeader(parcel);
        // Stays null if field 1 is absent, and is then passed to the constructor as null.
        String s = null;
        do {
            if (parcel.dataPosition() >= i)
            {
                break;
            }
            int j = ce.SafeParcelReader.readHeader(parcel);
            switch (ce.SafeParcelReader.getFieldId(j))
            {
            case 1:
                s = ce.SafeParcelReader.createString(parcel, j);
                break;

            default:
                // Unknown ids are skipped, so only field 1 affects the result.
                ce.SafeParcelReader.skipUnknownField(parcel, j);
                break;
            }
        } while (true);
        // Reached only through the break, once the data position reaches the end offset.
        ce.SafeParcelReader.ensureAtEnd(parcel, i);
        return new GithubAuthProvider(s);
    }

    @Override
    public final Object[] newArray(int i)
    {
        return new GithubAuthProvider[i];
    }

    public GithubAuthProviderCreator()
    {
    }
}
