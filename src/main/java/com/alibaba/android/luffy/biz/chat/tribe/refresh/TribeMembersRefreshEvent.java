package com.alibaba.android.luffy.biz.chat.tribe.refresh;

/**
 * EventBus event with no payload.
 */
public class TribeMembersRefreshEvent {
}
