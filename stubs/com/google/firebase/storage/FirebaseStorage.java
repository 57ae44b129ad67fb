// Stand-in for Firebase Storage's FirebaseStorage: a local folder per bucket replaces the server.
// The folder is <root>/<bucket host>/, where root is the system property "firebase.storage.dir"
// (or the FIREBASE_STORAGE_DIR environment variable) when set, else <app files dir>/firebase-storage.
// Files put there (or uploaded with putFile) are what the app reads back. Minified member as the
// callers name it: m() getReference.
package com.google.firebase.storage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final Map<String, FirebaseStorage> instances = new HashMap<>();

    private final String bucket;

    private FirebaseStorage(String bucket) {
        this.bucket = bucket;
    }

    public static FirebaseStorage getInstance() {
        // The default bucket is named default here, unlike Firebase, which takes the bucket from
        // the app's options.
        return getInstance("gs://default");
    }

    public static synchronized FirebaseStorage getInstance(String url) {
        String bucket = url.replaceFirst("^gs://", "").replaceAll("[/\\\\]", "");
        FirebaseStorage instance = instances.get(bucket);
        if (instance == null) {
            instance = new FirebaseStorage(bucket);
            instances.put(bucket, instance);
        }
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    public StorageReference m() {
        return getReference();
    }

    /** The local folder that holds this bucket's files. */
    public File getFolder() {
        String root = System.getProperty("firebase.storage.dir");
        if (root == null || root.isEmpty()) {
            root = System.getenv("FIREBASE_STORAGE_DIR");
        }
        File base;
        if (root != null && !root.isEmpty()) {
            base = new File(root);
        } else {
            base = new File(appFilesDir(), "firebase-storage");
        }
        return new File(base, bucket);
    }

    private static File appFilesDir() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app instanceof android.content.Context) {
                return ((android.content.Context) app).getFilesDir();
            }
        } catch (ReflectiveOperationException | RuntimeException ignored) {
        }
        return new File(System.getProperty("java.io.tmpdir"));
    }
}
