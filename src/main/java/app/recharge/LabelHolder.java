/*
 * Holds a single label string set in the constructor and read through getLabel.
 */
package app.recharge;

public class LabelHolder {
    private String labelHolder;

    public LabelHolder(String str) {
        this.labelHolder = str;
    }

    public String getLabel() {
        return this.labelHolder;
    }
}
