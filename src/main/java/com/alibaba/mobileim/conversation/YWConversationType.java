package com.alibaba.mobileim.conversation;

/**
 * The kinds of conversation; the value is what conversations and intents store.
 */
public enum YWConversationType {
    P2P(1), Tribe(2), SHOP(3), Custom(4), CustomViewConversation(5), AMPTribe(6), HJTribe(7);

    private final int value;

    YWConversationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The type stored as {@code value}; P2P for an unknown value. */
    public static YWConversationType valueOf(int value) {
        for (YWConversationType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return P2P;
    }

    /** Whether the type is a group (tribe) conversation. */
    public static boolean isTribeType(YWConversationType type) {
        return type == Tribe || type == AMPTribe || type == HJTribe;
    }
}
