/*
 * Hooks for the items of the chat input bar: adjusting or supplying the item list, showing default
 * items, handling a tap, and replacing the photo and album items.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import com.alibaba.mobileim.aop.model.ReplyBarItem;
import com.alibaba.mobileim.conversation.YWConversation;
import java.util.List;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomChattingReplyBarItemAdvice extends Advice {

    /**
     * Receives the current items and returns the list to show; getReplybarItems below takes no
     * list.
     */
    List<ReplyBarItem> getCustomReplyBarItemList(Fragment fragment, YWConversation conversation, List<ReplyBarItem> replyBarItems);

    List<ReplyBarItem> getReplybarItems(Fragment fragment, YWConversation conversation);

    boolean showDefaultBarItems(YWConversation conversation);

    void onReplyBarItemClick(Fragment fragment, ReplyBarItem replyBarItem, YWConversation conversation);

    ReplyBarItem getCustomPhotoReplyBarItem();

    ReplyBarItem getCustomAlbumReplyBarItem();

    boolean hideForwardMsgBtnWhenLongClickMore();
}
