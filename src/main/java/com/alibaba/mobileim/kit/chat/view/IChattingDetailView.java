package com.alibaba.mobileim.kit.chat.view;

/**
 * The chat screen as ChattingDetailPresenter talks to it.
 */
public interface IChattingDetailView {

    /**
     * The server wants the user to pass an identity check before the message can be sent.
     */
    void onNeedAuthCheck(long msgId, String cvsId, String sessionId);
}
