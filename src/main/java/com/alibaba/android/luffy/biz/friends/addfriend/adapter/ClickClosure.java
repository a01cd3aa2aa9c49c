/*
 * Lets AspectJ around advice resume an intercepted click. Run ignores its own args parameter,
 * takes everything from the state array captured at construction, calls the static proceed method
 * and returns null.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.adapter;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Forwards to ReceiveClickListener.receiveClickProceed. The state order is listener, clicked View,
 * JoinPoint.
 */
public class ClickClosure extends AroundClosure {
    public ClickClosure(Object[] args) {
        super(args);
    }

    @Override
    public Object run(Object[] args) {
        Object[] state = this.state;
        ReceiveClickListener.receiveClickProceed((ReceiveClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
        return null;
    }
}
