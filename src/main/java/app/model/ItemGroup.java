/*
 * A serializable named group of ChallengeItem; the list is stored and returned as the same
 * reference, so every holder shares and can change it.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ItemGroup implements Serializable {
    public String name;
    public ArrayList<ChallengeItem> items;

    public  ItemGroup(String name, ArrayList<ChallengeItem> items)
    {
        this.name = name;
        this.items = items;
    }

    public ArrayList<ChallengeItem> getItems() {
        return items;
    }
}
