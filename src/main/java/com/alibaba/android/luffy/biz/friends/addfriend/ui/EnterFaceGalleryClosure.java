/*
 * An AspectJ around-closure that holds an AddFriendActivity and a JoinPoint and, when run, passes
 * them to the static AddFriendActivity.enterFaceGallery.
 */
package com.alibaba.android.luffy.biz.friends.addfriend.ui;

import org.aspectj.runtime.internal.AroundClosure;

import org.aspectj.lang.JoinPoint;

public class EnterFaceGalleryClosure extends AroundClosure {
    public EnterFaceGalleryClosure(Object[] state) {
        super(state);
    }

    @Override
    public Object run(Object[] args) {
        final Object[] state = this.state;
        // The state array must hold the activity at index 0 and the join point at index 1; the
        // args passed to run are not used.
        AddFriendActivity.enterFaceGallery((AddFriendActivity) state[0], (JoinPoint) state[1]);
        return null;
    }
}
