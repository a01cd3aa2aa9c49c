package com.alibaba.mobileim.kit.chat;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.common.IWwAsyncBaseAdapter;

import java.util.List;

/**
 * The chat screen's message list adapter as the presenters use it.
 */
public interface IChattingDetailAdapter extends IWwAsyncBaseAdapter {

    void doTranslate(List<YWMessage> msgs);

    void doBackTranslate(List<YWMessage> msgs);
}
