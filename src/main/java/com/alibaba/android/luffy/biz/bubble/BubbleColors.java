/*
 * Shared bubble color strings in #RRGGBB or #AARRGGBB form. The arrays are read by index, so
 * callers must stay within their lengths.
 */
package com.alibaba.android.luffy.biz.bubble;

public class BubbleColors {

    public static final String white = "#ffffff";
    public static final String gray = "#7E8187";//灰色
    public static final String accentGreen = "#28fa9b";
    public static final String translucentWhite = "#1affffff";

    public static final String[] pastelColors = new String[]{
            "#FFF98F83",
            "#FF33D0F8",
            "#FFFFB337",
            "#FFA88CFF"
    };

    /**
     * BubbleFactory indexes this array and vividColors with the same i, so both need four entries
     * in matching order; an i outside 0 to 3 throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] pastelColorsAlt = new String[]{
            "#FFF98F83",
            "#FF33D0F8",
            "#FFFFB337",
            "#FFA88CFF"
    };

    public static final String[] vividColors = new String[]{
            "#FFFB5454",
            "#FF1A9AF5",
            "#FFFF8636",
            "#FF7874FF"
    };

    /**
     * BubbleFactory reads only index 1 of this pair and of greenBlackPairAlt.
     */
    public static final String[] greenBlackPair = new String[]{
             "#FF1DB36F",
            "#CC000000"
    };

    public static final String[] greenBlackPairAlt = new String[]{
            "#FF21CC7F",
            "#CC000000"
    };

    public static final String[] beigePair = new String[]{
            "#FFFFE6AB",
            "#FFE3C180"
    };

}
