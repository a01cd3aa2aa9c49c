/*
 * Declares the calls a chat list makes for custom-message rows: one init with the user context,
 * the message list and the long-click and head-click listeners, then view-type count and lookup
 * per message, view creation per type, and binding of a row at a position.
 */
package com.alibaba.mobileim.ui.chat;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.contact.ContactHeadParser;
import com.alibaba.mobileim.utility.UserContext;

import java.util.List;

/**
 * Shows the rows of custom messages in the chat list: its own view types, rows and binding.
 */
public interface ChattingCustomMsgHandler {

    void init(UserContext userContext, Context context, List<YWMessage> msgList,
            OnLongClickListener contentLongClickListener, OnClickListener headClickListener);

    int getViewTypeCount();

    boolean isCustomViewType(int viewType);

    int getItemViewType(YWMessage msg);

    View createConvertView(int viewType);

    boolean handleCustomView(View convertView, int viewPosition, ContactHeadParser contactHeadParser, int type);
}
