/*
 * Runnable that passes its stored token result to every TokenListener in the collection
 * FirebaseAuth.T returns for the stored auth instance.
 */
package auth.credential;

import com.google.firebase.auth.FirebaseAuth;

import java.util.Iterator;

public final class NotifyListenersRunnable implements Runnable {

    public final FirebaseAuth auth;
    public final ok.TokenResult listener;

    @Override
    public final void run() {
        // The collection is read when run is called, not at construction, so the listeners present
        // at that moment are the ones notified, in the collection's iteration order.
        for (Iterator iterator = FirebaseAuth.T(auth).iterator(); iterator.hasNext();) {
            ((qh.TokenListener) iterator.next()).onTokenChanged(listener);
        }

        Iterator iterator1 = FirebaseAuth.R(auth).iterator();
        if (iterator1.hasNext())
        {
            android.support.v4.media.a_2.a(iterator1.next());
            throw null;
        } else
        {
            return;
        }
    }

    public NotifyListenersRunnable(FirebaseAuth firebaseauth, ok.TokenResult tokenResult) {
        auth = firebaseauth;
        listener = tokenResult;
    }
}
