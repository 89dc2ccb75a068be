/*
 * Provides a 16-character key condensed through StringShuffler, and an additive byte-by-byte
 * encoding of parameter strings.
 */
package app.crypto;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class ParamEncoder {

    private static final Pattern digitPattern = Pattern.compile("\\d+");

    public static String compressKey(String po) {

        return StringShuffler.compressTo16(po);

    }

    /**
     * Adds each UTF-8 byte to the cycling key byte and writes the sums as "%n" tokens.
     */
    public static String encodeParam(String s) {

        try {
            byte[] bytes = s.getBytes("utf-8");
            byte[] key = "PARAM_KEY_PLACEHOLDER".getBytes();
            StringBuilder sb = new StringBuilder();

            for (int i = 0; i < bytes.length; ++i) {
                // Each sum lies between 0 and 510, so each token has one to three digits after its
                // '%'. For example, input byte 65 plus a key byte of 10 gives "%75".
                int m = (bytes[i] & 255) + (key[i % key.length] & 255);
                sb.append("%" + m);
            }

            return sb.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // On this path the input comes back unencoded.
            return s;
        }
    }


}
