package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface OnBuyGoodsClickAdvice extends Advice {

    boolean onBuyGoodsClick(Fragment fragment, String goodsId, YWConversation conversation);
}
