/*
 * An AspectJ around-closure whose run ignores its args parameter. It unpacks the state captured at
 * construction (adapter, boxed uid, button, join point), calls
 * ContactAdapter.sendGreetingAndRequest with them and returns null.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.adapter;

import com.alibaba.android.luffy.widget.FriendOptButton;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class AddFriendClosure extends AroundClosure {
    public AddFriendClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;

        ContactAdapter.sendGreetingAndRequest((ContactAdapter) state[0], Conversions.longValue(state[1]), (FriendOptButton) state[2], (JoinPoint) state[3]);

        return null;
    }
}
