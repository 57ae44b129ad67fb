// Stand-in for Firestore's SetOptions (minified fj.k0_2; firestore.WriteOptions is pointed here): c() / merge():
// only the given fields change.
package fj;

public final class k0_2 {
    private static final k0_2 OVERWRITE = new k0_2(false);
    private static final k0_2 MERGE = new k0_2(true);

    private final boolean merge;

    private k0_2(boolean merge) {
        this.merge = merge;
    }

    public static k0_2 c() {
        return MERGE;
    }

    public static k0_2 merge() {
        return c();
    }

    public static k0_2 overwrite() {
        return OVERWRITE;
    }

    public boolean isMerge() {
        return merge;
    }
}
