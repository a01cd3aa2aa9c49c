package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.view.View;
import com.alibaba.mobileim.aop.model.GoodsInfo;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomUrlViewAdvice extends Advice {

    GoodsInfo getGoodsInfoFromUrl(Fragment fragment, YWMessage ywMessage, String urlContent, YWConversation conversation);

    View getCustomUrlView(Fragment fragment, YWMessage ywMessage, String urlContent, YWConversation conversation);
}
