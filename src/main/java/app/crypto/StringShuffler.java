package app.crypto;

public class StringShuffler {

    /**
     * Repeats the input four times and takes every 7th character, up to 16 characters.
     */
    public static String compressTo16(String po) {

        try {

            StringBuilder pos = new StringBuilder();
            pos.append(po);
            pos.append(po);
            pos.append(po);
            pos.append(po);
            String pos1 = pos.toString();
            String s = new String();
            int pos1Length = pos1.length();
            for (int i = 0; i <= pos1Length - 1; i += 7) {
                if (s.length() >= 16) {
                    break;
                } else {
                    s = s + pos1.charAt(i);
                }
            }
            return s;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String reverse(String ccc) {

        try {

            String result = new String();
            int length = ccc.length();
            for (int i = 0; i < length; i++) {
                result = result + ccc.charAt(length - 1 - i);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
