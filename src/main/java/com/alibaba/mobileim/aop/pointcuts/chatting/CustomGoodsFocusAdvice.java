package com.alibaba.mobileim.aop.pointcuts.chatting;

import android.view.View;
import android.widget.BaseAdapter;
import com.alibaba.mobileim.conversation.YWMessage;
import java.util.List;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomGoodsFocusAdvice extends Advice {

    View getCustomGoodsFoucusView(String goodsUrl, BaseAdapter chattingListAdapter);

    View getCustomGoodsFocusView(List<YWMessage> visibleItemMsgList, int position, BaseAdapter chattingListAdapter);

    boolean enableCustomFocusAdvice();

    void startGetGoodsInfo(String goodsUrl, BaseAdapter chattingListAdapter);
}
