package com.alibaba.android.luffy.biz.chat;

/**
 * Empty class with no fields or methods, so only its type carries meaning.
 */
public class UpdateUserGagEvent {
}
