// Stand-in for the UT analytics SDK's TextHelper.
package com.alibaba.analytics.sysprop;

public class TextHelper {

    /** Parses a decimal integer; throws NumberFormatException for other text. */
    public static int parseInteger(String text) {
        return Integer.parseInt(text.trim());
    }
}
