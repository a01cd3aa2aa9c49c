package com.alibaba.mobileim.fundamental.widget.wxbubblelayout;

/**
 * The side of a WXBubbleLayout its arrow points out of; the values are those of the
 * wxbl_arrowDirection attribute.
 */
public enum WXBubbleArrowDirection {
    LEFT(0x00),
    RIGHT(0x01),
    TOP(0x02),
    BOTTOM(0x03),
    LEFT_CENTER(0x04),
    RIGHT_CENTER(0x05),
    TOP_CENTER(0x06),
    BOTTOM_CENTER(0x07);

    private final int value;

    WXBubbleArrowDirection(int value) {
        this.value = value;
    }

    /** The direction of an attribute value; an unknown value points LEFT. */
    public static WXBubbleArrowDirection fromInt(int value) {
        for (WXBubbleArrowDirection direction : values()) {
            if (direction.value == value) {
                return direction;
            }
        }
        return LEFT;
    }

    public int getValue() {
        return value;
    }
}
