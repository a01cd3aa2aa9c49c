package com.alibaba.mobileim.xplugin.tribe.interfacex;

import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.SpannableStringBuilder;

import com.alibaba.mobileim.conversation.YWMessage;
import com.alibaba.mobileim.kit.chat.widget.ChattingReplayBar;
import com.alibaba.mobileim.utility.UserContext;

import java.util.HashMap;
import java.util.Map;

/**
 * The tribe part of the chat input bar: @-mentions of tribe members.
 */
public interface IXTribeChattingReplyBar {

    void init(ChattingReplayBar replyBar, String userLongId, Activity context, UserContext userContext);

    void handleTribeAtSpan(UserContext userContext, SpannableStringBuilder text, int rightPadding, int minInputEditWidth, int normalInputEditWidth);

    void clearTribeAtDatas();

    /** Takes the members picked on the member screen (request code 99). */
    void handleMemberSelectRequestCode(UserContext userContext, Intent data);

    YWMessage createTribeTextMessage(String text);

    void handleAtMembers(UserContext userContext, Map<String, String> tribeMembers, boolean addMembers);

    void handleAtMsg(UserContext userContext, String msg, HashMap<String, String> atMembers);

    void handleTribeDeleteCaseAtText(Editable s, int oldTextLength, String oldText, boolean deleteFromEnd);

    /** Whether the typed text asks to pick a member (an "@" was typed). */
    boolean checkSelectPeople(String currentText, boolean causedBySmilyInput);
}
