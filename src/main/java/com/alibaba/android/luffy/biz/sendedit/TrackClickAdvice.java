/*
 * AspectJ around-closure for SendEditFragment clicks. run ignores its arguments, calls
 * SendEditFragment.onClickBody with the target, view and join point held at indexes 0, 1 and 2 of
 * the closure state, and returns null.
 */
package com.alibaba.android.luffy.biz.sendedit;

import android.view.View;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public class TrackClickAdvice extends AroundClosure {
    public TrackClickAdvice(Object[] objects) {
        super(objects);
    }

    @Override
    public Object run(Object[] args) {
        Object[] argsSource = this.state;
        SendEditFragment target = (SendEditFragment) argsSource[0];
        View view = (View) argsSource[1];
        JoinPoint joinPoint = (JoinPoint) argsSource[2];
        SendEditFragment.onClickBody(target, view, joinPoint);
        return null;
    }
}
