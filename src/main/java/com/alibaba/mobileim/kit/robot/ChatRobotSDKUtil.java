/*
 * Sends a chat message to a cloud auto-reply robot by filling a URL-style action template and
 * handing it to ActionUtils.callSingleAction. Before it sends, it loads the newest stored message
 * of the conversation in the background. If that message carries a non-empty chat context, the
 * context is passed along; otherwise the chat_context parameter is dropped from the action.
 */
package com.alibaba.mobileim.kit.robot;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.event.IWxCallback;
import com.alibaba.mobileim.conversation.YWConversation;
import com.alibaba.mobileim.gingko.plugin.action.ActionUtils;
import com.alibaba.mobileim.lib.model.message.Message;
import com.alibaba.mobileim.lib.presenter.conversation.Conversation;

import java.util.List;

public class ChatRobotSDKUtil {
	/**
	 * Template with four $!{...} placeholders, each filled by a literal String.replace; only the
	 * chat_msg value is URI-encoded, and the account ID, conversation ID and context go in
	 * unchanged.
	 */
	public static final String SEND_MSG_ACTION = "wangx://p2sconversation/package?serviceType=cloud_auto_reply&bizType=3&fromId=$!{receiverWwNick}&toId=$!{机器人nick}&chat_msg=$!{聊天文本内容}&chat_context=$!{透传的上下文}";
	
	/**
	 * conversation must actually be a Conversation instance, otherwise the cast throws
	 * ClassCastException before any loading starts.
	 */
	public static void requestRobotServer(final YWConversation conversation,final String msg, final EgoAccount myAccount){
		Conversation con = (Conversation)conversation;
		con.loadLatestMessagesFromDBWithSendId(1,System.currentTimeMillis(), conversation.getConversationId(),new IWxCallback() {
			
			@Override
			public void onSuccess(Object... result) {
				if(result != null && result[0] != null && result[0] instanceof List){
					List<?> messageList = (List<?>)result[0];
					// The context is used only when the result list is non-empty, its first
					// element is a Message and that message's chat context is non-empty; any other
					// outcome falls through to the no-context send below.
					if(!messageList.isEmpty() && (messageList.get(0) instanceof Message) && !TextUtils.isEmpty(((Message)messageList.get(0)).getChatContext())){
						String sendmessage = SEND_MSG_ACTION.replace("$!{receiverWwNick}", myAccount.getID())
								.replace("$!{机器人nick}", conversation.getConversationId())
								.replace("$!{聊天文本内容}", Uri.encode(msg))
								.replace("$!{透传的上下文}", ((Message)messageList.get(0)).getChatContext());;
						ActionUtils.callSingleAction(IMChannel.getApplication(), sendmessage, myAccount);
						return;
					}
				}
				// Removing the whole "&chat_context=..." pair, not just the placeholder, makes the
				// action end after chat_msg.
				String sendmessage = SEND_MSG_ACTION.replace("$!{receiverWwNick}", myAccount.getID())
						.replace("$!{机器人nick}", conversation.getConversationId())
						.replace("$!{聊天文本内容}", Uri.encode(msg))
						.replace("&chat_context=$!{透传的上下文}", "");
				ActionUtils.callSingleAction(IMChannel.getApplication(), sendmessage, myAccount);
			}
			
			@Override
			public void onProgress(int progress) {
				
			}
			
			@Override
			public void onError(int code, String info) {
				// A failed load still sends the message, in the same form as the no-context case.
				String sendmessage = SEND_MSG_ACTION.replace("$!{receiverWwNick}", myAccount.getID())
						.replace("$!{机器人nick}", conversation.getConversationId())
						.replace("$!{聊天文本内容}", Uri.encode(msg))
						.replace("&chat_context=$!{透传的上下文}", "");
		        ActionUtils.callSingleAction(IMChannel.getApplication(), sendmessage, myAccount);
			}
		});
	}
}
