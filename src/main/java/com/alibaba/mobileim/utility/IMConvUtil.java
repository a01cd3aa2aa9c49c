/*
 * Answers whether a conversation's type is a tribe type, and whether that holds while a tribe
 * reply bar is also given.
 */
package com.alibaba.mobileim.utility;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWConversationType;
import com.alibaba.mobileim.xplugin.tribe.interfacex.IXTribeChattingReplyBar;

/**
 * 会话类型判断
 */
public class IMConvUtil {

    /**
     * 群会话（普通群、AMP群、HJ群）
     */
    public static boolean isTribeConversation(YWConversation conversation) {
        return conversation != null && YWConversationType.isTribeType(conversation.getConversationType());
    }

    /**
     * 群会话并且集成了群插件的输入框扩展
     */
    public static boolean isTribeConvAndXIntergreted(YWConversation conversation, IXTribeChattingReplyBar tribeChattingReplyBar) {
        // The bar is checked first, so a null bar answers false without looking at the
        // conversation.
        return tribeChattingReplyBar != null && isTribeConversation(conversation);
    }
}
