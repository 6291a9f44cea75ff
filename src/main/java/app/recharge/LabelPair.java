/*
 * Holds two strings, set only in the constructor and read back through two getters.
 */
package app.recharge;

public class LabelPair {
    private String first;
    private String second;

    public LabelPair(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getSecond() {
        return second;
    }

    public String getFirst() {
        return first;
    }
}
