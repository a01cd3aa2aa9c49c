/*
 * Holds the id prefixes and fixed ids that mark conversation kinds, with static checks that
 * classify a conversation id or strip the tribe prefix from it.
 */
package com.alibaba.mobileim.lib.model.conversation;

import android.text.TextUtils;

public class ConversationConstPrefix {
	//专门给自定义会话的前缀
	public static final String CUSTOM_CONVERSATION = "custom";
	
	//专门给自定义视图的会话的前缀
	public static final String CUSTOM_VIEW_CONVERSATION = "custom_view_conversation";
	
	//系统消息的会话前缀
	public static final String SYSTEM_TRIBE = "sysTribe";

	//好友申请系统消息
	public static final String SYSTEM_FRIEND_REQ = "sysfrdreq";
	
	//群对应的前缀
	public static final String TRIBE_CHATTING_ID = "tribe";
	
	public static boolean isCustomConversation(String conversationId){
		if(TextUtils.isEmpty(conversationId)){
			return false;
		}
		// CUSTOM_VIEW_CONVERSATION itself starts with "custom", so the first test already matches
		// those ids.
		if(conversationId.startsWith(CUSTOM_CONVERSATION) || conversationId.startsWith(CUSTOM_VIEW_CONVERSATION)){
			return true;
		}
		return false;
	}
	public static boolean isSysMsgConversation(String conversationId){
		if(TextUtils.isEmpty(conversationId)){
			return false;
		}
		// System conversations match by exact id, not by prefix.
		if(TextUtils.equals(conversationId, SYSTEM_FRIEND_REQ) || TextUtils.equals(conversationId, SYSTEM_TRIBE)){
			return true;
		}
		return false;
	}

    public static String getTribeID(String conversationId){
		if(TextUtils.isEmpty(conversationId)){
			return "";
		}
		// Removes every occurrence of "tribe", so for example "tribe123" gives "123".
		return conversationId.replace(TRIBE_CHATTING_ID, "");
	}
}
