/*
 * Holds a single text string set in the constructor and read through getText.
 */
package app.recharge;

public class TextHolder {
    private String text;

    public TextHolder(String str) {
        this.text = str;
    }

    public String getText() {
        return this.text;
    }
}
