package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.view.View;

import h.b.b.b.a_2;

import org.aspectj.lang.c_2;

/**
 * Add-friend click closure. The state order is controller, clicked view, join point, all passed on
 * to doAddFriend.
 */
public class ViewClickClosure extends a_2 {
    public ViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.a_5;
        FeedUserPostViewController controller = (FeedUserPostViewController) state[0];
        View addFriendView = (View) state[1];
        FeedUserPostViewController.doAddFriend(controller, addFriendView, (c_2) state[2]);
        return null;
    }
}
