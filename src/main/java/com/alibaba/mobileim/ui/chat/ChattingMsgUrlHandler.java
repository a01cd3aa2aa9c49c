package com.alibaba.mobileim.ui.chat;

/**
 * Opens the links of chat messages in the app's own way.
 */
public interface ChattingMsgUrlHandler {
}
