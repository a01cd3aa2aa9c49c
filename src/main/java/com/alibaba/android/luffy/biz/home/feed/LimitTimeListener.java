/*
 * LimitPostManager's one-second tick calls this to redraw remaining time.
 */
package com.alibaba.android.luffy.biz.home.feed;

/**
 * @Description 限时帖子剩余时间刷新回调
 */
public interface LimitTimeListener {

    void refreshLimitTime();

}
