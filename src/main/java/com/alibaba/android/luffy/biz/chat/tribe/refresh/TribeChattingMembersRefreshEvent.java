/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.alibaba.android.luffy.biz.chat.tribe.refresh;

public class TribeChattingMembersRefreshEvent {

}
