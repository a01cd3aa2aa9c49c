package com.alibaba.mobileim.kit.chat.replybar;

/**
 * What a plug-in item of the chat input bar does when tapped.
 */
public interface YWReplyBarPluginItemHandler {

    void execute();
}
