package com.alibaba.android.luffy.biz.home.feed.events;

/**
 * Description: AOI变化事件
 */
public class AoiChangedEvents {
}
