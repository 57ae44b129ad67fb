// Stand-in for Cloud Firestore's CollectionReference. Minified member as the callers name it:
// K(id) document.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.UUID;

public class CollectionReference extends Query {
    private final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, null, new ArrayList<>());
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Ids here are 20 lowercase hex characters, unlike Firestore's auto ids of 20 mixed-case
     * letters and digits.
     */
    public DocumentReference K(String documentId) {
        return new DocumentReference(firestore, path + "/" + documentId);
    }

    public DocumentReference document(String documentId) {
        return K(documentId);
    }

    /** A document with a new random id. */
    public DocumentReference K() {
        return K(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
    }
}
