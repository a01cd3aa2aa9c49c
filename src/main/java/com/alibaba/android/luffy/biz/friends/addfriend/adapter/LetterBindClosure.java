/*
 * An AspectJ around-closure whose run ignores its args parameter. It unboxes the fourth captured
 * state slot to an int and calls FriendAdapter.addFriendProceed with the adapter, View, TextView,
 * that int and the join point, then returns null.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.adapter;

import android.view.View;
import android.widget.TextView;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;

public class LetterBindClosure extends AroundClosure {
    public LetterBindClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        FriendAdapter.addFriendProceed((FriendAdapter) state[0], (View) state[1], (TextView) state[2], Conversions.intValue
                (state[3]), (JoinPoint) state[4]);
        return null;
    }
}
