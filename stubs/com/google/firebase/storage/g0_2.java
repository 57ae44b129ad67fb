// Stand-in for Firebase Storage's UploadTask (minified g0_2): the app names only its TaskSnapshot
// (b_2), the result of StorageReference.putFile (the stand-in returns a plain completed Task of it).
package com.google.firebase.storage;

public class g0_2 {
    private g0_2() {
    }

    /**
     * No metadata is kept here, unlike UploadTask.TaskSnapshot, which also gives getMetadata.
     */
    public static class b_2 {
        private final StorageReference storage;
        private final long totalByteCount;

        b_2(StorageReference storage, long totalByteCount) {
            this.storage = storage;
            this.totalByteCount = totalByteCount;
        }

        public StorageReference getStorage() {
            return storage;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }
    }
}
