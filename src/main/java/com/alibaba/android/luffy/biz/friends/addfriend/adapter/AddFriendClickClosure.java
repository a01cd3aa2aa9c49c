package com.alibaba.android.luffy.biz.friends.addfriend.adapter;

import android.view.View;
import android.widget.TextView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

/**
 * Runs FriendAdapter.addFriendProceed when the advice proceeds. The state order is adapter,
 * receive button, add-friend text, boxed position, join point, as built in FriendAdapter.e.
 */
public class AddFriendClickClosure extends AroundClosure {
    public AddFriendClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FriendAdapter.addFriendProceed((FriendAdapter) state[0], (View) state[1], (TextView) state[2],
                Conversions.intValue(state[3]), (JoinPoint) state[4]);
        return null;
    }
}
