package com.alibaba.android.luffy.biz.home.feed.events;

/**
 * Description: 选中动态菜单事件
 */
public class SelectFeedEvent {
}
