/*
 * Delegates string reversal to StringShuffler; AesCbcCipher uses this to derive its IV from the
 * key.
 */
package app.crypto;

import java.util.regex.Pattern;

public class ReverseWrapper {
    private static final Pattern digitPattern = Pattern.compile("\\d+");


    public static String reverseString(String origin) {
        return StringShuffler.reverse(origin);
    }
}
