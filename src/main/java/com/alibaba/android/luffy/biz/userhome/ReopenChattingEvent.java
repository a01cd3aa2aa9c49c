package com.alibaba.android.luffy.biz.userhome;

/**
 * Posted before a chat is opened again from a user home page: the chat screen already open
 * finishes, so that the new one takes its place.
 */
public class ReopenChattingEvent {
}
