/*
 * Color constants as hex strings, either #RRGGBB or #AARRGGBB, kept as gradient start and end
 * lists that are read with the same index.
 */
package com.alibaba.android.luffy.biz.bubble;

public class BubbleContact {
    public static final String[] BUBBLE_SELF_COLOR = {"#FF16FCD7", "#FFF0297C", "#FFF5E105", "#FFF04529", "#FF29F065"};
    /**
     * Start and end lists are indexed together, so they must keep equal lengths; with five
     * entries, any colorIndex outside 0 to 4 throws.
     */
    public static final String[] BUBBLE_SELF_START_COLOR = {"#FF6247E6", "#FFE68A2E", "#FFDF2640", "#FF2BD57B", "#FF36BBF3"};
    public static final String[] BUBBLE_SELF_END_COLOR = {"#FF3129CA", "#FFCC4E00", "#FFFF3AD8", "#FF28FA9B", "#FF0055D2"};

    public static final String[] BUBBLE_OTHER_END_COLOR = {"#FF1DB36F", "#CC000000"};
    public static final String[] BUBBLE_OTHER_START_COLOR = {"#FF21CC7F", "#CC000000"};

    public static final String BUBBLE_PINK_COLOR = "#FFF0297C";
    public static final String BUBBLE_RED_COLOR = "#FFF04529";
    public static final String BUBBLE_GREEN_COLOR = "#28fa9b";
    public static final String BUBBLE_BLACK_COLOR = "#1affffff";

    public static final String BUBBLE_WHITE_TEXT_COLOR = "#ffffff";
    public static final String BUBBLE_BLACK_TEXT_COLOR = "#7E8187";
}
