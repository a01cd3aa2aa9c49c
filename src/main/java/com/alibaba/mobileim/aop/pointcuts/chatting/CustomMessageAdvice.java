/*
 * Callbacks that let an advice draw, place and handle custom and geo messages in the chat list,
 * and handle resend and time-label long clicks. Custom view types come per message from
 * getCustomViewType, and their number from getCustomViewTypeCount.
 */
package com.alibaba.mobileim.aop.pointcuts.chatting;

import androidx.fragment.app.Fragment;
import android.view.View;
import com.alibaba.mobileim.contact.IYWContact;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomMessageAdvice extends Advice {

    View getCustomGeoMessageView(Fragment fragment, YWMessage message);

    View getCustomMessageView(Fragment fragment, YWMessage message);

    void onCustomMessageClick(Fragment fragment, YWMessage message);

    void onCustomMessageLongClick(Fragment fragment, YWMessage message);

    void onGeoMessageClick(Fragment fragment, YWMessage message);

    void onGeoMessageLongClick(Fragment fragment, YWMessage message);

    int getCustomViewTypeCount();

    /**
     * Returns an int that picks left or right placement, given the current user's id to compare
     * against.
     */
    int getMessageShowAtLeftOrRight(Fragment fragment, YWMessage message, YWConversation conversation, String currentUserId);

    int getCustomViewType(YWMessage message);

    boolean needHideHead(int viewType);

    boolean needHideName(int viewType);

    /**
     * Receives convertView for reuse and the head loader, so the custom view can show avatars.
     */
    View getCustomView(Fragment fragment, YWMessage message, View convertView, int pos, YWContactHeadLoadHelper contactHeadLoadHelper);

    boolean onResendMessage(Fragment fragment, YWMessage ywMessage, YWConversation ywConversation);

    boolean onTimeMsgLongClick(Fragment fragment, IYWContact ywContact);
}
