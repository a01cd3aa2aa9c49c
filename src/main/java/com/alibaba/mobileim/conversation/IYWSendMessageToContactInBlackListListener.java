package com.alibaba.mobileim.conversation;

/**
 * Set on the conversation manager for sends to a contact in the black list; the kit keeps it and
 * hands it back on request.
 */
public interface IYWSendMessageToContactInBlackListListener {
}
