// Stand-in for Firebase Storage's FileDownloadTask: the app names only its TaskSnapshot, the result
// of StorageReference.getFile (the stand-in returns a plain completed Task of it).
package com.google.firebase.storage;

public class FileDownloadTask {
    private FileDownloadTask() {
    }

    public static class TaskSnapshot {
        private final long totalByteCount;

        TaskSnapshot(long totalByteCount) {
            this.totalByteCount = totalByteCount;
        }

        public long getTotalByteCount() {
            return totalByteCount;
        }

        public long getBytesTransferred() {
            // Always the full size, as no progress is reported while copying.
            return totalByteCount;
        }
    }
}
