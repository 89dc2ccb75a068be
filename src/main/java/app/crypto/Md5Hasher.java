/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as 32
 * lower-case hex characters. A null input returns null.
 */
package app.crypto;

import java.security.MessageDigest;

public class Md5Hasher {

    private static final char[] hexDigits = {
            '0', '1', '2', '3', '4', '5', '6', '7',
            '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    public static String md5(String input) {
        if (input == null) {
            return null;
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(input.getBytes());
                return toHex(digest.digest());
            } catch (Exception ex) {
                // A missing MD5 provider is rethrown unchecked, so callers need no checked
                // handling.
                throw new RuntimeException(ex);
            }
        }
    }

    private static String toHex(byte[] bytes) {
        int len = bytes.length;
        StringBuilder sb = new StringBuilder(len * 2);

        for (int i = 0; i < len; ++i) {
            // The shift binds before the mask; "& 15" removes sign-extension bits, so byte 0xF3
            // gives digits 15 and then 3.
            sb.append(hexDigits[bytes[i] >> 4 & 15]);
            sb.append(hexDigits[bytes[i] & 15]);
        }

        return sb.toString();
    }
}
