package com.alibaba.android.luffy.biz.home.feed.event;

/**
 * Stateless marker event, told apart from EmptyFeedInfo only by type.
 */
public class EmptyFeedExtra {

    public EmptyFeedExtra() {}
}
