package com.alibaba.android.luffy.biz.home.message.event;

import com.alibaba.android.luffy.biz.home.avatar.event.MessageRemindUpdateEvent;

/**
 * Posted on the EventBus whenever the message page has (re)loaded its conversation list; the home
 * screen hears it as the MessageRemindUpdateEvent that re-reads the bottom bar's message count.
 */
public class MessageRefreshEvent extends MessageRemindUpdateEvent {
}
