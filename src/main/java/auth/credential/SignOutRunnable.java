/*
 * Runnable that holds one FirebaseAuth instance. When run, it obtains the collection
 * FirebaseAuth.Q returns for that instance and returns at once if the collection is empty.
 */
package auth.credential;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Iterator;

public final class SignOutRunnable implements Runnable {

    public final FirebaseAuth auth;

    @Override
    public final void run() {
        // The collection is looked up at run time, not at construction.
        Iterator iterator = FirebaseAuth.Q(auth).iterator();
        if (iterator.hasNext())
        {
            android.support.v4.media.a_2.a(iterator.next());
            throw null;
        } else
        {
            return;
        }
    }

    public SignOutRunnable(FirebaseAuth firebaseauth) {
        auth = firebaseauth;
    }
}
