// Stand-in for Firebase Storage's StorageMetadata: name, path, size and last change time of a stored
// file (see StorageReference). Minified member as the callers name it: w() getUpdatedTimeMillis.
package com.google.firebase.storage;

public class StorageMetadata {
    private final String name;
    private final String path;
    private final long sizeBytes;
    private final long updatedTimeMillis;

    StorageMetadata(String name, String path, long sizeBytes, long updatedTimeMillis) {
        this.name = name;
        this.path = path;
        this.sizeBytes = sizeBytes;
        this.updatedTimeMillis = updatedTimeMillis;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public long getSizeBytes() {
        return sizeBytes;
    }

    public long getUpdatedTimeMillis() {
        return updatedTimeMillis;
    }

    public long w() {
        return getUpdatedTimeMillis();
    }
}
