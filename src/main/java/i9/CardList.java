/*
 * Carries the list of Card objects through a fragment argument Bundle under the key "list".
 */
package i9;

import java.io.Serializable;
import java.util.ArrayList;

public class CardList implements Serializable {

    private ArrayList ids;

    public CardList(ArrayList arr) {
        this.ids = arr;
    }

    public ArrayList getIds() {
        return this.ids;
    }
}
