/*
 * Unpacks a three-slot state array, holding the FeedUserPostViewController, the add-friend view
 * and the join point, and runs FeedUserPostViewController.doAddFriend with them when the around
 * advice proceeds; the casts fix the slot order.
 */
package com.alibaba.android.luffy.biz.feedadapter.utils;

import android.view.View;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class ViewClickClosure extends AroundClosure {
    public ViewClickClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FeedUserPostViewController controller = (FeedUserPostViewController) state[0];
        View addFriendView = (View) state[1];
        FeedUserPostViewController.doAddFriend(controller, addFriendView, (JoinPoint) state[2]);
        return null;
    }
}
