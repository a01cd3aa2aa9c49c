package com.alibaba.mobileim.conversation;

/**
 * What a conversation is with: a contact (P2P) or a tribe. Each kind of conversation has its own
 * body type.
 */
public abstract class YWConversationBody {
}
