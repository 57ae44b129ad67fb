// Stand-in for Cloud Firestore's DocumentReference. Minified members as the callers name them:
// k(path) collection, n() get, D(data, SetOptions) set, l() delete, s() getPath.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import fj.k0_2;
import fj.l_2;

import java.util.Map;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String s() {
        return getPath();
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public CollectionReference k(String collectionPath) {
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    public CollectionReference collection(String collectionPath) {
        return k(collectionPath);
    }

    public Task<l_2> get() {
        return n();
    }

    public Task<Void> set(Map<String, Object> data, k0_2 options) {
        return D(data, options);
    }

    public Task<l_2> n() {
        TaskCompletionSource<l_2> source = new TaskCompletionSource<>();
        // The task is already complete on return, unlike Firestore, whose get completes later from
        // the server or cache.
        source.setResult(firestore.read(this));
        return source.getTask();
    }

    public Task<Void> D(Map<String, Object> data, k0_2 options) {
        // Null options count as an overwrite here, while Firestore rejects null SetOptions.
        firestore.write(this, data, options != null && options.isMerge());
        return done();
    }

    public Task<Void> D(Map<String, Object> data) {
        return D(data, k0_2.overwrite());
    }

    public Task<Void> l() {
        firestore.delete(this);
        return done();
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
