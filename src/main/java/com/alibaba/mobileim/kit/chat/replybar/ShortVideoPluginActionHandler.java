/*
 * Passes a reply-bar tap to ShortVideoKitProcesser, which starts short video recording from the
 * chatting fragment; the handler itself only checks that the fragment is still attached to an
 * activity.
 */
package com.alibaba.mobileim.kit.chat.replybar;

import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.kit.chat.ChattingFragment;
import com.alibaba.mobileim.kit.chat.presenter.NormalChattingDetailPresenter;
import com.alibaba.mobileim.utility.ShortVideoKitProcesser;

/**
 * The short video item of the reply bar: records a short video, which is sent when the recorder
 * returns.
 */
public class ShortVideoPluginActionHandler implements YWReplyBarPluginItemHandler {
    private final ReplyBarItem replyBarItem;
    private final ChattingFragment fragment;
    private final NormalChattingDetailPresenter presenter;

    public ShortVideoPluginActionHandler(ReplyBarItem replyBarItem, ChattingFragment fragment,
            NormalChattingDetailPresenter presenter) {
        this.replyBarItem = replyBarItem;
        this.fragment = fragment;
        this.presenter = presenter;
    }

    @Override
    public void execute() {
        // A detached fragment has no activity to launch from, so the tap is ignored without any
        // message.
        if (fragment != null && fragment.getActivity() != null) {
            ShortVideoKitProcesser.startRecordShortVideo(fragment);
        }
    }
}
