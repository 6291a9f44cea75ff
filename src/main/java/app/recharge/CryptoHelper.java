/*
 * Encrypts and decrypts strings with AES in CBC mode, using a 16-character IV and a 16-character
 * key that are both sliced out of FakeActivity.encKey when the helper is built. The cipher adds no
 * padding, so encryption fills the text with spaces to whole 16-byte blocks and returns raw bytes.
 * toHexString and fromHexString convert between such bytes and lowercase hex text, and decrypt
 * expects its input in that hex form.
 */
package app.recharge;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import fendaRia.v4.sbspremium_demo.FakeActivity;

public class CryptoHelper {
    private final String secret;
    private final String ivSource;
    private final String keySource;
    private final IvParameterSpec ivSpec;
    private final SecretKeySpec keySpec;
    private Cipher cipher;
    FakeActivity activity = new FakeActivity();

    public CryptoHelper() {
        secret = FakeActivity.encKey;
        // IV and key are both cut out of the shared secret
        ivSource = secret.substring(5, 21);
        keySource = secret.substring(21, 37);
        ivSpec = new IvParameterSpec(ivSource.getBytes());
        keySpec = new SecretKeySpec(keySource.getBytes(), "AES");
        final String transformation = "AES/CBC/NoPadding";
        try {
            cipher = Cipher.getInstance(transformation);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        String hash = "";
        for (int index = 0; index < bytes.length; index++) {
            // A byte below 16 gives a single hex digit, so a leading zero keeps every byte two
            // characters wide: 0x0A becomes "0a".
            if ((bytes[index] & 0xFF) < 16) {
                hash = hash + "0" + Integer.toHexString(bytes[index] & 0xFF);
            } else {
                hash = hash + Integer.toHexString(bytes[index] & 0xFF);
            }
        }
        return hash;
    }

    public static byte[] fromHexString(String source) {
        if (source == null) {
            return null;
        }
        // Each character pair becomes one byte, so "0aff" yields 0x0A and 0xFF; with an odd length
        // the last character is ignored, and a non-hex pair throws NumberFormatException.
        if (source.length() < 2) {
            return null;
        }
        byte[] bytes = new byte[source.length() / 2];
        for (int index = 0; index < bytes.length; index++) {
            int offset = index * 2;
            bytes[index] = (byte) Integer.parseInt(source.substring(offset, offset + 2), 16);
        }
        return bytes;
    }

    // the cipher runs without padding, so the text is filled with spaces up to the next 16-byte block
    private static String padToBlockSize(String text) {
        int finalLength = text.getBytes().length;
        int blockSize = 16;
        // A 10-byte text gets 6 spaces to reach 16; a text already 16 bytes long gets a full extra
        // block of 16 spaces and reaches 32.
        int padSize = blockSize - finalLength % blockSize;
        String padded = text;
        for (int i = 0; i < padSize; i++) {
            padded += " ";
        }
        return padded;
    }

    public byte[] decrypt(String data) throws Exception {
        if ((data == null) || (data.length() == 0)) {
            throw new Exception("Empty string");
        }
        try {
            // The shared cipher is re-initialised with the same key and IV on every call, so each
            // message is processed on its own, independent of earlier calls.
            cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
            final byte[] encrypted = fromHexString(data);
            // The result still ends with the spaces that encrypt appended; they are not stripped
            // here.
            return cipher.doFinal(encrypted);
        } catch (Exception e) {
            throw new Exception("[decrypt] " + e.getMessage());
        }
    }

    public byte[] encrypt(String text) throws Exception {
        if ((text == null) || (text.length() == 0)) {
            throw new Exception("Empty string");
        }
        try {
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            // Padding happens before getBytes so the byte length handed to the no-padding cipher
            // is a multiple of 16.
            text = padToBlockSize(text);
            return cipher.doFinal(text.getBytes());
        } catch (Exception e) {
            throw new Exception("[encrypt] " + e.getMessage());
        }
    }
}
