package com.alibaba.mobileim.kit.chat.replybar;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;

/**
 * The voice-to-text item of the reply bar: opens the record window, whose recording is sent as
 * text.
 */
public class VoiceToTextPluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ReplyBarItem replyBarItem;
    private final ChattingFragment fragment;

    public VoiceToTextPluginActionHandler(ReplyBarItem replyBarItem, ChattingFragment fragment) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        if (fragment != null && fragment.getChattingReplyBar() != null) {
            fragment.getChattingReplyBar().showRecordWindow();
        }
    }
}
