package com.alibaba.android.luffy.biz.chat.tribe;

/**
 * EventBus events of the tribe member lists.
 */
public class TribeEvents {

    /** A member was picked in a member list. */
    public static class MemberSelectedEvent {
    }
}
