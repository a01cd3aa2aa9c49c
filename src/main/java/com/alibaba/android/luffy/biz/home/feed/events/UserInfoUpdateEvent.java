package com.alibaba.android.luffy.biz.home.feed.events;

/**
 * Description: 用户信息更改事件
 */
public class UserInfoUpdateEvent {
}
