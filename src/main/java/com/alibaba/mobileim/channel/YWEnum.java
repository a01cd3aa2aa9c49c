package com.alibaba.mobileim.channel;

/**
 * Options of the IM kit's messages.
 */
public class YWEnum {

    /** How a message is drawn: in a bubble or without. */
    public enum MessageShowType {
        DEFAULT(0), WITHOUT_BUBBLE(1);

        private final int value;

        MessageShowType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        public static MessageShowType valueOf(int value) {
            return value == WITHOUT_BUBBLE.value ? WITHOUT_BUBBLE : DEFAULT;
        }
    }

    /** The size an image is sent in. */
    public enum SendImageResolutionType {
        BIG_IMAGE, ORIGINAL_IMAGE
    }

    /** The size an image is shown in. */
    public enum ShowImageResolutionType {
        THUMNAIL_IMAGE, BIG_IMAGE, ORIGINAL_IMAGE
    }
}
