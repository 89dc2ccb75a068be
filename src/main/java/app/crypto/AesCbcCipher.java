/*
 * Encrypts strings with AES in CBC mode to upper-case hex, and decrypts that hex back to text. The
 * key string's bytes form the AES key, and the same string reversed forms the IV, so encrypt and
 * decrypt derive identical parameters from the one key argument. encrypt fills the plaintext with
 * zero bytes up to a whole number of blocks, and decrypt strips trailing zero bytes after
 * deciphering. Both methods return null on any exception. toHexString and hexToBytes convert
 * between bytes and two hex digits per byte.
 */
package app.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCbcCipher {

    public static String encrypt(String text, String encryptionKey) {

        try {

            // NoPadding requires the input length to be an exact block multiple, which is why the
            // plaintext is filled by hand below.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            int blockSize = cipher.getBlockSize();
            byte[] dataBytes = text.getBytes();
            int plaintextLength = dataBytes.length;
            // Zero-pad up to a whole number of blocks
            if (plaintextLength % blockSize != 0) {
                // Example with a 16-byte block: 20 bytes gives 20 % 16 = 4, so 12 zero bytes are
                // added to reach 32.
                plaintextLength = plaintextLength + (blockSize - (plaintextLength % blockSize));
            }

            byte[] plaintext = new byte[plaintextLength];
            System.arraycopy(dataBytes, 0, plaintext, 0, dataBytes.length);
            // AES accepts only 16, 24 or 32 key bytes, and CBC needs a 16-byte IV from the
            // reversed key; any other length makes init throw, so the method returns null.
            SecretKeySpec keyspec = new SecretKeySpec(encryptionKey.getBytes(), "AES");
            // The IV is the reversed key
            String reversedKey = ReverseWrapper.reverseString(encryptionKey);
            IvParameterSpec ivspec = new IvParameterSpec(reversedKey.getBytes());
            cipher.init(Cipher.ENCRYPT_MODE, keyspec, ivspec);
            byte[] encrypted = cipher.doFinal(plaintext);

            return AesCbcCipher.toHexString(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String decrypt(String text, String encryptionKey) {

        try {
            byte[] encrypted = AesCbcCipher.hexToBytes(text);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            SecretKeySpec keyspec = new SecretKeySpec(encryptionKey.getBytes(), "AES");
            String reversedKey = ReverseWrapper.reverseString(encryptionKey);
            IvParameterSpec ivspec = new IvParameterSpec(reversedKey.getBytes());
            cipher.init(Cipher.DECRYPT_MODE, keyspec, ivspec);
            byte[] original = cipher.doFinal(encrypted);
            // Drops the zero padding that encrypt added
            int length = original.length;
            // Zero bytes that really ended the original text are removed as well, because they
            // cannot be told apart from padding.
            while (length > 0 && original[length - 1] == 0) {
                length--;
            }
            return new String(original, 0, length);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    public static String toHexString(byte[] b) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // Masking with 0xff stops negative bytes from sign-extending; byte -1 gives "ff"
            // rather than "ffffffff".
            String hex = Integer.toHexString(0xff & b[i]);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            buffer.append(hex.toUpperCase());
        }
        return buffer.toString();
    }

    public static byte[] hexToBytes(String hexs) {
        byte[] data = null;
        // Empty input returns null rather than an empty array.
        if (hexs.length() < 1)
            return null;
        else {
            data = new byte[hexs.length() / 2];
            for (int i = 0; i < hexs.length() / 2; i++) {
                // Each pair of characters yields one byte. A trailing odd character is ignored,
                // and a non-hex character throws NumberFormatException.
                int h = Integer.parseInt(hexs.substring(i * 2, i * 2 + 1), 16);
                int l = Integer.parseInt(hexs.substring(i * 2 + 1, i * 2 + 2), 16);
                data[i] = (byte) (h * 16 + l);
            }
        }
        return data;
    }
}
