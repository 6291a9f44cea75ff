/*
 * Holds a single value string set in the constructor and read through getValue.
 */
package app.recharge;

public class ValueHolder {
    private String value;

    public ValueHolder(String str) {
        this.value = str;
    }

    public String getValue() {
        return this.value;
    }
}
