/*
 * Wraps one string, set by the constructor and read back through getLabel.
 */
package app.recharge;

public class Label {


    private String label;

    public Label(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
