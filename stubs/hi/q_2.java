// Stand-in for Firebase Realtime Database's ValueEventListener (minified hi.q_2; the app also names
// it hi.ValueEventListener and realtimedb.FirebaseListener, pointed here). The database calls
// b(snapshot) (onDataChange) or a(error) (onCancelled); callers override either name pair.
package hi;

public interface q_2 {
    default void a(b_2 error) {
        onCancelled(error);
    }

    default void b(a_2 snapshot) {
        onDataChange(snapshot);
    }

    /**
     * Firebase's ValueEventListener makes both callbacks abstract, but here they default to doing
     * nothing.
     */
    default void onDataChange(a_2 snapshot) {
    }

    default void onCancelled(b_2 error) {
    }
}
