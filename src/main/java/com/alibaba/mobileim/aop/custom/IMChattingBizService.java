package com.alibaba.mobileim.aop.custom;

import android.graphics.drawable.Drawable;

import androidx.fragment.app.Fragment;

import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.kit.chat.widget.IYWChattingReplyBar;

/**
 * What the chat screen offers its UI advice once made: its fragment, conversation, input bar
 * and background.
 */
public interface IMChattingBizService {

    Fragment getFragment();

    YWConversation getConversation();

    IYWChattingReplyBar getChattingReplyBar();

    void setChatBackground(Drawable background);
}
