/*
 * Holds one process-wide instance that stores the chat bubble style, message URL and custom
 * message handlers for other chat code to fetch. Each getter returns null until its setter runs.
 */
package com.alibaba.mobileim.ui.chat;

import com.alibaba.mobileim.channel.IMChannel;

/**
 * 这个类用作定制化消息的处理类
 */
public class ChattingHandlerManager {
	
	private static final String TAG = "ChattingHandlerManager";
	private static ChattingHandlerManager handleManager;
	private ChattingBubbleStyleHandler chattingBubbleStyleHandler;
	private ChattingMsgUrlHandler chattingMsgUrlHandler;
	private ChattingCustomMsgHandler chattingCustomMsgHandler;

	public ChattingBubbleStyleHandler getChattingBubbleStyleHandler() {
		return chattingBubbleStyleHandler;
	}

	public void setChattingBubbleStyleHandler(ChattingBubbleStyleHandler chattingBubbleStyleHandler) {
		this.chattingBubbleStyleHandler = chattingBubbleStyleHandler;
	}
	
	public void setChattingCustomMsgHandler(ChattingCustomMsgHandler chattingCustomMsgHandler){
	    this.chattingCustomMsgHandler = chattingCustomMsgHandler;
	}

	public ChattingMsgUrlHandler getChattingMsgUrlHandler() {
		return chattingMsgUrlHandler;
	}

	public void setChattingMsgUrlHandler(ChattingMsgUrlHandler chattingMsgUrlHandler) {
		this.chattingMsgUrlHandler = chattingMsgUrlHandler;
	}

	/**
	 * Synchronized so concurrent first calls create only one instance; every later call returns
	 * that same object.
	 */
	public synchronized static ChattingHandlerManager getInstance() {
		if (handleManager == null) {
			handleManager = new ChattingHandlerManager();
		}
		return handleManager;
	}

	public ChattingCustomMsgHandler getChattingCustomMsgHandler() {
		return chattingCustomMsgHandler;
	}

	/**
	 * Clears the bubble style and URL handlers on every call; their getters return null until new
	 * handlers are set.
	 */
	public void unRegister() {
		chattingBubbleStyleHandler = null;
		chattingMsgUrlHandler = null;
		// the custom message handler is only cleared for app id 2
		if (IMChannel.getAppId() == 2) {
			chattingCustomMsgHandler = null;
		}
	}
}
