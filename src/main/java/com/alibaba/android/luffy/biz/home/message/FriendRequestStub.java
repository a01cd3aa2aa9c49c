/*
 * Declares an empty class with no fields or methods.
 */
package com.alibaba.android.luffy.biz.home.message;

public class FriendRequestStub {
}
