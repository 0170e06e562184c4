/*
 * Maps a one-letter marble color code to its index in codes, which lines up position by position
 * with rgbValues.
 */
package com.nordelor.marble2.option;

public abstract class MarbleColor {

    public static int indexOfCode(char code) {
        int index = 0;

        // Linear scan where the first match wins; for example 'R' gives 3 and an unknown code
        // gives -1.
        while (true) {
            if (index >= codes.length) {
                index = -1;
                break;
            }

            if (codes[index] == code) {
                break;
            }

            ++index;
        }

        return index;
    }

    public static final int[] rgbValues = new int[]{16777215, 0, 16777215, 16711680, 65280, 16776960};
    public static final char[] codes = new char[]{'D', 'B', 'W', 'R', 'G', 'Y'};

}
