/*
 * Provides two character-level string transforms, and each returns null if an exception occurs.
 */
package app.crypto;

public class StringShuffler {

    /**
     * Repeats the input four times and takes every 7th character, up to 16 characters.
     */
    public static String compressTo16(String input) {

        try {

            StringBuilder builder = new StringBuilder();
            builder.append(input);
            builder.append(input);
            builder.append(input);
            builder.append(input);
            String repeated = builder.toString();
            String result = new String();
            int repeatedLength = repeated.length();
            // Example: "abcde" repeats to 20 characters, and indices 0, 7 and 14 give "ace".
            // Reaching 16 characters needs index 105, so only inputs of 27 or more characters fill
            // the result. A null input is appended as the text "null", giving "nll".
            for (int i = 0; i <= repeatedLength - 1; i += 7) {
                if (result.length() >= 16) {
                    break;
                } else {
                    result = result + repeated.charAt(i);
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String reverse(String input) {

        try {

            String result = new String();
            int length = input.length();
            for (int i = 0; i < length; i++) {
                // Reversal works on UTF-16 units, so a surrogate pair ends up with its two halves
                // swapped. A null input throws inside the try, so the method returns null.
                result = result + input.charAt(length - 1 - i);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
