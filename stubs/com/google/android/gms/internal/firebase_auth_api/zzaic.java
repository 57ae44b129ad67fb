// Stand-in for Firebase Auth's internal zzaic: the sign-in request for an identity provider built by the
// first-commit PlayGamesAuthProvider/TwitterAuthProvider.toUserInfo. It only holds its nine values
// (see those callers for which slot carries what); nothing sends it anywhere.
package com.google.android.gms.internal.firebase_auth_api;

public class zzaic {
    public final String[] values;

    public zzaic(String s1, String s2, String s3, String s4, String s5, String s6, String s7, String s8, String s9) {
        this.values = new String[]{s1, s2, s3, s4, s5, s6, s7, s8, s9};
    }
}
