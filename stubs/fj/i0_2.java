// Stand-in for Firestore's QuerySnapshot (minified fj.i0_2): i() getDocuments, in document-id order.
package fj;

import java.util.ArrayList;
import java.util.List;

public class i0_2 {
    private final List<l_2> documents;

    public i0_2(List<l_2> documents) {
        this.documents = documents;
    }

    public List<l_2> i() {
        return new ArrayList<>(documents);
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public int size() {
        return documents.size();
    }
}
