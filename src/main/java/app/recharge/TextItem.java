/*
 * Wraps one string that is set at construction and read through getText.
 */
package app.recharge;

public class TextItem {

    private String text;

    public TextItem(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
