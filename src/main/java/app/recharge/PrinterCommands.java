package app.recharge;

public class PrinterCommands {
    /**
     * ESC r 0 selects the printer's first colour or character set.
     */
    public static final byte[] selectCharset = new byte[] { 0x1b, 'r', 0x00 };
    public static final byte[] alignLeft = new byte[] { 0x1b, 'a', 0x00 }; // <Esc> a 0
    public static final byte[] alignRight = new byte[] { 0x1b, 'a', 0x02 }; // <Esc> a 2
    public static final byte[] alignCenter = new byte[] { 0x1b, 'a', 0x01 }; // <Esc> a 1
    /**
     * Each ESC ! command replaces the whole print mode, so sending one cancels the modes set
     * before it.
     */
    public static final byte[] fontSizeLarge = new byte[] { 0x1b, '!', 0x03 };
    public static final byte[] doubleWidth = new byte[] { 0x1b, '!', 0x20 };  // turn double-width ON
    public static final byte[] doubleHeight = new byte[] { 0x1b, '!', 0x10 };  // turn double-height ON
    public static final byte[] emphasized = new byte[] { 0x1b, '!', 0x08 };  // turn bold ON
}
