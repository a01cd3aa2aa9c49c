/*
 * Declares a public class with no fields, constructors or methods of its own.
 */
package com.alibaba.android.luffy.biz.chat;

public class TalkingBarredEvent {
}
