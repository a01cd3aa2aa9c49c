/*
 * Hooks for the conversation list: click and long-click handling, the head image path or default
 * resource, the name shown, and the menu shown on long click.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.aop.Advice;

import java.util.List;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomConversationAdvice extends Advice {

    boolean onConversationItemLongClick(Fragment fragment,YWConversation conversation);

    boolean onItemClick(Fragment fragment,YWConversation conversation);

    String getConversationHeadPath(Fragment fragment, YWConversation conversation);

    /**
     * Returns an int resource for the default head.
     */
    int getConversationDefaultHead(Fragment fragment, YWConversation conversation);

    String getConversationName(Fragment fragment, YWConversation conversation);

    String getConversationNameV2(Fragment fragment, YWConversation conversation);

    void onConversationItemClick(Fragment fragment, YWConversation conversation);

    /**
     * Returns the long-click menu entries; the three-argument onConversationItemLongClick takes a
     * menu text.
     */
    List<String> getLongClickMenuList(Fragment fragment, YWConversation conversation);

    void onConversationItemLongClick(Fragment fragment, YWConversation conversation, String menuText);
}
