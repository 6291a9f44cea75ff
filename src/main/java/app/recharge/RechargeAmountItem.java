/*
 * Holds one recharge amount's text, set in the constructor and only read afterwards.
 */
package app.recharge;

public class RechargeAmountItem {
    private String text;
    public RechargeAmountItem(String text) {
        this.text = text;
    }

    public String getText() {
        return this.text;
    }

}
