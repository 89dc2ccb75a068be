/*
 * Makes a text view display capitals A to Z as lowercase by swapping each letter in getOriginal
 * for the one at the same index in getReplacement; the stored text stays unchanged.
 */
package app.util;

import android.text.method.ReplacementTransformationMethod;

/**
 * 大写转换为小写
 */
public class LowerCaseTransformation extends ReplacementTransformationMethod {
    @Override
    protected char[] getOriginal() {
        return new char[]{'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J',
                'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X',
                'Y', 'Z'};
    }

    @Override
    protected char[] getReplacement() {
        return new char[]{'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
                'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x',
                'y', 'z'};
    }
}
