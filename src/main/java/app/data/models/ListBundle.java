/*
 * Serializable holder of up to six raw lists; each constructor fills a different subset and leaves
 * the other fields null, so only the getters matching the constructor used return lists.
 */
package app.data.models;

import java.io.Serializable;
import java.util.ArrayList;

public class ListBundle implements Serializable {
    public ArrayList primary;
    public ArrayList secondary;
    public ArrayList tertiary;
    public ArrayList quaternary;
    public ArrayList fifth;
    public ArrayList sixth;


    public ListBundle(ArrayList primary, ArrayList secondary) {
        this.primary = primary;
        this.secondary = secondary;
    }

    public ListBundle(ArrayList tertiary, ArrayList quaternary, ArrayList fifth) {
        this.tertiary = tertiary;
        this.quaternary = quaternary;
        this.fifth = fifth;
    }

    /**
     * Java picks the fixed-arity constructors for two or three list arguments, so this one runs
     * only for other counts or an explicit array; it needs at least two elements or indexing
     * throws, and extra elements are ignored.
     */
    public ListBundle(ArrayList... args) {
        fifth = args[0];
        sixth = args[1];
    }

    public ArrayList getPrimary() {
        return primary;
    }

    public ArrayList getFifth() {
        return fifth;
    }

    public ArrayList getSixth() {
        return sixth;
    }

    public ArrayList getQuaternary() {
        return quaternary;
    }

    public ArrayList getTertiary() {
        return tertiary;
    }

    public ArrayList getSecondary() {
        return secondary;
    }
}
