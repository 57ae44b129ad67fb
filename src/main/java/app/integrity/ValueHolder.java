/*
 * Wraps a single int fixed at construction and returned by getValue.
 */
package app.integrity;

public class ValueHolder {
    public final int value;

    public ValueHolder(int value){
        this.value = value;
    }

    public int getValue(){
        return value;
    }
}
