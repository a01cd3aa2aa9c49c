package com.alibaba.mobileim.ui.chat;

/**
 * Gives chat message bubbles the app's own look.
 */
public interface ChattingBubbleStyleHandler {
}
