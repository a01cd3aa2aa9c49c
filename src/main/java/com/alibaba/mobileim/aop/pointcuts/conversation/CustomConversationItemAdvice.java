/*
 * Lets an advice render conversation rows itself. It reports how many custom item view types
 * exist, picks one per conversation, and builds the view with reuse of convertView. It can also
 * restyle the title and the latest-content text.
 */
package com.alibaba.mobileim.aop.pointcuts.conversation;

import androidx.fragment.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.contact.YWContactHeadLoadHelper;
import com.alibaba.mobileim.aop.Advice;

/**
 * A pointcut of the IM kit's screens that an advice implements to customise them.
 */
public interface CustomConversationItemAdvice extends Advice {

    int getCustomItemViewTypeCount();

    int getCustomItemViewType(YWConversation conversation);

    View getCustomItemView(Fragment fragment, YWConversation conversation, View convertView,int viewType, YWContactHeadLoadHelper mHeadLoadHelper, ViewGroup parent);

    void getCustomConversationTitleView(Fragment fragment,YWConversation conversation, TextView nameView);

    /**
     * Receives the latest content and returns the text to show.
     */
    String getCustomLatestContent(Fragment fragment, YWConversation conversation,String latestContent);
}
