package com.alibaba.mobileim.kit.chat.view;

import android.view.View;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * The one-to-one and tribe chat screen as NormalChattingDetailPresenter talks to it.
 */
public interface INormalChattingDetailView extends IChattingDetailView {

    void setUnReadCount(int unReadCount);

    void setConversationName(String name);

    void playAudio(YWMessage msg, View view, int position);

    void cancelAnimation();
}
