package com.alibaba.android.luffy.biz.home.message;

import com.alibaba.android.rainbow_infrastructure.im.bean.MessageContentBean;

import java.util.Comparator;

/**
 * Orders conversations by their last send time, the most recent first.
 */
public class MessageTimeComparator implements Comparator<MessageContentBean> {

    @Override
    public int compare(MessageContentBean lhs, MessageContentBean rhs) {
        return Long.compare(rhs.getSendTime(), lhs.getSendTime());
    }
}
